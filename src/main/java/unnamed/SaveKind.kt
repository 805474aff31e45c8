package unnamed

/**
 * What the track description screen saves: a solo track, a battle, a feat (collab), a tournament
 * entry or a draft.
 */
enum class SaveKind {
    TRACK,
    BATTLE,
    FEAT,
    TOURNAMENT,
    DRAFT
}
