package unnamed

/**
 * Lets go of what the main screen's session holds once that screen is destroyed.
 */
object SessionCleaner {

    /** The feed's shared video player drops media it was still loading for views now gone. */
    fun clear() {
        MediaCache.cancelPending()
    }
}
