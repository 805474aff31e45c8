package unnamed

/**
 * How the track of an invite was made: recorded in the studio.
 */
enum class InviteMode {
    STUDIO
}
