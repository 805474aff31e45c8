package unnamed

/**
 * The twelve keys of the octave, from C up in semitones (an auto-tune's key).
 */
enum class Note {
    C, Db, D, Eb, E, F, Gb, G, Ab, A, Bb, B
}
