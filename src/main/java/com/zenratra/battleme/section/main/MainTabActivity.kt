/*
 * Runs the app's main screen: a ViewPager of tab fragments linked to a bottom TabLayout, an add
 * overlay kept on the fragment back stack, a mini media player, and a progress overlay. onCreate
 * either hands a fresh launch to DeepLinkHelper and stops, or builds the tabs with setupContent
 * and then routes the "screen_key" extra through handleScreenIntent to a tab; onNewIntent routes
 * later intents the same way. Badge counts come from UserUpdatesHelper, read once in onResume and
 * then pushed by a receiver held between onStart and onStop. Tab positions come from the shared
 * tabSections array, and tabs are tagged with their TabSection so listeners, badges and back
 * handling can tell them apart.
 */
package com.zenratra.battleme.section.main

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.section.discovery.battle.DiscoveryBattleMeFragment
import com.zenratra.battleme.section.feed.FeedPreviewActivity
import com.zenratra.battleme.util.notification.UserUpdatesHelper
import com.zenratra.battleme.v2.base.BaseBillingFragmentActivity
import com.zenratra.battleme.v2.base.BaseTabFragment
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.base.DummyFinishActivity
import com.zenratra.battleme.v2.model.TabSection
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.news.FeedSection
import com.zenratra.battleme.v2.model.profile.ProfileSection
import com.zenratra.battleme.v2.model.rest.response.AssignInviteResponse
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetVersResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import com.zenratra.battleme.v2.service.PurchaseRetryService
import com.zenratra.battleme.v2.ui.view.BadgedTabView
import kotlinx.android.synthetic.main.activity_main_tab.*
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.AnalyticsTracker
import unnamed.ApiCallback
import unnamed.AppInfo2
import unnamed.AppPreferences
import unnamed.AppPrefs
import com.quanolin.superpowered.AudioEngine
import unnamed.SkuDetailsManager
import unnamed.DeepLinkHelper
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.ErrorHandler2
import unnamed.AnalyticsTracker3
import com.bumptech.glide.Glide
import unnamed.HolderProvider
import unnamed.Logger
import unnamed.NavigationHelper
import unnamed.PlaybackManager
import eightbitlab.com.blurview.RenderScriptBlur
import unnamed.SessionCleaner
import unnamed.SettingsManager
import unnamed.TabPagerAdapter
import unnamed.TextUtils2
import unnamed.ToastHelper
import unnamed.UiUtils
import unnamed.UserSession
import unnamed.VoiceRecordingStore
import java.io.File

/**
 * Activity that represents the main view with tabs.
 */
class MainTabActivity : BaseBillingFragmentActivity(), FragmentManager.OnBackStackChangedListener, HolderProvider {

    /**
     * Shared RecyclerView pool, handed out through getViewHolder and cleared in onDestroy.
     */
    private val recycledViewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()
    /**
     * Set by the first back press at the root; a second press while it is true closes the app.
     * Cleared in onStop and after a back-stack pop.
     */
    private var backPressPending: Boolean = false
    /**
     * Created on first use; it is registered at the end of onCreate and unregistered in onDestroy.
     * When auth completes, it rebuilds the tabs.
     */
    private val authCompletedReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) = refreshTabs()
        }
    }

    /**
     * Receiver returned by UserUpdatesHelper in onStart and passed back to it in onStop.
     */
    private var updatesSubscription: BroadcastReceiver? = null

    /**
     * True unless the selected tab is tagged DISCOVER. With no selected tab (position -1),
     * getTabAt returns null, so the result is true.
     */
    override val isBackEnabled: Boolean
        get() = tabLayoutMain.getTabAt(tabLayoutMain
                .selectedTabPosition)?.tag !== TabSection.DISCOVER

    /**
     * When the flag turns on and create() gives a non-null value, SKU details are refreshed
     * through it; turning the flag off does nothing.
     */
    override fun onProgressChanged2(enabled: Boolean) {
        if (enabled) {
            create()?.let { SkuDetailsManager.refreshSkuDetails(it) }
        }
    }

    /**
     * Keeps the add button and its container in step with the fragment tagged "addFragment". That
     * tag must match the one used in toggleAddScreen.
     */
    private fun updateAddButtonState() {
        ivTabAdd.isSelected = supportFragmentManager.findFragmentByTag("addFragment") != null
        containerAddScreen.visibility = if (ivTabAdd.isSelected) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The dialog is shown while SettingsManager reports the flag as true; PrivacyAgreeListener
     * sets it to false when the user agrees. Posting to containerRoot defers the dialog until the
     * view is laid out, and the state check skips it if the activity is closing by then.
     */
    private fun showPrivacyDialog() {
        if (SettingsManager.isPrivacyPopupShown()) {
            containerRoot.post {
                if (!isFinishing && !isDestroyed) {
                    DialogHelper.showTitledAlertFull(this, TextUtils2.getString(R.string.dialog_updated_privacy_title),
                            TextUtils2.getHtmlFormatted(R.string.dialog_updated_privacy_body_template, 2, 1), android.R.string.ok, 0, 0, PrivacyAgreeListener(),
                            false)
                }
            }
        }
    }

    /**
     * Asks the server for the newest version code at most once per 86,400,000 ms (24 hours).
     * Example: last check at T, now T+90,000,000, so the difference is past the limit and a
     * request is sent.
     */
    private fun checkAppVersion() {
        val lastCheckTime = AppPrefs.getPrefs().getLong("version_check_time")
        val intervalExpired = System.currentTimeMillis() - lastCheckTime > 86400000
        // A stored time of zero or less also counts as due.
        if (intervalExpired || lastCheckTime <= 0) {
            // The time is saved before the request, so a failed request also waits a full interval
            // before the next try.
            AppPrefs.getPrefs().setLong("version_check_time", System.currentTimeMillis())

            WebApiManager.getApi().getAndroidVersion(object : ApiCallback<GetVersResponse>() {
                override fun onSuccess2(response: GetVersResponse?, response2: Response) {
                    Logger.log("getVersResponse = %d", response?.result)
                    // A missing result becomes -1, which is never above the installed version
                    // code, so no dialog appears.
                    if (AppInfo2.getVersionCode() < (response?.result?:-1)) {
                        showUpdateDialog()
                    }
                }

                override fun onError(error: ErrorResponse?, e: RetrofitError?) {
                    Logger.log("getVersResponse = failure")
                }
            })
        }
    }

    /**
     * Bottom navigation container
     */
    val bottomNavigationContainer: View get() = containerBottomNavigation

    /**
     * Matches on exact class equality with the section's fragment class, so a subclass of it would
     * not be found. Returns null when the pager has not created that page yet.
     */
    private fun findTabFragment(section: TabSection): BaseTabFragment? =
        supportFragmentManager.fragments.firstOrNull {
            it::class == section.tabFragmentKClazz
        } as BaseTabFragment?

    private fun getCurrentTabSection(): TabSection = tabSections.getOrNull(tabLayoutMain.selectedTabPosition) ?: TabSection.FEED

    /**
     * Always opens the profile's invites section first. The invite is assigned only for a
     * non-empty uid that UidContentType classifies as an invite.
     */
    private fun handleInviteUid(assignUid: String?) {
        with(NavigationHelper) { showProfile(ProfileSection.INVITES) }

        if (assignUid != null && assignUid.isNotEmpty() && UidContentType.getContentTypeFromUid(assignUid) == UidContentType.INVITE) {
            showProgress()
            WebApiManager.getApi().assignToInvite(assignUid, object : ApiCallback<AssignInviteResponse>() {
                override fun onSuccess2(response: AssignInviteResponse?, response2: Response) {
                    // The checks run in order and the first match wins. An item uid means a battle
                    // was created. Two users where the current user is one of them means it was
                    // assigned to us. Two users otherwise names user2 as the other party. Any
                    // other response shows nothing.
                    if (response?.itemUid != null) {

                        // Был прямой Invite -> был преобразован в баттл
                        DialogHelper.showResAlertListener(this@MainTabActivity, R.string.invite_assigned_to_other_became_battle,
                                R.string.listen_track_or_battle,
                                R.string.cancel, 0, object : DialogCallback() {
                            override fun onPositive(checked: Boolean) {
                                BattleMeIntent.startIntent(this@MainTabActivity, FeedPreviewActivity.buildIntent(this@MainTabActivity, response.itemUid))
                            }
                        })
                    } else if (response?.user1 != null && response.user2 != null && (response.user1!!.userId == UserSession.getUserId() || response.user2!!.userId == UserSession.getUserId())) {
                        // Был открытый Invite -> состоялся баттл
                        DialogHelper.showResAlertSimple(this@MainTabActivity, R.string.invite_assigned_to_me, android.R.string.ok, null)
                    } else if (response?.user1 != null && response.user2 != null) {
                        // Был открытый Invite -> соперник добавил другого соперника
                        DialogHelper.showTextAlertOk(this@MainTabActivity, TextUtils2.getStringFormatted(R.string.invite_assigned_to_other, response.user2!!.displayName), android.R.string.ok, null)
                    }
                }

                // The progress overlay shown before the request is hidden here.
                override fun onRequestFinished(success: Boolean) {
                    hideProgress()
                }

                override fun onError(error: ErrorResponse?, e: RetrofitError?) {
                    ErrorHandler2.handleError(error)
                }
            })
        }
    }

    /**
     * Can be called from any thread; off the main thread the work is posted to it. Nothing happens
     * once the activity is finishing or destroyed.
     */
    fun hideProgress() {
        if (!isFinishing && !isDestroyed) {
            val runnable = Runnable {
                val progressView: View? = includedProgressMain
                progressView?.let {
                    it.visibility = View.GONE
                    it.findViewById<TextView?>(R.id.tvProgressTextCenter)?.visibility = View.GONE
                }
            }
            if (UiUtils.isMainThread()) {
                runnable.run()
            } else {
                runOnUiThread(runnable)
            }
        }
    }

    /**
     * tabInv and tabMentions share the MENTIONS badge, and tabMessages drives the PROFILE badge.
     * Example: (0, 2, 0) shows the MENTIONS badge and hides the PROFILE badge.
     */
    private fun updateBadges(tabInv: Int, tabMentions: Int, tabMessages: Int) {
        val tabCount = tabLayoutMain.tabCount
        for (i in 0..(tabCount - 1)) {
            val tab = tabLayoutMain.getTabAt(i)
            val tabSection = tab?.tag
            when (tabSection) {
                TabSection.MENTIONS -> {
                    val badgedTabView = tab?.customView as? BadgedTabView
                    badgedTabView?.setBadgeVisible(tabInv > 0 || tabMentions > 0)
                }

                TabSection.PROFILE -> {
                    val badgedTabView = tab?.customView as? BadgedTabView
                    badgedTabView?.setBadgeVisible(tabMessages > 0)
                }
            }
        }
    }

    /**
     * Must run after setupWithViewPager, because that call creates the tabs this method decorates.
     * Tab i takes tabSections[i], so the tab order follows the pager order.
     */
    private fun setupTabItems() {
        val tabCount = tabLayoutMain.tabCount
        for (i in 0..(tabCount - 1)) {
            val tab = tabLayoutMain.getTabAt(i)
            val tabSection = tabSections[i]

            // Create badged tab views
            tab?.apply {
                val customView = BadgedTabView(this@MainTabActivity).apply {
                    setIconRes(tabSection.tabIconDrawable)
                }
                setCustomView(customView)
            }

            // Set tag for tab
            tab?.apply {
                tag = tabSection
            }

            // Dummy button
            if (tabSection === TabSection.DUMMY) {
                // The TabLayout's first child is the strip holding the tab views, and child i
                // there is the view for tab i.
                val layout = tabLayoutMain.getChildAt(0) as? LinearLayout?
                val view = layout?.getChildAt(i)
                view?.also {
                    // The DUMMY slot gets a fixed width with weight 0, so it does not share the
                    // free space. It is made unclickable, so the add action goes only through
                    // ivTabAdd.
                    it.layoutParams.width = UiUtils.getDimensionPixels(R.dimen.navigation_bottom_btn_add_width)
                    val layoutParams = it.layoutParams as LinearLayout.LayoutParams
                    layoutParams.weight = 0f
                    it.isClickable = false
                    it.requestLayout()
                }
            }
        }
    }

    /**
     * All of these steps must run after setContentView.
     */
    private fun setupContent() {
        viewPagerContent.adapter = TabPagerAdapter(supportFragmentManager, tabSections)
        // Keeping every page alive lets findTabFragment locate any tab's fragment in
        // supportFragmentManager.fragments.
        viewPagerContent.offscreenPageLimit = tabSections.size
        tabLayoutMain.setupWithViewPager(viewPagerContent)
        setupTabItems()

        // Any exception from blur setup is caught, so the tab listener below is still attached.
        try {
            setupBlur()
        } catch (e: Exception) {
        }

        tabLayoutMain.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateTabSelection(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                updateTabSelection(tab, false)
            }

            // Reselecting DISCOVER turns its chat state off and shows the mini player again if
            // audio is playing.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                if (tab?.tag === TabSection.DISCOVER) {
                    (findTabFragment(TabSection.DISCOVER) as? DiscoveryBattleMeFragment?)?.updateChatState(false)
                    if (PlaybackManager.isPlaying) {
                        viewMediaPlayer.showIfAllowed()
                    }
                }
            }

            // Handles both selection and deselection, so analytics are tracked for either change.
            private fun updateTabSelection(tab: TabLayout.Tab?, selected: Boolean) {
                val tabSection: TabSection? = tab?.tag as? TabSection?
                AnalyticsTracker3.trackMenuClick(tabSection)

                tabSection?.also {
                    when (it) {
                        // FEED reacts only when selected, asking the feed to scroll to the top.
                        TabSection.FEED -> if (selected) {
                            showTab(TabSection.FEED, Bundle().apply {
                                putBoolean("EXTRA_SCROLL_TO_TOP", true)
                            })
                        }
                        // DISCOVER hides the mini player on both select and unselect, and passes
                        // the selection state on as its chat state.
                        TabSection.DISCOVER -> {
                            viewMediaPlayer.hideView(false)
                            if (selected) {
                                showTab(TabSection.DISCOVER, Bundle().apply {
                                    putBoolean("EXTRA_SCROLL_TO_TOP", true)
                                })
                            }
                            (findTabFragment(TabSection.DISCOVER) as? DiscoveryBattleMeFragment?)?.updateChatState(selected)
                        }
                        // For a guest, both selecting and leaving MENTIONS start auth; when auth
                        // completes, the broadcast calls refreshTabs.
                        TabSection.MENTIONS -> {
                            // Режим гостя: диалог для логина
                            if (!UserSession.isLoggedIn()) {
                                NavigationHelper.startAuth(this@MainTabActivity)
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        })
    }

    /**
     * Lets fragments that ask through HolderProvider share a single view pool.
     */
    override fun getViewHolder(): RecyclerView.RecycledViewPool? = recycledViewPool

    /**
     * The button's selected state decides the action: open adds AddFragment on the back stack, and
     * close pops it. onBackStackChanged then resyncs the button.
     */
    private fun toggleAddScreen(v: View) {
        if (!v.isSelected) {
            AnalyticsTracker3.trackMenuClick(TabSection.DUMMY)
            ivTabAdd.isSelected = true
            containerAddScreen.visibility = View.VISIBLE
            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                add(R.id.containerAddScreen, AddFragment(), "addFragment")
                addToBackStack(null)
                commit()
            }
        } else {
            popFragmentBackStack()
        }
    }

    /**
     * Returns false without acting when the activity is closing. It also returns false when
     * popBackStackImmediate throws IllegalStateException, which FragmentManager does after state
     * has been saved.
     */
    private fun popFragmentBackStack(): Boolean = if (isDestroyed || isFinishing) {
        false
    } else {
        try {
            supportFragmentManager.popBackStackImmediate()
            true
        } catch (e: IllegalStateException) {
            false
        }
    }

    /**
     * The invites key is the only one that reads screen params, taking the uid from
     * "ARG_FEED_UID". A null or unknown key opens the discover screen.
     */
    private fun handleScreenIntent(intent: Intent) {
        val screen = intent.getStringExtra("screen_key")
        val screenParams = intent.getBundleExtra("EXTRA_SCREEN_PARAMS")

        Logger.log("onNewIntent screen= " + screen)
        // Switch-case for screen string
        when (screen) {
            "hot_feed_key", "feed_key" -> with(NavigationHelper) { showFeed(FeedSection.HOT) }
            "discover_key" -> with(NavigationHelper) { showDiscoverTab() }
            "profile_screen_battles_key", "profile_key" -> with(NavigationHelper) { showProfile(ProfileSection.BATTLES) }
            "profile_screen_invites_key" -> handleInviteUid(screenParams?.getString("ARG_FEED_UID", null))
            "my_feed_key" -> with(NavigationHelper) { showFeed(FeedSection.MINE) }
            "mentions_screen_key" -> with(NavigationHelper) { showMentions() }
            else -> with(NavigationHelper) { showDiscover() }
        }
    }

    /**
     * Back is handled in order: pop the back stack (such as the add overlay), let
     * DiscoveryBattleMeFragment expand a collapsed sheet, then require a second press to exit.
     */
    override fun onBackPressed() {
        // Back stack pop back first
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
            // Reset back pressed state
            backPressPending = false
            return
        }
        (findTabFragment(getCurrentTabSection()))?.also {
            if (it is DiscoveryBattleMeFragment) {
                if (it.expandSheetIfCollapsed()) return
            }
        }
        // Finish with "double back pressed"
        if (!backPressPending) {
            backPressPending = true
            ToastHelper.showMessage(R.string.activity_main_back_pressed_message)
        } else {
            // On the second press, audio and the player are released before the activity finishes
            // and DummyFinishActivity is started.
            AudioEngine.getInstance().stop()
            viewMediaPlayer?.release()

            super.onBackPressed()

            startActivity(Intent(this, DummyFinishActivity::class.java))
            finish()
        }
    }

    /**
     * The order matters here. Deep links are checked before setContentView, and the tabs must
     * exist before handleScreenIntent selects one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Если активити не пересоздавалось, то проверяем на диплинки
        if (savedInstanceState == null) {
            val intent = getIntent()
            // A deep link is skipped when the intent was built with "ARG_DEEP_LINK_JUST_HANDLED"
            // true. If DeepLinkHelper handles it, onCreate returns before any view is created.
            if (intent != null && !intent.getBooleanExtra("ARG_DEEP_LINK_JUST_HANDLED", false) && DeepLinkHelper.handleDeepLink(this) { finish() }) {
                return
            }
        }

        setContentView(R.layout.activity_main_tab)

        setupContent()

        // Preset was changed
        val wasPresetEverChanged: Boolean = VoiceRecordingStore.currentRecording.wasPresetChanged
        // The flag was read before this call, so it reflects the recording as it was before the
        // rotation.
        VoiceRecordingStore.rotateRecording()

        AnalyticsTracker.trackLegacyFileCreation()

        AnalyticsTracker.trackDailySession()

        // Load settings
        SettingsManager.loadSettings(this)

        // Refresh user profile
        UserSession.refreshUser(false)

        // One-time flag: the session is cleared and the flag reset so this runs only once.
        if (AppPreferences.isAnalyticsNeedTrackAppOpenAfterOnboarding) {
            AppPreferences.isAnalyticsNeedTrackAppOpenAfterOnboarding = false
            AnalyticsTracker.clearSession()
        }

        // Setup click listeners
        ivTabAdd.setOnClickListener { v -> toggleAddScreen(v) }

        // Listen for back stack changing (to update 'add' button state)
        supportFragmentManager.addOnBackStackChangedListener(this)

        // A fresh start routes the launch intent to a tab. On recreation, the add overlay fragment
        // may have been restored, so only the button state is resynced.
        if (savedInstanceState == null) {
            handleScreenIntent(intent)
        } else {
            updateAddButtonState()
        }

        // Создаем папки
        File(AppInfo2.beatsDir).mkdirs()
        // mkdirs leaves existing directories as they are, so this is repeated on every start.
        File(AppInfo2.mixDir).mkdirs()
        File(AppInfo2.picDir).mkdirs()

        // Плеер внизу
        viewMediaPlayer.apply {
            // The player is set up here and released in onDestroy and on the final back press.
            showIfAllowed()
            registerListener()
        }

        // Подключаемся к сервису проверки покупок
        PurchaseRetryService.start(this)

        // Check for update (no more often than 1 time per day)
        checkAppVersion()

        // Show privacy dialog
        showPrivacyDialog()

        // Posted so the dialog opens after the first layout pass.
        if (wasPresetEverChanged) {
            containerRoot.post { showPresetChangedDialog() }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(authCompletedReceiver, IntentFilter("ACTION_BROADCAST_AUTH_COMPLETED"))
    }

    /**
     * Undoes onCreate's registrations: the back-stack listener, the purchase service, the player,
     * the receiver and the shared pool. The Glide memory cache is also cleared.
     */
    override fun onDestroy() {
        super.onDestroy()

        supportFragmentManager.removeOnBackStackChangedListener(this)

        SessionCleaner.clear()

        Logger.log("onDestroy")

        viewMediaPlayer?.release()

        // Отключаемся от сервиса проверки покупок
        PurchaseRetryService.stop(this)

        Glide.get(this).clearMemory()

        recycledViewPool.clear()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(authCompletedReceiver)
    }

    /**
     * Routes screen keys that arrive while the activity already exists, without the deep-link
     * check.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            handleScreenIntent(intent)
        }
    }

    /**
     * Badges are set at once from cached counts, then a fetch is started for fresh ones. The
     * receiver registered in onStart delivers the new counts.
     */
    override fun onResume() {
        super.onResume()
        // Init user updates state
        updateBadges(UserUpdatesHelper.getUnreadInviteCount(), UserUpdatesHelper.getUnreadMentionCount(), UserUpdatesHelper.getUnreadMessageCount())
        // Init user updates data
        UserUpdatesHelper.fetchUnreadState()

        // Только один раз показываем на старте этот Dialog
        if (VoiceRecordingStore.currentRecording.wasPresetChanged) {
            // The flag is cleared before the dialog is shown, so later resumes do not show it
            // again.
            VoiceRecordingStore.currentRecording.wasPresetChanged = false
            showPresetChangedDialog()
        }
    }

    /**
     * Registered here and unregistered in onStop, so badge updates arrive only while the activity
     * is visible.
     */
    override fun onStart() {
        super.onStart()
        // Register user updates state receiver
        updatesSubscription = UserUpdatesHelper.registerBroadcastForChanges { tabInv, tabMentions, tabMessages ->
            updateBadges(tabInv, tabMentions, tabMessages)
        }
    }

    override fun onStop() {
        super.onStop()
        // A pending back press does not survive going to the background.
        backPressPending = false

        UserUpdatesHelper.unregisterBroadcast(updatesSubscription)
    }

    /**
     * Refresh tab fragments
     */
    fun refreshTabs() {
        // Rebuilding the pager data makes TabLayout repopulate its tabs, so custom views and tags
        // are applied again.
        viewPagerContent.adapter?.notifyDataSetChanged()
        setupTabItems()
    }

    /**
     * Show screen fragment for specified tab
     *
     * @param tab    target tab
     * @param params tab screen params
     */
    fun showTab(tab: TabSection, params: Bundle? = null) {
        // An existing tab fragment gets the params through updateContent. Otherwise the adapter
        // stores them with addTabScreen. Either way the pager moves to the tab's index in
        // tabSections.
        if (!isFinishing && !isDestroyed) {
            // Найден фрагмент
            findTabFragment(tab)?.also {
                it.updateContent(params)
            } ?: (viewPagerContent?.adapter as? TabPagerAdapter?)?.addTabScreen(tab to params)
            viewPagerContent.currentItem = tabSections.indexOf(tab)
        }
    }

    /**
     * blur for tab layout
     */
    private fun setupBlur() {
        // The decor view's background is drawn under the blurred copy of containerRoot, with a
        // radius of 15 that updates automatically.
        val topDecorViewBackground: Drawable? = window?.decorView?.background

        val radius = 15f

        val algorithm = RenderScriptBlur(this)

        tabLayoutBlur
                .setupWith(containerRoot)
                .setFrameClearDrawable(topDecorViewBackground)
                .setBlurAlgorithm(algorithm)
                .setBlurRadius(radius)
                .setBlurAutoUpdate(true)
    }

    private fun showPresetChangedDialog() {
        DialogHelper.showResAlertCancelableNeg(this, R.string.dialog_preset_changed_helped_body,
                R.string.yes_button,
                R.string.no_button,
                PresetChangedListener(), false)
    }

    /**
     * Show progress screen for main activity
     */
    fun showProgress(vararg texts: String?) {
        if (!isFinishing && !isDestroyed) {
            val runnable = Runnable {
                val progressView: View? = includedProgressMain

                progressView?.also {
                    it.visibility = View.VISIBLE

                    if (texts.isEmpty()) {
                        it.findViewById<TextView?>(R.id.tvProgressTextCenter)?.visibility = View.GONE
                        it.findViewById<TextView?>(R.id.tvProgressTextBottom)?.visibility = View.GONE
                    } else {
                        var tvProgressTextCenter: TextView? = it.findViewById<TextView?>(R.id.tvProgressTextCenter)
                        tvProgressTextCenter?.also {
                            it.visibility = View.VISIBLE
                            it.text = texts[0]
                        }

                        val tvProgressTextBottom = texts.getOrNull(1)
                        tvProgressTextBottom?.let { bottomText ->
                            val tv: TextView? = it.findViewById<TextView?>(R.id.tvProgressTextBottom)
                            tv?.also {
                                it.visibility = View.VISIBLE
                                it.text = bottomText
                            }
                        } ?: run {
                            val tv: TextView? = it.findViewById<TextView?>(R.id.tvProgressTextBottom)
                            tv?.also {
                                it.visibility = View.GONE
                            }
                        }
                    }
                }
            }
            if (UiUtils.isMainThread()) {
                runnable.run()
            } else {
                runOnUiThread(runnable)
            }
        }
    }

    /**
     * "Yes" tries the store app first and opens the web store page if no activity can handle that
     * intent. Both answers are tracked.
     */
    private fun showUpdateDialog() {
        DialogHelper.showResAlertNegative(this, R.string.update_vers,
                android.R.string.yes, android.R.string.no,
                object : DialogCallback() {
                    override fun onNegative(checked: Boolean) {
                        AnalyticsTracker3.trackUpdateApp(false)
                    }

                    override fun onPositive(checked: Boolean) {
                        AnalyticsTracker3.trackUpdateApp(true)

                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.beatapp")))
                        } catch (anfe: ActivityNotFoundException) {
                            // if GP app is absent, then open in browser
                            BattleMeIntent.startIntent(this@MainTabActivity, Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.beatapp")))
                        }
                    }
                })

    }

    /**
     * Fires for every push and pop, including the add overlay, so the add button stays accurate.
     */
    override fun onBackStackChanged() {
        updateAddButtonState()
    }

    companion object {

        /**
         * Built once per process from SectionsInitializer. Its index order defines the pager
         * pages, the tab positions and setupTabItems' mapping.
         */
        private val tabSections: Array<TabSection> by lazy(SectionsInitializer)

        /**
         * Create explicit intent for [MainTabActivity]
         *
         * @param context      source context
         * @param screen       target screen key
         * @param screenParams target screen params object
         * @return explicit intent for [MainTabActivity]
         */
        fun buildIntent(context: Context, screen: String? = null, screenParams: Bundle? = null, wasDeepLinkHandled: Boolean = false): Intent {
            // The screen params extra is added only when non-null. The deep-link flag is always
            // written, false by default.
            val intent = Intent(context, MainTabActivity::class.java)
            intent.putExtra("screen_key", screen)
            screenParams?.let { intent.putExtra("EXTRA_SCREEN_PARAMS", screenParams) }
            intent.putExtra("ARG_DEEP_LINK_JUST_HANDLED", wasDeepLinkHandled)
            return intent
        }

        /**
         * To start main activity with tab fragment
         *
         * @param screen screen key
         */
        @JvmStatic
        fun createScreenIntent(context: Context, screen: String?, screenParams: Bundle?): Intent = buildIntent(context, screen = screen, screenParams = screenParams)
    }
}
