/*
 * Enumerates the app's screen sections, including an N_A value.
 */
package unnamed

enum class ScreenSection {
    PROFILE,FEED,SHOP,FEED_OTHER_USER,ONBOARDING,MENTION_MAIN,N_A
}
