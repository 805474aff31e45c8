/*
 * Profile screen for the signed-in user, created with UserSession.getUserId() on top of
 * BaseProfileFragment. It adds a settings and share menu, which onPrepareOptionsMenu hides while
 * logged out. While logged out, taps on the toolbar and header start authentication. On the first
 * page show while logged in, it fetches and shows the What's New dialog. A premium broadcast
 * receiver is registered in onViewCreated and unregistered in onDestroyView, and it reloads the
 * user and tracks when it fires. onResume and onPause start and stop the own-profile active-time
 * event.
 */
package com.zenratra.battleme.section.profile.profile

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.zenratra.battleme.R
import com.zenratra.battleme.section.DraftsActivity
import com.zenratra.battleme.section.SettingsActivity
import com.zenratra.battleme.section.main.dialog.WhatsNewDialogFragment
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.rest.response.WhatsNewResponse
import unnamed.AnalyticsTracker3
import unnamed.SkuDetailsManager
import unnamed.DialogHelper
import unnamed.NavigationHelper
import unnamed.ProfileAction
import unnamed.ShareHelper
import unnamed.UserSession

class ProfileMyFragment : BaseProfileFragment() {

    /**
     * Tracks the action first. If the fragment has no activity, nothing is started.
     */
    override fun openDrafts() {
        trackAction(ProfileAction.DRAFTS)
        activity?.apply {
            BattleMeIntent.startIntent(this, DraftsActivity.createIntent(this, null))
        }
    }

    fun showWhatsNew() {
        // Returns before fetching if there is no activity.
        WhatsNewDialogFragment.fetchAndShow(activity ?: return, object : WhatsNewDialogFragment.OnReadyToShowDialogListener {
            override fun onReady(whatsNew: WhatsNewResponse, fromVersion: Pair<Int, Int>?, toVersion: Pair<Int, Int>?) {
                // The result is moved onto the UI thread and checked with isAdded, because the
                // fragment may have been detached while the fetch was running.
                activity?.runOnUiThread {
                    if (isAdded) {
                        // listOfNotNull drops the missing versions, so newInstance receives zero,
                        // one or two version pairs.
                        activity?.supportFragmentManager?.let { fragmentManager ->
                            DialogHelper.showFragmentDialog(fragmentManager,
                                    WhatsNewDialogFragment.newInstance(whatsNew,
                                            *listOfNotNull(fromVersion, toVersion).toTypedArray()))
                        }
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 10001 with RESULT_OK refetches the user; every other result is
        // ignored.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            fetchUser()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.actions_profile_my, menu)
    }

    override fun onDestroyView() {
        // Undoes the registration made in onViewCreated, using the same receiver instance.
        SkuDetailsManager.unregisterPremiumReceiver(reloadReceiver)
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> {
                // Each handled item returns true to consume the click. Other items fall through to
                // the superclass.
                trackAction(ProfileAction.THREE_DOTS_SETTINGS)
                BattleMeIntent.startIntent(activity, Intent(activity, SettingsActivity::class.java))
                true
            }

            R.id.action_share -> {
                trackAction(ProfileAction.THREE_DOTS_SHARE)
                ShareHelper.shareProfile(activity, userId)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the active-time event that onResume starts.
        AnalyticsTracker3.trackActiveEvent("time.active.ownProfile", false)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Both items are hidden only while logged out; otherwise their visibility comes from the
        // menu resource.
        if (!UserSession.isLoggedIn()) {
            menu.findItem(R.id.action_settings)?.isVisible = false
            menu.findItem(R.id.action_share)?.isVisible = false
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker3.trackActiveEvent("time.active.ownProfile", true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // A true ARG_OPEN_CUSTOMIZATION opens profile editing each time the view is created.
            if (it.getBoolean("ARG_OPEN_CUSTOMIZATION", false)) {
                startProfileEditActivity(true)
            }
        }

        // The listeners are attached only if the user is logged out when the view is created. The
        // check inside repeats the test at tap time, so a user who logs in afterwards is not sent
        // to auth again.
        if (!UserSession.isLoggedIn()) {
            val onClickListener = View.OnClickListener {
                if (!UserSession.isLoggedIn()) {
                    NavigationHelper.startAuth(activity)
                }
            }
            requireView().findViewById<Toolbar>(R.id.toolbarProfile)
                .setOnClickListener(onClickListener)
            requireView().findViewById<View>(R.id.includedContainerHeader)
                .setOnClickListener(onClickListener)
        }
        SkuDetailsManager.registerPremiumReceiver(reloadReceiver)
    }

    override fun onPageShow(first: Boolean) {
        super.onPageShow(first)
        // The dialog is tried only on the first show and only for a logged-in user.
        if (first && UserSession.isLoggedIn()) {

            showWhatsNew()
        }
    }

    /**
     * Held as a property so that registration and unregistration use the same receiver instance.
     */
    val reloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            fetchUser()
            fetchTracks()
        }
    }

    companion object {

        /**
         * Binds the profile to whichever user the session holds at creation time.
         */
        fun createFragment(arguments: Bundle?): BaseProfileFragment =
            BaseProfileFragment.newInstance(UserSession.getUserId(), arguments)
    }
}
