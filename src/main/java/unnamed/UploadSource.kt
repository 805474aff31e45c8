/*
 * Lists three kinds of upload; the constants carry no data or behavior.
 */
package unnamed

enum class UploadSource {

    NEW_AUDIO,
    NEW_LYRICS,
    UPLOAD_FROM_PHONE,
}
