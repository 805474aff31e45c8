/*
 * Base activity that places subclass content inside a shared frame and handles purchase results,
 * back navigation and listen broadcasts. onCreate inflates activity_base and keeps its root and
 * content stub, so the overridden setContentView methods put subclass content into that frame
 * instead of replacing it. A local broadcast receiver is built once in onCreate and is registered
 * only between onResume and onPause. It counts listens of the user's own tracks in a counter
 * shared by all instances, and can offer the send-to-Hot dialog.
 */
package com.zenratra.battleme.v2.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenratra.battleme.R
import com.zenratra.battleme.section.hot.SendToHotDialogFragment
import com.zenratra.battleme.section.onboarding.ads.AdsOfferPaywallDialogFragment
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment.PurchaseMode
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.isMine
import com.zenratra.battleme.v2.model.shop.PurchaseItem
import unnamed.AdManager
import unnamed.AppPreferences
import unnamed.AutoShowType
import unnamed.ImageExpandHelper
import unnamed.Logger
import unnamed.PermissionHelper
import unnamed.PurchaseDialogResultListener
import unnamed.PurchaseInfo
import unnamed.ToastHelper

abstract class BaseActivity : AppCompatActivity() {

    protected var rootLayout: ViewGroup? = null
    protected var contentStub: ViewStub? = null
    private var playerReceiver: BroadcastReceiver? = null

    open val isBackEnabled: Boolean = true

    companion object {
        /**
         * Shared by every BaseActivity instance and only incremented by the player receiver, so
         * the count carries over from one screen to the next.
         */
        var listenCount: Int = 0
    }

    /**
     * A successful TRIAL purchase shows a toast on the UI thread, and other successful modes do
     * nothing. An unsuccessful TRIAL opens the ads paywall offer, but only when AdManager reports
     * that an ad is loaded.
     */
    open fun handlePurchaseDialogResult(success: Boolean, dialogType: PurchaseBottomDialogFragment.PurchaseMode, item: PurchaseItem?, data: Bundle?) {
        if (success) {
            runOnUiThread {
                when (dialogType) {
                    PurchaseMode.TRIAL -> ToastHelper.show(R.string.congrats_become_premium, false)
                    else -> Unit
                }
            }
        } else if (dialogType == PurchaseMode.TRIAL && AdManager.isLoaded()) {
            AdsOfferPaywallDialogFragment.show(supportFragmentManager)
        }
    }

    open fun goBack() {
        onBackPressed()
    }

    fun setActionBarTitle(sequence: CharSequence?) {
        supportActionBar?.title = sequence
    }

    open fun onPurchaseUpdated(purchase: PurchaseInfo) {

    }

    /**
     * Every PurchaseBottomDialogFragment attached to this activity gets a listener that routes its
     * result to handlePurchaseDialogResult, so subclass overrides see those results.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        // Обработка результата покупки
        if (fragment is PurchaseBottomDialogFragment) {
            fragment.setListener(object : PurchaseDialogResultListener() {
                override fun onPurchaseDone(success: Boolean, dialogType: PurchaseMode, item: PurchaseItem?, data: Bundle?) {
                    super.onPurchaseDone(success, dialogType, item, data)
                    handlePurchaseDialogResult(success, dialogType, item, data)
                }
            })
        }
    }

    /**
     * An expanded image is closed first. One back press collapses it, and only the next press
     * leaves the screen. goBack and the toolbar home button take the same path.
     */
    override fun onBackPressed() {
        if (ImageExpandHelper.isExpanded(this)) {
            ImageExpandHelper.dismiss(this, true)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The vector compat flag is set before super.onCreate so that it applies to the views
        // inflated afterwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
        super.onCreate(savedInstanceState)
        // This calls super directly because the overridden setContentView writes into contentStub,
        // which is still null at this point.
        super.setContentView(R.layout.activity_base)

        rootLayout = findViewById(R.id.container_activity_base_root)
        contentStub = findViewById(R.id.stub_activity_content)
        // This runs inside the base onCreate, so an override of handleIntent runs before the rest
        // of a subclass's onCreate. onNewIntent calls it again for later intents.
        handleIntent(intent)

        playerReceiver = createPlayerReceiver()
    }

    /**
     * Only broadcasts without the listen-is-actual flag are counted, and only for the user's own
     * items that are not invites. The counter is read before it is incremented, so matching
     * listens with values 0, 5 and 10 (the 1st, 6th and 11th) open the send-to-Hot dialog. This
     * happens only when the item has a feed and the onboarding analytics flag is false.
     */
    private fun createPlayerReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val listenIsActual = intent?.getBooleanExtra("co.raptech.studios.battleme.android.extra.EXTRA_LISTEN_IS_ACTUAL", false) ?: false

                if (!listenIsActual) {
                    val actualItem = intent?.getParcelableExtra<PlaybackItem>("co.raptech.studios.battleme.android.extra.PLAYBACK_ITEM")

                    if (actualItem != null && actualItem.isMine && !actualItem.isInvite) {
                        val currentListenCount = listenCount++
                        // Каждое пятое прослушивание своего трека предлагает отправить его в Hot
                        if (currentListenCount % 5 == 0) {
                            actualItem.feedFromItem?.let { feed ->
                                if (!AppPreferences.isAnalyticsNeedTrackAppOpenAfterOnboarding) {
                                    SendToHotDialogFragment.show(supportFragmentManager, feed, type = AutoShowType.LISTEN_OWN_TRACK_NTH_TIME)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        playerReceiver = null
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    open fun handleIntent(intent: Intent?) {

    }

    /**
     * The toolbar home button goes through goBack, which subclasses may override.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {

            android.R.id.home -> {
                goBack()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()

        // Unregistering on every pause means only the resumed activity reacts to listen
        // broadcasts.
        playerReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
    }

    open fun onProgressChanged2(indeterminate: Boolean) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this) { permission, isGranted ->
            onPermissionResult(permission, isGranted)
        }
    }

    open fun onPermissionResult(permission: String, isGranted: Boolean) {
    }

    override fun onResume() {
        super.onResume()

        // The receiver built in onCreate is reused, and a new one is built only when the field is
        // null. The object registered here is therefore the one unregistered in onPause.
        val mainPlayerReceiver = playerReceiver ?: createPlayerReceiver()

        LocalBroadcastManager.getInstance(this).registerReceiver(mainPlayerReceiver, IntentFilter("co.raptech.studios.battleme.android.action.MAIN_PLAYER_TRACK_LISTENED"))

        playerReceiver = mainPlayerReceiver
    }

    override fun onStart() {
        super.onStart()

        Logger.log("${this.javaClass.simpleName} onStart()")
    }

    override fun onStop() {
        super.onStop()

        Logger.log("${this.javaClass.simpleName} onStop()")
    }

    /**
     * The layout is inflated in the stub's place inside activity_base, so the base frame stays
     * around it. Before onCreate the stub is null and nothing is inflated.
     */
    override fun setContentView(layoutResID: Int) {
        contentStub?.apply {
            layoutResource = layoutResID
            inflate()
        }
    }

    override fun setContentView(view: View) {
        setContentView(view, null)
    }

    /**
     * A ready-made view replaces the stub at index 0 of the root. When params is null, the root's
     * default layout params are used.
     */
    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        rootLayout?.removeView(contentStub)

        params?.let { rootLayout?.addView(view, 0, it) } ?: rootLayout?.addView(view, 0)
    }

    open fun isPlaybackAllowed(): Boolean {
        return true
    }

}
