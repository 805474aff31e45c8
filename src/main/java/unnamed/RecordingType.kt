/*
 * Two-value enum that marks a recording as RECORDED or CUSTOM.
 */
package unnamed

enum class RecordingType {

    RECORDED,

    CUSTOM

}
