package unnamed

/**
 * Lists the input modes, including NOT_USED and an N_A value.
 */
enum class InputMode { NOT_USED, BT, NORMAL, N_A }
