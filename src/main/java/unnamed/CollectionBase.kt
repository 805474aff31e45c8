/*
 * Open class that adds nothing to CollectionBaseParent.
 */
package unnamed

open class CollectionBase : CollectionBaseParent()
