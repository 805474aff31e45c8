/*
 * The actions that can be taken on a track, including N_A.
 */
package unnamed

enum class TrackAction {
    DELETE, SAVE_TO_DEVICE, SOLO, COLLAB, BATTLE, ACCEPT, TOURNAMENT, EDIT_DESCRIPTION, VIEW_LYRICS, RECORD_TRACK, EDIT_DRAFT, N_A
}
