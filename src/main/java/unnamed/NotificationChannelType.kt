/*
 * Enumerates the two notification channel kinds, push and app.
 */
package unnamed

enum class NotificationChannelType {
    PUSH,
    APP
}
