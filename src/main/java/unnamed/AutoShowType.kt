package unnamed

/**
 * Why the send-to-hot dialog is shown: opened by the user (DEFAULT), offered after a studio upload,
 * or offered after the user listened to their own track several times. Passed by name in the
 * dialog's arguments.
 */
enum class AutoShowType {
    DEFAULT,
    PRO_STUDIO_TRACK_UPLOAD,
    LISTEN_OWN_TRACK_NTH_TIME;

    companion object {
        /** The type of that name; DEFAULT for null or an unknown name. */
        @JvmStatic
        fun fromString(name: String?): AutoShowType = values().find { it.name == name } ?: DEFAULT
    }
}
