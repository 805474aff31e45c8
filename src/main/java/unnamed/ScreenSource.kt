/*
 * Fixed set of fifteen screen-source constants, with no fields or methods attached.
 */
package unnamed

enum class ScreenSource {
    SOLO,
    BATTLE,
    COLLAB,
    PHOTO,
    TOURNAMENT,
    PROFILE_OWN,
    PROFILE_OTHERS,
    TOP_POSITION,
    INVITE_SETTINGS,
    CREW_OWN,
    CREW_OTHERS,
    BENJIS,
    PLAYLIST_OWN,
    PLAYLIST_OTHERS,
    N_A
}
