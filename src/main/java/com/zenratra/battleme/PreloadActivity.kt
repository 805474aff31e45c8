/*
 * Splash activity that waits for three independent signals before routing the user. Branch session
 * init (started in onStart), database opening or a 10-second timeout, and the remote config or
 * login check each set their own flag and then call checkProceed. Only when all three flags are
 * set does launchNext pick the main tabs or onboarding, start it in a cleared task and finish.
 * cancelPending stops the timer and unregisters the broadcast receiver both on proceeding and on
 * destroy. A duplicate launcher instance over an existing task finishes at once.
 */
package com.zenratra.battleme

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.section.onboarding.video.OnboardingDemosActivity
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.service.TrackUploadService
import io.branch.referral.Branch
import io.branch.referral.BranchError
import java.lang.ref.WeakReference
import org.json.JSONObject
import unnamed.AppPreferences
import unnamed.AppPrefs
import unnamed.DeepLinkHelper
import unnamed.DialogPrompt
import unnamed.DraftRepository
import unnamed.Logger
import unnamed.RemoteConfigManager
import unnamed.SettingsManager
import unnamed.UserSession

class PreloadActivity : Activity() {

    /**
     * Registered in onCreate and unregistered in cancelPending; it reacts only to the
     * database-opened action.
     */
    private val receiver = DatabaseOpenedReceiver()
    private var branchReady = false
    private var delayPassed = false
    private var authChecked = false
    /**
     * Holds the timeout runnable, so that an early database open or cancelPending can remove it.
     */
    private var delayHandler: Handler? = null

    // Moves on only once Branch, the database (or the timeout) and the config check are all done
    private fun checkProceed() {
        // launchNext calls finish, so the isFinishing check stops a late signal from launching the
        // next screen a second time.
        if (branchReady && delayPassed && authChecked && !isFinishing) {
            cancelPending()
            launchNext()
        }
    }

    private fun onDatabaseOpened() {
        // Database opening and the timeout both set delayPassed; removing the pending runnable
        // keeps the timeout from firing afterwards.
        delayHandler?.removeCallbacksAndMessages(null)
        delayPassed = true
        checkProceed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            Branch.getAutoInstance(BattleMeApplication.getAppContext())
        }

        // A launcher start while this task already has other activities would restart the app on
        // top of them; finishing here returns the user to the existing task instead.
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action == Intent.ACTION_MAIN) {
            finish()
            return
        }

        setContentView(R.layout.activity_preload)

        Glide.get(BattleMeApplication.getAppContext()).clearMemory()

        // The timeout is 10000 ms, so routing goes ahead after 10 s even if no database signal
        // arrives.
        delayHandler = Handler().apply {
            postDelayed({
                delayPassed = true
                checkProceed()
            }, 10000)
        }

        // Registered before the init task runs, so a broadcast sent during initialisation is not
        // missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiver,
            IntentFilter("co.raptech.studios.battleme.android.action.DATABASE_OPENED")
        )

        // This task's completion also calls onDatabaseOpened, so either path can satisfy the
        // database condition.
        DatabaseInitTask(this).execute()

        migrateFlags()

        TrackUploadService.scanForPendingUpload()

        ensureConsent()
    }

    private fun ensureConsent() {
        // When the last fetch succeeded or a user is logged in, the check counts as done at once
        // and the fetch runs without being waited on. Otherwise, authChecked is set only in the
        // fetch callback.
        if (RemoteConfigManager.lastFetchSucceeded || UserSession.isLoggedIn()) {
            authChecked = true
            RemoteConfigManager.fetchAndActivate()
            checkProceed()
        } else {
            RemoteConfigManager.fetchAndActivate {
                authChecked = true
                checkProceed()
            }

            SettingsManager.loadSettings(null)
            checkProceed()
        }
    }

    private fun cancelPending() {
        delayHandler?.removeCallbacksAndMessages(null)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    // Keeps only the second bit of each stored prompt flag
    private fun migrateFlags() {
        DialogPrompt.values().forEach { key ->
            val value = AppPrefs.getInstance().getInt(key.key, 0)
            AppPrefs.getInstance().putInt(key.key, value and 0x2)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Returning from the auto deep-linking screen re-evaluates the flags, since routing may
        // have been held while it was open.
        if (requestCode == resources.getInteger(R.integer.auto_deep_linking_request_code)) {
            checkProceed()
        }
    }

    override fun onNewIntent(intent: Intent) {
        // Stores the new intent so the next onStart passes its data to Branch initSession.
        setIntent(intent)
    }

    override fun onStart() {
        super.onStart()

        Logger.log("onStart uri: " + intent.data)

        val branch = Branch.getInstance(BattleMeApplication.getAppContext())
        // Uses one retry for this init; the callback raises it to 3 for later calls.
        branch.setRetryCount(1)
        branch.initSession(object : Branch.BranchReferralInitListener {
            override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
                // Set whether or not there was an error, so a failed Branch init never blocks
                // routing.
                branchReady = true

                val deepLinkData = branch.getFirstReferringParams()
                DeepLinkHelper.handleInitParams(deepLinkData, referringParams)

                Logger.debug("branch initSession: $referringParams")
                Logger.debug("branch initSession first params: $deepLinkData")

                val branch2 = Branch.getInstance(BattleMeApplication.getAppContext())
                branch2.setRetryCount(3)

                if (error == null) {
                    Logger.log("Branch - init No Errors")
                } else {
                    Logger.log("Branch init Error " + error.getMessage() + " - " + error)
                }

                checkProceed()
            }
        }, intent.data, this@PreloadActivity)
    }

    private fun launchNext() {
        // Logged-in users always go to the main tabs; others go through the onboarding check.
        val intent = if (UserSession.isLoggedIn()) {
            MainTabActivity.buildIntent(this)
        } else {
            buildNextIntent()
        }
        BattleMeIntent.startClearTask(this, intent)
        finish()
    }

    private fun buildNextIntent(): Intent {
        if (AppPreferences.needsOnboarding()) {
            // The flag is set before the destination is chosen, so it holds whichever screen opens
            // next.
            AppPreferences.isAnalyticsNeedTrackAppOpenAfterOnboarding = true
        }

        // Onboarding demos are shown until the tutorial-shown preference is true.
        return if (!AppPreferences.isOnboardingTutorialShown) {
            OnboardingDemosActivity.createIntent(this)
        } else MainTabActivity.buildIntent(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelPending()
    }

    private class DatabaseInitTask(activity: PreloadActivity) : AsyncTask<Any, Any, Any?>() {

        /**
         * A weak reference, so the background task does not keep a destroyed activity alive; if
         * the activity is collected, the result is dropped.
         */
        private val activityRef = WeakReference(activity)

        override fun doInBackground(vararg params: Any): Any? {
            // Called on the background thread only for its side effect; the instance itself is
            // discarded.
            DraftRepository.getInstance()
            return null
        }

        override fun onPostExecute(result: Any?) {
            val self = activityRef.get()
            self?.onDatabaseOpened()
        }
    }

    private inner class DatabaseOpenedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Also matches on a null intent check, so an unrelated or missing action is ignored.
            if ("co.raptech.studios.battleme.android.action.DATABASE_OPENED" == intent?.action) {
                onDatabaseOpened()
            }
        }
    }
}
