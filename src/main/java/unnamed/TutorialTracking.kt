/*
 * Builds the analytics name of a tutorial screen.
 */
package unnamed

class TutorialTracking {
    companion object {
        fun getScreenName(position: Int, pagesSize: Int): String {
            var pageName = "Tutorial. Paywall"
            // With 4 pages, position 0 gives "Tutorial. 1 - Screen Opened", and positions 3 and
            // above give the Paywall name.
            if (position < pagesSize - 1) {
                pageName = "Tutorial. ${position + 1}"
            }
            return "$pageName - Screen Opened"
        }
    }
}
