/*
 * Open page type that adds nothing to the base page it extends.
 */
package unnamed

open class EmptyPlaceholderPage : BaseTopLevelPage() {

}
