package unnamed

/**
 * The paywall entry point a purchase starts from: it picks the paywall's description and is
 * reported with the purchase (AppSettings.filter). N_A is the value before any paywall opened.
 */
enum class PurchaseSection {
    BLIND_INVITE,
    HIDE_VOTERS,
    SAVE_TO_DEVICE_MP3,
    CUSTOM_BEATS,
    PREMIUM_BEATS,
    JUDGE_SELECTION,
    VIDEO,
    SOUND_EFFECTS,
    EXTRA_TIME,
    FOLLOWERS,
    ONBOARDING_DEMO_VIDEOS,
    N_A
}
