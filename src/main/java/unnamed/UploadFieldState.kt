package unnamed

/**
 * How a field of an upload was filled, for analytics: by the user (CUSTOM), left empty, or not
 * known (N_A).
 */
enum class UploadFieldState {
    CUSTOM,
    EMPTY,
    N_A
}
