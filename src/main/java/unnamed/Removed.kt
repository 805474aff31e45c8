/*
 * Holds a ListNode reference and prints it as Removed[ref].
 */
package unnamed

class Removed(@JvmField val ref: ListNode) {
    override fun toString(): String = "Removed[$ref]"
}
