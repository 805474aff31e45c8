package unnamed

/**
 * Scales of the auto-tune, each given by its steps in semitones above the key. CHROMATIC keeps
 * every note.
 */
enum class AutoTuneScale(private vararg val steps: Int) {
    MAJOR(0, 2, 4, 5, 7, 9, 11),
    MINOR(0, 2, 3, 5, 7, 8, 10),
    HARMONIC_MINOR(0, 2, 3, 5, 7, 8, 11),
    MELODIC_MINOR(0, 2, 3, 5, 7, 9, 11),
    WHOLE_TONE(0, 2, 4, 6, 8, 10),
    MAJ_PENTATONIC(0, 2, 4, 7, 9),
    MIN_PENTATONIC(0, 3, 5, 7, 10),
    MINOR_BLUES(0, 3, 5, 6, 7, 10),
    CHROMATIC(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);

    companion object {
        /**
         * Which of the twelve notes the scale on this key keeps (1) or leaves out (0), in the order
         * of the note slots of AutoTuneParam: A, Bb, B, C ... Ab.
         */
        @JvmStatic
        fun intervalsFor(key: Note, scale: AutoTuneScale): IntArray = IntArray(12) { slot ->
            val semitonesAboveKey = (Note.A.ordinal + slot - key.ordinal + 12) % 12
            if (semitonesAboveKey in scale.steps) 1 else 0
        }
    }
}
