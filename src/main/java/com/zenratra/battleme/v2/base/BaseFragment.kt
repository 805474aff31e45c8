/*
 * Base fragment that connects pages to the host activity, the shared player and screen analytics.
 * When a page is shown, trackScreenView maps the fragment's type to an AppScreen stored in
 * AppSettings, and then Analytics2 records the screen. Between onStart and onStop, a single player
 * listener forwards playback events to open hooks that subclasses override. Purchase dialogs
 * attached as child fragments report to handlePurchaseDialogResult. The title and progress helpers
 * act only while the fragment is added.
 */
package com.zenratra.battleme.v2.base

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.zenratra.battleme.fragment.FeedsFragment
import com.zenratra.battleme.fragment.settings.SettingsListFragment
import com.zenratra.battleme.fragment.studio.MixingFragment
import com.zenratra.battleme.fragment.studio.RecordingFragment
import com.zenratra.battleme.section.discover.hashtag.HashTagDetailsFragment
import com.zenratra.battleme.section.discovery.battle.DiscoveryBattleMeFragment
import com.zenratra.battleme.section.draft.DraftsFragment
import com.zenratra.battleme.section.feed.FeedPreviewFragment
import com.zenratra.battleme.section.main.AddFragment
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.section.myactivity.MyActivityFragment
import com.zenratra.battleme.section.onboarding.ads.AdsOfferPaywallDialogFragment
import com.zenratra.battleme.section.onboarding.video.OnboardingDemosFragment
import com.zenratra.battleme.section.profile.profile.BaseProfileFragment
import com.zenratra.battleme.section.profile.profile.ProfileMyFragment
import com.zenratra.battleme.section.studio.beat.BeatsFragment
import com.zenratra.battleme.section.top.TopFragment
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment.PurchaseMode
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.shop.PurchaseItem
import unnamed.AdManager
import unnamed.AppScreen
import unnamed.AppSettings
import unnamed.Analytics2
import unnamed.Logger
import unnamed.PermissionHelper
import unnamed.PlayerEventsListener
import unnamed.PlaybackManager
import unnamed.PurchaseDialogResultListener

open class BaseFragment : SinglePageFragment() {

    /**
     * Read in onCreate; a subclass that overrides this to false gets no options menu from this
     * class.
     */
    open val isOptionsMenuEnabled: Boolean = true

    companion object {
        /**
         * The class needs a constructor that Fragment.instantiate can use. args is passed to
         * instantiate and is also assigned again here.
         */
        fun newInstance(context: Context, fragmentClazz: Class<out BaseFragment>, args: Bundle): BaseFragment {
            return (Fragment.instantiate(context, fragmentClazz.name, args) as BaseFragment).apply {
                arguments = args
            }
        }
    }

    /**
     * Activity scope takes priority. With a non-null activity, the model is shared with that
     * activity and fragment is ignored. Otherwise the model is scoped to fragment, or to this
     * fragment when fragment is null. A non-null factory is used in either scope. For example,
     * calling obtainViewModel(M::class.java, activity = requireActivity()) from two fragments of
     * one activity returns the same M.
     */
    fun <T : ViewModel> obtainViewModel(modelClass: Class<T>, fragment: Fragment? = this, activity: FragmentActivity? = null, factory: ViewModelProvider.Factory? = null): T {
        if (activity != null) {
            if (factory != null) ViewModelProviders.of(activity, factory).get(modelClass)?.apply {
                return this
            }

            return ViewModelProviders.of(activity).get(modelClass)
        }

        if (factory != null) ViewModelProviders.of(fragment ?: this, factory).get(modelClass)?.apply {
            return this
        }
        return ViewModelProviders.of(fragment ?: this).get(modelClass)
    }

    /**
     * hideProgress is called only when the host is a BaseSecondLevelActivity or a MainTabActivity.
     * Any other host, or a detached fragment, is left alone.
     */
    open fun resetActionBar() {
        if (isAdded) {
            activity?.apply {
                when (this) {
                    is BaseSecondLevelActivity -> hideProgress()
                    is MainTabActivity -> hideProgress()
                }
            }
        }
    }

    open fun onPermissionResult(permission: String, isGranted: Boolean) {

    }

    /**
     * Unlike the activity version, there is no success toast here. Only an unsuccessful TRIAL,
     * while the fragment is added and an ad is loaded, opens the ads paywall offer on the
     * activity's fragment manager.
     */
    open fun handlePurchaseDialogResult(success: Boolean, dialogType: PurchaseBottomDialogFragment.PurchaseMode, item: PurchaseItem?, data: Bundle?) {
        if (!success && isAdded && dialogType == PurchaseBottomDialogFragment.PurchaseMode.TRIAL && AdManager.isLoaded()) {
            activity?.supportFragmentManager?.let {
                AdsOfferPaywallDialogFragment.show(it)
            }
        }
    }

    open fun getScreenName(): String? {
        return this.javaClass.simpleName
    }

    fun setHeaderTitle(sequence: CharSequence?) {
        if (isAdded) {
            (activity as? BaseActivity)?.setActionBarTitle(sequence)
        }
    }

    /**
     * Uses the same host check as resetActionBar, and passes the strings through to showProgress.
     */
    open fun showCenterText(vararg textInCenter: String) {
        if (isAdded) {
            activity?.apply {
                when (this) {
                    is BaseSecondLevelActivity -> showProgress(*textInCenter)
                    is MainTabActivity -> showProgress(*textInCenter)
                }
            }
        }
    }

    fun trackScreenView() {
        val screenName = getScreenName()
        if (screenName != null) {
            (activity as? BaseActivity)?.isPlaybackAllowed()
        }
        // Only the first matching branch runs, so ProfileMyFragment is refined inside the
        // BaseProfileFragment branch. For example, a ProfileMyFragment stores its userId in
        // AppSettings.version and ends with MY_PROFILE, and a BeatsFragment with isVideo true ends
        // with VIDEO.
        var screen: AppScreen? = null
        when (this) {
            is BaseProfileFragment -> {
                screen = AppScreen.PROFILE
                AppSettings.version = userId
                if (this is ProfileMyFragment) screen = AppScreen.MY_PROFILE
            }
            is FeedsFragment -> screen = AppScreen.FEED
            is BeatsFragment -> {
                screen = AppScreen.STUDIO
                if (isVideo) screen = AppScreen.VIDEO
            }
            is RecordingFragment, is MixingFragment -> screen = AppScreen.STUDIO
            is DiscoveryBattleMeFragment -> screen = AppScreen.DISCOVER
            is TopFragment -> screen = AppScreen.TOP
            is HashTagDetailsFragment -> screen = AppScreen.HASHTAG
            is DraftsFragment -> screen = AppScreen.DRAFTS
            is FeedPreviewFragment -> screen = AppScreen.RADIO
            is SettingsListFragment -> screen = AppScreen.SETTINGS
            is MyActivityFragment -> screen = AppScreen.MY_ACTIVITY
            is AddFragment -> screen = AppScreen.PLUS_BUTTON
            is OnboardingDemosFragment -> screen = AppScreen.ONBOARDING_DEMO_VIDEOS
            else -> return
        }
        AppSettings.sortOrder = screen
    }

    /**
     * Runs for child fragments attached to this fragment, so purchase dialogs opened from its
     * child fragment manager report to handlePurchaseDialogResult here.
     */
    override fun onAttachFragment(fragment: Fragment) {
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isOptionsMenuEnabled) setHasOptionsMenu(true)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Each permission result that PermissionHelper reports reaches onPermissionResult, which
        // subclasses override.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, fragment = this) { permission, isGranted ->
            onPermissionResult(permission, isGranted)
        }
    }

    override fun onStart() {
        super.onStart()

        // The same listener object is added at start and removed at stop, so the playback hooks
        // fire only while the fragment is started.
        PlaybackManager.addListener(playbackListener)

        Logger.log("${this.javaClass.simpleName} onStart()")
    }

    override fun onStop() {
        super.onStop()

        PlaybackManager.removeListener(playbackListener)

        Logger.log("${this.javaClass.simpleName} onStop()")
    }

    override fun onPageShow(isFirstTime: Boolean) {
        super.onPageShow(isFirstTime)

        // trackScreenView runs first, so AppSettings.sortOrder already holds this page's AppScreen
        // when Analytics2.trackScreen is called.
        trackScreenView()
        Analytics2.trackScreen(this)

    }

    open fun updateContent(data: Bundle? = null) {

    }

    open fun onItemPlay(item: PlaybackItem?) {

    }

    open fun onItemStop(item: PlaybackItem?) {

    }

    open fun onItemError(item: PlaybackItem?) {

    }

    open fun onItemPause(item: PlaybackItem?) {

    }

    open fun onItemSeek(item: PlaybackItem?) {

    }

    open fun onItemComplete(item: PlaybackItem?) {

    }

    /**
     * Created once during construction, so the add and remove calls in onStart and onStop always
     * refer to the same object.
     */
    private val playbackListener = createPlaybackListener()

    private fun createPlaybackListener(): PlayerEventsListener {
        // Resume and tick events are ignored. The other six events call the matching open hook,
        // which does nothing unless a subclass overrides it.
        return object : PlayerEventsListener {
            override fun onItemPlay(item: PlaybackItem?) {
                this@BaseFragment.onItemPlay(item)
            }

            override fun onItemPause(item: PlaybackItem?) {
                this@BaseFragment.onItemPause(item)
            }

            override fun onItemResume(item: PlaybackItem?) {

            }

            override fun onItemStop(item: PlaybackItem?) {
                this@BaseFragment.onItemStop(item)
            }

            override fun onItemSeek(item: PlaybackItem?) {
                this@BaseFragment.onItemSeek(item)
            }

            override fun onItemTick(current: Int, total: Int) {

            }

            override fun onItemComplete(item: PlaybackItem?) {
                this@BaseFragment.onItemComplete(item)
            }

            override fun onItemError(item: PlaybackItem?) {
                this@BaseFragment.onItemError(item)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
