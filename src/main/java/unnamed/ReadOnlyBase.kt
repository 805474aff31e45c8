/*
 * A list node whose isEmpty always throws, and subclasses cannot override it.
 */
package unnamed

open class ReadOnlyBase : ListNode() {
    final override val isEmpty: Boolean get() = throw UnsupportedOperationException()
}
