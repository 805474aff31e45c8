package unnamed

/**
 * Content scope - Who owns the content.
 */
enum class ContentScope(val label: String) {
  MINE("My content"),
  OTHERS("Others"),
  /**
   * N_A marks an unset scope; its label equals its name.
   */
  N_A("N_A")
}
