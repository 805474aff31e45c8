/*
 * An open subclass of AppendableUtils with no body, available for extension.
 */
package unnamed

open class DefaultContainer : AppendableUtils()
