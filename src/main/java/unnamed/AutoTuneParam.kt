package unnamed

/**
 * The values of a pitch effect (auto-tune, voices, robot ...) in the order the audio engine reads
 * them: index is the position in FxVoiceParams.values. After the pitch and LFO settings come the
 * twelve note slots, A to Ab, which the key and scale switch on (1) or off (0).
 */
enum class AutoTuneParam(private val defaultValue: Float) {
    /** Semitones up (+) or down (-). */
    PITCH_SHIFT(0f),
    /** Share of the processed voice against the dry one: 1 processed only, 0.5 both (a duet). */
    MIX(1f),
    LFO_QUANT(0f),
    LFO_DEPTH_AMP(0f),
    /** Hz. */
    LFO_RATE(0f),
    LFO_SHAPE(0f),
    /** 0 snaps notes at once, 1 glides slowly. */
    CORRECTION_SMOOTH(0f),
    A(1f), Bb(1f), B(1f), C(1f), Db(1f), D(1f), Eb(1f), E(1f), F(1f), Gb(1f), G(1f), Ab(1f);

    val index: Int
        get() = ordinal

    companion object {
        /** The default values, one per entry in index order. */
        @JvmStatic
        fun createList(): MutableList<Float> = values().mapTo(ArrayList()) { it.defaultValue }
    }
}
