/*
 * Declares a BlockingMode source property plus a close method.
 */
package unnamed

interface DataSource2 {

    val source: BlockingMode

    fun close()
}
