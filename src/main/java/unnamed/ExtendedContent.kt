/*
 * Open content type adding nothing beyond BaseContent.
 */
package unnamed

open class ExtendedContent : BaseContent()
