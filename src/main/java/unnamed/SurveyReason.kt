package unnamed

/**
 * Answers of the recording-quality survey: what was wrong with the recording, or OK.
 */
enum class SurveyReason {
    LATENCY,
    ROBOT,
    DISTORTION,
    HAMSTER,
    VOICE_QUIET,
    OTHER,
    OK
}
