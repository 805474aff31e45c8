/*
 * Enumerates the player item elements, from the header avatar to the three-dots control.
 */
package unnamed

enum class PlayerItemType {
    HEADER_AVATAR, LIKE, PLAY_ICON, PICTURE_AREA_NOT_PLAYING,
    PICTURE_AREA_PLAYING, PICTURE_AREA_GREY_PLAYING, PAUSE, BACKWARD, FORWARD,
    COMMENTS, SHARE, FAVORITE, THREE_DOTS
}
