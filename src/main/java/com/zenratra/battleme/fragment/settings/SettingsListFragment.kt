/*
 * Builds the settings screen: onViewCreated fills in the email and sign-up labels and registers
 * this fragment as the click listener, and onClick routes each button id to a private handler,
 * most of which first record an analytics action. Network actions follow one pattern:
 * showCenterText shows the progress overlay, and the ApiCallback hides it again in
 * onRequestFinished through resetActionBar. The handler and tapCount are shared by the hidden
 * five-tap listener that opens the developer menu. Logout clears tracking, provider sessions and
 * preferences, then starts a prefetch task whose completion clears vote flags and restarts into
 * the auth flow.
 */
package com.zenratra.battleme.fragment.settings

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.facebook.login.LoginManager
import com.vk.sdk.VKSdk
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.textfield.TextInputEditText
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.settings.block.BlockedUsersActivity
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.UserUpdate
import com.zenratra.battleme.v2.model.rest.request.ValidatePurchaseRequest
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.StringResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import com.zenratra.battleme.v2.ui.activity.section.MailActivity
import com.zenratra.battleme.v2.ui.activity.section.RegionActivity
import com.zenratra.battleme.v2.ui.activity.section.WebViewActivity
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.AnalyticsTracker
import unnamed.AnalyticsTracker3
import unnamed.ApiCallback
import unnamed.AppPrefs
import unnamed.AudioConfig
import unnamed.AuthProvider
import unnamed.BillingClient
import unnamed.ChatPrefs
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.ErrorHandler2
import unnamed.InputCallback
import unnamed.ItemChoiceCallback
import unnamed.Logger
import unnamed.NavigationHelper
import unnamed.PlaybackManager
import unnamed.PrefetchFeedsTask
import unnamed.Inventory
import io.branch.referral.BranchError
import unnamed.ResponseResult
import unnamed.ShareHelper
import io.branch.referral.Branch
import unnamed.SettingsAction
import unnamed.SettingsManager
import unnamed.TextUtils2
import unnamed.ToastHelper
import unnamed.UserNameChecker
import unnamed.UserSession

/**
 * Extends BillingFragment so syncPurchases can call registerPurchaseListener, and implements
 * View.OnClickListener so the single onClick serves every button registered in onViewCreated.
 */
class SettingsListFragment : BillingFragment(), View.OnClickListener {

    /**
     * Stays null until onViewCreated; the safe calls in the tap listener post nothing while it is
     * null.
     */
    private var handler: Handler? = null
    /**
     * Counts consecutive taps on the hidden view; a 500 ms delayed reset sets it back to 0 when
     * the taps stop.
     */
    private var tapCount = 0

    /**
     * Hides the progress overlay shown by showCenterText. Network callbacks can arrive after the
     * fragment is detached, and requireView throws when there is no view, so the lookup runs only
     * while isAdded is true.
     */
    override fun resetActionBar() {
        super.resetActionBar()
        if (isAdded) requireView().findViewById<View>(R.id.includedProgress).visibility = View.GONE
    }

    /**
     * A plain sign-up opens the password dialog, and Facebook or VK sign-ups get an alert naming
     * the provider to use instead. Any other method, including null, returns silently;
     * onViewCreated also hides this button for those methods.
     */
    private fun onChangePasswordClick() {
        val signUpMethod = UserSession.getSignUpMethod()
        if (TextUtils.equals(signUpMethod, AuthProvider.plain.name)) {
            showChangePasswordDialog()
        } else {
            val signTypeName = when (signUpMethod) {
                AuthProvider.fb.name -> "Facebook"
                AuthProvider.vk.name -> "VKontakte"
                else -> null
            } ?: return

            DialogHelper.showTextAlertOk(activity, TextUtils2.getStringFormatted(R.string.use_social_for_sign_in_template, signTypeName), android.R.string.ok, null)
        }
    }

    /**
     * Trimming drops spaces and control characters (every char <= ' '), so input made only of
     * those sends nothing.
     */
    private fun promptPromoCode() {
        DialogHelper.showInputDialog(activity, R.string.enter_promo_code, R.string.send, R.string.cancel, null, object : InputCallback {
            override fun onInput(input: String) {
                if (!TextUtils.isEmpty(input.trim { it <= ' ' })) {
                    sendPromoCode2(input.trim { it <= ' ' })
                }
            }
        })
    }

    // Five quick taps open the developer menu
    private fun setupHiddenDebugTap(viewHiddenLocale: View) {
        // Each tap cancels the pending reset, then counts. With taps at 0, 300, 600, 900 and 1200
        // ms, no reset ever fires, so the fifth tap opens the menu and zeroes the count. A 600 ms
        // pause lets the reset run, and the next tap counts as 1 again.
        viewHiddenLocale.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                handler?.removeCallbacksAndMessages(null)
                tapCount++
                if (tapCount >= 5 && isAdded) {
                    tapCount = 0
                    showDeveloperMenu()
                } else {
                    handler?.postDelayed({ tapCount = 0 }, 500)
                }
            }
        })
    }

    /**
     * The action is tracked when the warning opens. The removal request goes out only when the
     * user confirms, and success shows a toast that the request was sent.
     */
    private fun confirmDeleteAccount() {
        trackScreen(SettingsAction.DELETE_ACCOUNT)
        DialogHelper.showResAlertNegative(activity, R.string.dialog_delete_account_warn, R.string.delete, R.string.cancel, object : DialogCallback() {
            override fun onConfirm(negative: Boolean) {
                showCenterText()
                WebApiManager.getApi().privacyRequestRemoveAccount(object : ApiCallback<Void>() {
                    override fun onRequestFinished(success: Boolean) {
                        resetActionBar()
                    }

                    override fun onError(errorResponse: ErrorResponse?, e: RetrofitError?) {
                        ErrorHandler2.handleError(errorResponse)
                    }

                    override fun onSuccess2(aVoid: Void?, response: Response) {
                        ToastHelper.showToast(R.string.privacy_sent_success, false)
                    }
                })
            }
        })
    }

    /**
     * Policy and request-info both open web page id 2.
     */
    private fun openPolicyScreen() {
        trackScreen(SettingsAction.POLICY)
        openWebScreen(2)
    }

    private fun openRequestInfoScreen() {
        trackScreen(SettingsAction.REQUEST_INFO)
        openWebScreen(2)
    }

    private fun openConditionsScreen() {
        trackScreen(SettingsAction.CONDITIONS)
        // Page id 1 is the conditions page.
        openWebScreen(1)
    }

    private fun confirmResendVerification() {
        // Returns before the dialog if the fragment is detached, because the dialog needs the host
        // activity.
        if (!isAdded) return
        DialogHelper.showResAlertNegative(activity, R.string.resend_confirm, android.R.string.yes,
                android.R.string.no, object : DialogCallback() {
            override fun onConfirm(negative: Boolean) {
                resendVerificationLink()
            }
        })
    }

    /**
     * Sends the request without showing the overlay; the result is only logged.
     */
    private fun resendVerificationLink() = WebApiManager.getApi().resendLink(ResendCallback())

    /**
     * A private nested class, not inner, so it keeps no reference to the fragment.
     */
    private class ResendCallback : ApiCallback<Void>() {

        override fun onSuccess2(aVoid: Void?, response: Response) {
            Logger.info("Resend success")
        }

        override fun onError(errorResponse: ErrorResponse?, e: RetrofitError?) {
            Logger.info("Resend error")
        }
    }

    private fun updateEmail(newEmail: String) {
        // An unchanged address returns early without a request.
        if (TextUtils.equals(newEmail, UserSession.getEmail())) return
        // The request is sent only when the validator returns null, which this code treats as no
        // error; otherwise nothing happens.
        if (UserNameChecker.validate(newEmail) == null) {
            val userUpdate = UserUpdate()
            userUpdate.email = newEmail
            showCenterText()
            WebApiManager.getApi().updateUser(UserSession.getUserId(), userUpdate, object : ApiCallback<User>() {
                override fun onRequestFinished(success: Boolean) {
                    resetActionBar()
                }

                override fun onError(errorResponse: ErrorResponse?, e: RetrofitError?) {
                    ErrorHandler2.handleError(errorResponse)
                }

                override fun onSuccess2(user: User?, response: Response) {
                    if (user == null) return
                    // Stores and shows the email returned by the server, not the typed input.
                    UserSession.setEmail(user.email)

                    // The label is updated only while the fragment is still added; the session
                    // value is updated either way.
                    if (isAdded) {
                        requireView().findViewById<TextView>(R.id.tvEmail).text = user.email
                    }
                }
            })
        }
    }

    private fun sendPromoCode2(promoCode: String) {
        showCenterText()
        WebApiManager.getApi().sendPromoCode(promoCode, object : ApiCallback<StringResponse>() {
            override fun onError(errorResponse: ErrorResponse?, e: RetrofitError?) {
                // Only a parsed server error shows a toast with its user message; without one, the
                // overlay is hidden and nothing else is shown.
                errorResponse?.let {
                    ToastHelper.showToast(it.userMsg)
                }
            }

            override fun onRequestFinished(success: Boolean) {
                resetActionBar()
            }

            override fun onSuccess2(response1: StringResponse?, response: Response) {
                if (isAdded) {
                    // The server's result text may be null and is passed to the alert unchanged.
                    DialogHelper.showTextAlertOk(activity, response1?.getResult(), android.R.string.ok, null)
                }
            }
        })
    }

    /**
     * Any text arguments are ignored; this only shows the progress overlay, under the same isAdded
     * guard as resetActionBar.
     */
    override fun showCenterText(vararg textInCenter: String) {
        if (isAdded) requireView().findViewById<View>(R.id.includedProgress).visibility = View.VISIBLE
    }

    private fun updatePassword(oldPass: String, newPass: String) {
        // Empty fields, or a new password equal to the old one, return without any message.
        if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass) || TextUtils.equals(oldPass, newPass)) {
            return
        }

        // As with email, a null from validatePassword means the new password is accepted and the
        // request is sent.
        if (UserNameChecker.validatePassword(newPass) == null) {
            val userUpdate = UserUpdate()
            userUpdate.oldPassword = oldPass
            userUpdate.newPassword = newPass
            showCenterText()
            WebApiManager.getApi().updateUserPassword(UserSession.getUserId(), userUpdate, object : ApiCallback<User>() {
                override fun onRequestFinished(success: Boolean) {
                    resetActionBar()
                }

                override fun onError(errorResponse: ErrorResponse?, e: RetrofitError?) {
                    ErrorHandler2.handleError(errorResponse)
                }

                override fun onSuccess2(user: User?, response: Response) {
                    ToastHelper.showToast(R.string.password_change_success)
                }
            })
        }
    }

    /**
     * Shows the overlay while ShareHelper creates the Branch invite link. The listener hides it
     * whether or not a link or an error comes back.
     */
    private fun refreshUserSession() {
        showCenterText()
        ShareHelper.inviteFriends(activity, object : Branch.BranchLinkCreateListener {
            override fun onLinkCreate(s: String?, error: BranchError?) {
                resetActionBar()
            }
        })
    }

    private fun openBlockedUsers() {
        BattleMeIntent.startIntent(activity, BlockedUsersActivity.createIntent(activity))
    }

    private fun showChangePasswordDialog() {
        // The dialog layout is inflated without a parent, and both hints are set before it is
        // shown.
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_change_password_, null)
        dialogView.findViewById<TextInputEditText>(R.id.etDialogInput1).setHint(R.string.old_password_hint)
        dialogView.findViewById<TextInputEditText>(R.id.etDialogInput2).setHint(R.string.new_password_hint)

        DialogHelper.showCustomViewDialog(activity, dialogView, TextUtils2.getString2(R.string.dialog_change_password_body),
                TextUtils2.getString2(R.string.update), null,
                TextUtils2.getString2(R.string.cancel),
                object : DialogCallback() {
                    override fun onConfirm(negative: Boolean) {
                        super.onConfirm(negative)
                        // Both fields are trimmed here; updatePassword checks them before sending
                        // anything.
                        val oldPassword = dialogView.findViewById<AppCompatEditText>(R.id.etDialogInput1)?.text?.trim().toString()
                        val newPassword = dialogView.findViewById<AppCompatEditText>(R.id.etDialogInput2)?.text?.trim().toString()

                        updatePassword(oldPassword, newPassword)
                    }
                })
    }

    /**
     * isSwipeAnyEnabled is read once when the menu opens, so the label and the toggle in item 1
     * both use that value. Choosing item 1 stores its opposite.
     */
    private fun showDeveloperMenu() {
        val isSwipeAnyEnabled = ChatPrefs.isSwipeAnyEnabled()
        val items = arrayOf(
                "Change Region",
                "${if (isSwipeAnyEnabled) "Disable" else "Enable"} Swipe Any Message"
        )

        DialogHelper.showListDialogWithTitle(activity, "Select Action", items, object : ItemChoiceCallback<String> {
            override fun onItemSelected(which: Int, item: String?) {
                when (which) {
                    0 -> openRegionActivity()
                    1 -> ChatPrefs.setSwipeAnyEnabled(!isSwipeAnyEnabled)
                }
            }
        })
    }

    /**
     * The order is fixed: tracking is cleared, then the server sign-out is sent without waiting,
     * then Google, Facebook and VK sessions end and preferences are wiped. The prefetch task
     * restarts the app when it finishes. The suppression covers the anonymous task holding this
     * fragment.
     */
    @SuppressLint("StaticFieldLeak")
    private fun logout() {
        AnalyticsTracker.clearAllTracking()

        // API logout (currently don't wait when it will be executed)
        WebApiManager.getApi().signOut(SignOutCallback())

        // Google sign-out runs only for Google sign-ups and only while an activity is attached.
        if (UserSession.getSignUpMethod() == AuthProvider.google.name) {
            activity?.let {
                val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()
                val googleSignInClient = GoogleSignIn.getClient(it, signInOptions)
                googleSignInClient.signOut()
            }
        }

        LoginManager.getInstance().logOut()
        // VKSdk.logout may throw; that must not stop prefs from being cleared and the app
        // from restarting.
        try {
            VKSdk.logout()
        } catch (e: Exception) {
            // sign-out failure is ignored
        }

        // Both preference stores are cleared before the prefetch task is started.
        AppPrefs.getInstance().clear()
        ChatPrefs.clearAll()

        object : PrefetchFeedsTask() {
            // Vote flags on the current battle's tracks and on the current single track are
            // cleared. Without this, they would still show votes made by the signed-out user.
            override fun onPostExecute(result: Unit?) {
                // Сбрасываем статус голосования у текущих треков
                PlaybackManager.currentItem?.battleWrapper?.battle?.tracks?.forEach {
                    it.isVoted = false
                }
                PlaybackManager.currentItem?.trackWrapper?.track?.isVoted = false

                restartApp()
            }
        }.execute()

        // Runs right after the task is started, not in onPostExecute.
        SettingsManager.setPremiumByWatchedAdStartedAt(0L)
    }

    private fun restartApp() {
        // Once the fragment is detached, no restart happens. Otherwise the auth screen starts,
        // with the flag true, and the current activity finishes.
        if (!isAdded) return

        activity?.let {
            NavigationHelper.startAuth(it, true)
            activity?.finish()
        }
    }

    /**
     * Shows the overlay, then waits for the billing inventory. A loaded inventory is sent to the
     * server for validation, and success also forces a settings reload with loadSettings(activity,
     * true).
     */
    private fun syncPurchases() {
        showCenterText()
        registerPurchaseListener(object : BillingClient.DeniedCallback {
            override fun onInventoryLoaded(result: ResponseResult, inventory: Inventory?) {
                // A detached fragment stops here, so no validation request is sent.
                if (!isAdded) return

                if (result.isSuccess && inventory != null) {
                    // Every owned purchase becomes one request; an inventory holding two purchases
                    // sends a list of two.
                    val purchaseList = inventory.purchases.values.map { ValidatePurchaseRequest(it) }
                    WebApiManager.getApi().validatePurchasesOnServer(purchaseList, object : ApiCallback<Any>() {
                        override fun onRequestFinished(success: Boolean) {
                            resetActionBar()
                        }

                        override fun onError(errorResponse: ErrorResponse?, e: RetrofitError?) {
                            ToastHelper.showToast(R.string.purchase_sync_failed)
                        }

                        override fun onSuccess2(any: Any?, response: Response) {
                            ToastHelper.showToast(R.string.purchase_sync_succeeded)
                            SettingsManager.loadSettings(activity, true)
                        }
                    })
                } else {
                    // No request is made on this path, so the overlay is hidden here rather than
                    // by a callback.
                    ToastHelper.showToast(R.string.purchase_sync_failed)
                    resetActionBar()
                }
            }
        })
    }

    /**
     * Unknown ids and a null view match no branch and do nothing. Every branch except invite
     * friends and the privacy center records its action before acting.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnChangePassword -> {
                trackScreen(SettingsAction.CHANGE_PASSWORD)
                onChangePasswordClick()
            }

            R.id.btnBlockedUsers -> {
                trackScreen(SettingsAction.BLOCKED_USERS)
                openBlockedUsers()
            }

            R.id.btnPromoCode -> {
                trackScreen(SettingsAction.PROMO_CODE)
                promptPromoCode()
            }

            R.id.btnResendVerification -> {
                trackScreen(SettingsAction.RESEND_CONFIRMATION)
                confirmResendVerification()
            }

            R.id.btnRules -> {
                trackScreen(SettingsAction.COMMUNITY_RULES)
                // Page ids used here: 5 for rules and 4 for FAQ; openThanksScreen uses 3.
                openWebScreen(5)
            }

            R.id.btnFaq -> {
                trackScreen(SettingsAction.FAQ)
                openWebScreen(4)
            }

            R.id.btnMailDevelopers -> {
                trackScreen(SettingsAction.MAIL_DEVELOPERS)
                openMailDevelopers()
            }

            R.id.btnPrivacyCenter -> {
                // The four entries line up with the indices 0 to 3 handled below, so reordering
                // one list means reordering the other.
                val items = arrayOf(
                        TextUtils2.getString2(R.string.terms_tab),
                        TextUtils2.getString2(R.string.privacy_tab),
                        TextUtils2.getString2(R.string.settings_request_info),
                        TextUtils2.getString2(R.string.settings_delete_account))
                DialogHelper.showListDialog(activity, 0, items, object : ItemChoiceCallback<String> {
                    override fun onItemSelected(which: Int, item: String?) {
                        when (which) {
                            0 -> openConditionsScreen()
                            1 -> openPolicyScreen()
                            2 -> openRequestInfoScreen()
                            3 -> confirmDeleteAccount()
                        }
                    }
                })
            }

            R.id.btnSyncPayments -> {
                trackScreen(SettingsAction.SYNC_PURCHASES)
                syncPurchases()
            }

            R.id.btnInviteFriends -> refreshUserSession()

            R.id.btnThanks -> {
                trackScreen(SettingsAction.THANKS)
                openThanksScreen()
            }

            R.id.btnLogout -> {
                trackScreen(SettingsAction.LOGOUT)
                logout()
            }

            R.id.btnEmail -> {
                trackScreen(SettingsAction.CHANGE_EMAIL)
                changeEmail()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The super result is discarded. The layout is inflated without attaching, and the
        // container is used only for layout params.
        return inflater.inflate(R.layout.fragment_settings_list, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume: the same event is sent with true on resume and false on pause,
        // marking time spent on this screen.
        AnalyticsTracker3.trackActiveEvent("time.active.settings", false)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker3.trackActiveEvent("time.active.settings", true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Handler() binds to the looper of the calling thread, here the main thread, where the tap
        // listener posts its resets.
        handler = Handler()
        requireView().findViewById<Button>(R.id.btnEmail).setOnClickListener(this)

        // An empty or null stored email shows the input prompt text instead.
        if (!TextUtils.isEmpty(UserSession.getEmail())) {
            requireView().findViewById<TextView>(R.id.tvEmail).text = UserSession.getEmail()
        } else {
            requireView().findViewById<TextView>(R.id.tvEmail).setText(R.string.input_email)
        }

        val text: String?
        val signUpMethod = UserSession.getSignUpMethod()
        // Facebook and VK show the sign-up provider, and plain sign-ups show the change-password
        // label. Any other method hides the button and leaves its text null.
        when (signUpMethod) {
            AuthProvider.fb.name -> text = TextUtils2.getStringFormatted(R.string.you_sign_up_via_template, "Facebook")
            AuthProvider.vk.name -> text = TextUtils2.getStringFormatted(R.string.you_sign_up_via_template, "VKontakte")
            AuthProvider.plain.name -> text = TextUtils2.getString2(R.string.change_password)
            else -> {
                text = null
                requireView().findViewById<Button>(R.id.btnChangePassword).visibility = View.GONE
            }
        }

        requireView().findViewById<Button>(R.id.btnChangePassword).text = text

        setupHiddenDebugTap(requireView().findViewById<View>(R.id.viewHiddenLocale))

        requireView().findViewById<Button>(R.id.btnInviteFriends).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnChangePassword).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnBlockedUsers).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnSyncPayments).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnRules).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnFaq).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnMailDevelopers).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnPrivacyCenter).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnThanks).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnPromoCode).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnResendVerification).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnLogout).setOnClickListener(this)

        // The checkbox starts from the stored recording setting.
        requireView().findViewById<CheckBox>(R.id.checkBoxSuperpoweredOn).isChecked = AudioConfig.isUseForRecordingEnabled()

        requireView().findViewById<CheckBox>(R.id.checkBoxSuperpoweredOn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                trackScreen(SettingsAction.NEW_STUDIO)
                v as CheckBox
                // CheckBox toggles itself before calling click listeners, so isChecked here is
                // already the new state that gets stored.
                AudioConfig.setSuperpoweredUseForRecording(v.isChecked)
            }
        })

        // Formats the shown version, e.g. "v1.0.4".
        requireView().findViewById<TextView>(R.id.tvVersion).text = TextUtils2.format("v%s", "1.0.4")
    }

    private fun trackScreen(screen: SettingsAction) {
        // Every tracked action in this class goes through this one call.
        AnalyticsTracker3.trackSettingsAction(screen)
    }

    private fun openMailDevelopers() {
        // Nothing starts if the fragment has no activity.
        activity?.let { BattleMeIntent.startIntent(activity, MailActivity.createIntent(it)) }
    }

    private fun openRegionActivity() {
        activity?.let { BattleMeIntent.startIntent(activity, RegionActivity.createIntent(it)) }
    }

    private fun openThanksScreen() {
        activity?.let { BattleMeIntent.startIntent(activity, WebViewActivity.createIntent(it, 3)) }
    }

    private fun openWebScreen(pageId: Int) {
        // Opens the web view on the given page id; see the ids used in onClick.
        activity?.let { BattleMeIntent.startIntent(activity, WebViewActivity.createIntent(it, pageId)) }
    }

    private fun changeEmail() {
        // The dialog is prefilled with the current email. Trimmed empty input is dropped here, and
        // updateEmail drops unchanged or invalid addresses.
        DialogHelper.showInputDialogFull(activity, TextUtils2.getString2(R.string.input_email), R.string.send, 0, R.string.cancel, R.string.email, UserSession.getEmail(), false, object : InputCallback {
            override fun onInput(input: String) {
                input.trim { it <= ' ' }.let {
                    if (it.isNotEmpty()) updateEmail(it)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Factory for the fragment; it takes no arguments.
         */
        fun create() = SettingsListFragment()

        @JvmStatic
        fun newInstance() = create()
    }

    /**
     * Логаут с сервера.
     */
    class SignOutCallback : ApiCallback<Void?>() {

        /**
         * Logout has already moved on by the time this runs, so both outcomes are only logged.
         */
        override fun onError(errorResponse: ErrorResponse?, e: RetrofitError?) {
            Logger.info("Sign-out error")
        }

        override fun onSuccess2(aVoid: Void?, response: Response) {
            Logger.debug("Sign-out success")
        }
    }
}
