/*
 * A contract for anything that can supply a list of name strings.
 */
package unnamed

interface NamesProvider {
    fun getNames(): List<String>
}
