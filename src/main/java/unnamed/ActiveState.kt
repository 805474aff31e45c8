/*
 * Singleton view state whose toString gives the label "Active".
 */
package unnamed

object ActiveState: ViewState {

    override fun toString(): String = "Active"

}
