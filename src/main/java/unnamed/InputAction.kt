/*
 * Names three input actions: submit, search by username, and cancel.
 */
package unnamed

enum class InputAction {

    SUBMIT,

    SEARCH_USERNAME,

    CANCEL
}
