/*
 * Exposes each completed user action as a Boolean property backed by FlagDelegate, so reading or
 * assigning one tests or flips its bit in the shared UserPrefs mask; all eight flags share that
 * mask.
 */
package unnamed

import com.zenratra.battleme.v2.model.user.UserAction

object UserFlags : Any() {
    var isSignUp: Boolean by FlagDelegate(UserAction.SIGN_UP)
    var isLogin: Boolean by FlagDelegate(UserAction.LOGIN)
    var isCustomTrackUploaded: Boolean by FlagDelegate(UserAction.CUSTOM_TRACK_UPLOADED)
    var isRecordTrackAttempted: Boolean by FlagDelegate(UserAction.RECORD_TRACK_ATTEMPTED)
    var isEasyMixAttempted: Boolean by FlagDelegate(UserAction.EASY_MIX_ATTEMPTED)
    var isMasterclassAttempted: Boolean by FlagDelegate(UserAction.MASTERCLASS_ATTEMPTED)
    var isCareerShown: Boolean by FlagDelegate(UserAction.CAREER_SHOWN)
    var isTutorialShown: Boolean by FlagDelegate(UserAction.TUTORIAL_SHOWN)
}
