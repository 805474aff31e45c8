/*
 * Hosts a draggable bottom sheet of top lists above a live chat, and ties the sheet's slide
 * position to the chat's placement and to the hosting activity's bottom navigation, app bar and
 * chat header. onCreateView takes the activity-scoped DiscoveryViewModel and registers a
 * preference listener, onViewCreated sets up the sheet, and onPageShow adds the two child
 * fragments once and starts polling. BottomSheetSlideCallback moves the chrome in small steps as
 * the sheet is dragged. setChatExpanded snaps the chrome to either end, and onSheetSlide places
 * the chat container. The region chat uid stored in settings is pushed to the chat fragment both
 * on page show and when that preference changes.
 */
package com.zenratra.battleme.section.discovery.battle

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HALF_EXPANDED
import com.zenratra.battleme.R
import com.zenratra.battleme.section.chat.MessagesFragment
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.section.top.TopActivity
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseTabFragment
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.top.TopSection
import kotlinx.android.synthetic.main.fragment_discovery_battleme.*
import unnamed.AppPrefs
import unnamed.DiscoveryViewModel
import unnamed.SettingsManager
import unnamed.TextUtils2.getStringFormatted

class DiscoveryBattleMeFragment : BaseTabFragment() {

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>
    private lateinit var viewModel: DiscoveryViewModel
    private lateinit var bottomSheetCallback: BottomSheetSlideCallback
    /**
     * Built lazily so the same instance is registered in onCreateView and unregistered in
     * onDestroyView.
     */
    private val preferencesListener: SharedPreferences.OnSharedPreferenceChangeListener by lazy {
        object : SharedPreferences.OnSharedPreferenceChangeListener {
            override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
                if (!isAdded || key != "SP_KEY_LAST_REGION_CHAT_UID") {
                    return
                }

                // A null or empty uid is ignored, and the chat is only re-pointed when the uid
                // differs from the one it already shows.
                SettingsManager.getLastRegionChatUid()
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { uid ->
                            findChatFragment()?.let { messagesFragment ->
                                if (uid != messagesFragment.getParentUid()) {
                                    findChatFragment()?.changeParentUid(uid)
                                }
                            }
                        }
            }

        }
    }

    override fun getContentLayoutId(): Int = R.layout.fragment_discovery_battleme
    override fun hasToolbar(): Boolean = false

    override fun updateContent(arguments: Bundle?) {
        // Needs viewModel, which observeOnlineCount assigns only when an activity is present.
        viewModel.loadDiscovery()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Assigns viewModel, so it has to run before updateContent, onPageShow or onPageHide touch
        // it.
        observeOnlineCount()
        // Kept registered until onDestroyView, so uid changes are followed for as long as this
        // fragment has a view.
        AppPrefs.getPreferences().registerChangeListener(preferencesListener)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AppPrefs.getPreferences().unregisterChangeListener(preferencesListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupBottomSheet()
    }

    private fun createBottomSheetCallback(): BottomSheetSlideCallback = BottomSheetSlideCallback()

    private fun findChatFragment() = (childFragmentManager.findFragmentByTag(
            CHAT_TAG
    ) as? MessagesFragment)

    private fun chatSendContainerHeight(): Int = findChatFragment()?.getSendContainerHeight() ?: 0

    private fun setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(containerDiscoveryContent)
        // With a peek height of 0 the collapsed sheet shows none of the content, leaving the chat
        // to fill the screen. Because the sheet can't be hidden, the drag stops there.
        bottomSheetBehavior.peekHeight = 0
        bottomSheetBehavior.isHideable = false
        bottomSheetCallback = createBottomSheetCallback()
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback)
        bottomSheetBehavior.state = STATE_HALF_EXPANDED

        // Runs the half-expanded setup at once (lastOffset 0.5, slideScale 2, chrome snapped)
        // instead of waiting for the behavior to report the state.
        bottomSheetCallback.onStateChanged(containerDiscoveryContent, STATE_HALF_EXPANDED)

        // Collapsed goes to expanded; expanded and half-expanded both go to collapsed.
        containerDiscoveryTop.setOnClickListener {
            bottomSheetBehavior.state = if (bottomSheetBehavior.state == STATE_COLLAPSED) {
                STATE_EXPANDED
            } else {
                STATE_COLLAPSED
            }
        }

        // Blinks the live indicator: alpha fades from 1 to 0 over 800 ms, then reverses, forever.
        AlphaAnimation(1.0f, 0.0f).apply {
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
            duration = 800
            ivLiveChatStatus.startAnimation(this)
        }

        ivToolbarSearch.setOnClickListener {
            activity?.let {
                BattleMeIntent.startIntent(activity, TopActivity.createIntent(it, TopSection.BATTLER, isSearch = true))
            }
        }

        ivChatBack.setOnClickListener {
            // Only has an effect when the sheet is collapsed, the one state where
            // setChatExpanded(false) makes this arrow visible.
            expandSheetIfCollapsed()
        }

        // setChatExpanded(true) shows this overlay, so a tap on the visible chat collapses the
        // sheet and hands the screen to the chat.
        containerChatOverlay.setOnClickListener {
            bottomSheetBehavior.state = STATE_COLLAPSED
        }

    }

    override fun onPageHide() {
        super.onPageHide()

        // Polling is started again in onPageShow, and children get the same hide/show calls after
        // it.
        viewModel.stopPolling()

        childFragmentManager.fragments.forEach {
            (it as? BaseFragment)?.onPageHide()
        }
    }

    private fun observeOnlineCount() {
        activity?.let { activity ->

            viewModel = ViewModelProviders.of(activity).get(DiscoveryViewModel::class.java)

            viewModel.usersOnlineCount.observe(viewLifecycleOwner, Observer {
                // A null count is shown as 0.
                tvLiveChatOnlineCount.text = getStringFormatted(R.string.users_online_template, it ?: 0)
            })
        }
    }

    override fun onPageShow(updateContent: Boolean) {
        super.onPageShow(updateContent)

        if (updateContent) {
            // Both children are added in a single transaction on the first content update only. A
            // missing uid gives the chat an empty parent uid.
            if (childFragmentManager.fragments.isEmpty()) {
                childFragmentManager.beginTransaction().apply {
                    add(
                            containerChat.id,
                            MessagesFragment.newInstance(
                                    parentUid = SettingsManager.getLastRegionChatUid()
                                            ?: "",
                                    darkMode = true,
                                    autoUpdating = true
                            ),
                            CHAT_TAG
                    )
                    add(
                            containerDiscoveryContent.id,
                            DiscoveryBattleMeTopsFragment(),
                            TOPS_TAG
                    )
                    commit()
                }
            } else {
                // On later updates the existing chat is only re-pointed if the stored uid is
                // non-empty and differs.
                findChatFragment()?.let { fragment ->
                    SettingsManager.getLastRegionChatUid()?.let { uid ->
                        if (uid.isNotEmpty() && fragment.getParentUid() != uid) {
                            fragment.changeParentUid(uid)
                        }
                    }
                }
            }
        }

        // Runs on every show, whether or not content is updated.
        viewModel.startPolling()

        childFragmentManager.fragments.forEach {
            (it as? BaseFragment)?.onPageShow(updateContent)
        }

    }

    private inner class BottomSheetSlideCallback : BottomSheetBehavior.BottomSheetCallback() {

        /**
         * When true, onSlide still places the chat but leaves the navbar, app bar, header and back
         * arrow alone.
         */
        var skipSlide = false
        /**
         * Previous offset, used to turn each slide event into a delta.
         */
        private var lastOffset = 0f
        /**
         * Multiplier on each delta. It is 2 after half-expanded, so covering half the range (0.5
         * to 0) gives a total weight of -1, which is a full chrome transition.
         */
        private var slideScale = 1f

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            onSheetSlide(slideOffset)

            if (skipSlide) {
                return
            }

            // Translation that centers containerLiveChat inside containerDiscoveryTop.
            val screenCenterTranslationDelta = (containerDiscoveryTop.width - containerLiveChat.width) / 2f

            val offsetDelta = slideOffset - lastOffset
            lastOffset = slideOffset

            val isExpanding = offsetDelta > 0
            (activity as? MainTabActivity)?.let { mainActivity ->
                when (slideOffset) {
                    // The exact ends snap the chrome, which clears any drift left by the
                    // step-by-step deltas.
                    0f -> setChatExpanded(expanded = false)
                    1f -> setChatExpanded(expanded = true)
                    else -> {
                        // delta
                        val weight = offsetDelta * slideScale

                        // new translation
                        val newNavbarTranslation = mainActivity.bottomNavigationContainer.translationY - mainActivity.bottomNavigationContainer.height * weight
                        // Kept between 0 (shown) and its full height (pushed off screen). A
                        // negative weight moves it down.
                        mainActivity.bottomNavigationContainer.translationY = Math.max(
                                0f,
                                Math.min(
                                        mainActivity.bottomNavigationContainer.height.toFloat(),
                                        newNavbarTranslation
                                )
                        )

                        // Kept between minus the toolbar height (hidden) and 0 (shown).
                        appBarLayout.translationY =
                                Math.min(
                                        0f,
                                        Math.max(
                                                -containerToolbar.height.toFloat(),
                                                appBarLayout.translationY + containerToolbar.height * weight
                                        )
                                )
                        // Only clamped below at 0. A negative weight moves the header toward the
                        // center.
                        containerLiveChat.translationX =
                                Math.max(
                                        0f,
                                        containerLiveChat.translationX - screenCenterTranslationDelta * weight
                                )

                        // Kept within 0 to 1. A weight of -0.1 raises alpha by 0.1.
                        ivChatBack.alpha =
                                Math.max(0f, Math.min(1f, ivChatBack.alpha - weight))
                        ivChatBack.visibility = View.VISIBLE
                    }
                }
            }

        }

        @SuppressLint("SwitchIntDef")
        override fun onStateChanged(bottomSheet: View, state: Int) {
            // Dragging, settling and other states are ignored.
            when (state) {
                STATE_COLLAPSED, STATE_EXPANDED -> {
                    slideScale = 1f
                    skipSlide = false
                }
                STATE_HALF_EXPANDED -> {
                    // Later deltas are measured from the middle, where the sheet now rests.
                    lastOffset = 0.5f
                    slideScale = 2f
                    // Clears skipSlide, so a skip set in updateChatState lasts only until the
                    // sheet next settles.
                    setChatExpanded(expanded = true)
                    skipSlide = false

                    // Places the chat for the half position without waiting for slide events.
                    onSheetSlide(0.5f)
                }
            }
        }

        fun updateSkipSlide(skip: Boolean) {
            skipSlide = skip
        }
    }

    private fun onSheetSlide(slideOffset: Float) {
        // Also reached from a posted runnable and from sheet callbacks, which can arrive after
        // this fragment is detached.
        if (!isAdded) {
            return
        }

        // Below 0.6 the chat rises with the sheet, lowered by the send bar's height and never
        // pushed down. For example, height 1000, offset 0.5 and send bar 100 give -400.
        if (slideOffset < 0.6f) {
            // setup chat offset
            val contentTranslationComplete = slideOffset * containerDiscoveryContent.height
            containerChat.translationY = -Math.max(
                    0f,
                    contentTranslationComplete - chatSendContainerHeight()
            )
        } else {
            // align chat below top list
            containerChat.translationY = -(
                    containerDiscoveryContent.height * 0.6f - chatSendContainerHeight())
        }

        // calculate chat fragment top padding
        val chatContentCollapsedHeight = containerToolbar.height
        val chatTranslationToContentCollapsed = Math.abs(containerChat.translationY)
        // While the chat is raised by less than the toolbar height, its top padding equals the
        // visible part of the app bar. For example, height 200 with translation -56 gives 144.
        if (chatTranslationToContentCollapsed < chatContentCollapsedHeight) {
            containerChat.setPadding(
                    0,
                    (appBarLayout.height.toFloat() + appBarLayout.translationY).toInt(),
                    0,
                    0
            )
        }
    }

    /**
     * Snaps every chrome element to one end. Expanded shows the navbar and app bar, puts the
     * header at the left and hides the back arrow. The other end is the reverse, with the header
     * centered.
     */
    private fun setChatExpanded(expanded: Boolean) {
        val mainActivity = activity as? MainTabActivity
        mainActivity?.let {

            val discoveryTopWidth = containerDiscoveryTop.width
            val centerTranslationDelta = (discoveryTopWidth - containerLiveChat.width) / 2f

            if (expanded) {
                it.bottomNavigationContainer.translationY = 0f
                appBarLayout.translationY = 0f
                containerLiveChat.translationX = 0f
                ivChatBack.alpha = 0f
                ivChatBack.visibility = View.INVISIBLE

                // The overlay is only visible in the expanded layout, where a tap on it collapses
                // the sheet.
                containerChatOverlay.visibility = View.VISIBLE
            } else {
                it.bottomNavigationContainer.translationY = it.bottomNavigationContainer.height.toFloat()
                appBarLayout.translationY = -containerToolbar.height.toFloat()
                containerLiveChat.translationX = centerTranslationDelta
                ivChatBack.alpha = 1f
                ivChatBack.visibility = View.VISIBLE

                containerChatOverlay.visibility = View.INVISIBLE
            }
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        if (childFragment is MessagesFragment) {
            // Posted so the chat can be placed after layout, once the send container height is
            // known, and only while the sheet is half-expanded.
            containerChat?.post {
                if (isAdded) {
                    if (bottomSheetBehavior.state == STATE_HALF_EXPANDED) {
                        onSheetSlide(0.5f)
                    }
                }
            }
        }
    }

    /**
     * Returns whether it asked for the expand, so a caller can tell whether the tap or press was
     * used here.
     */
    fun expandSheetIfCollapsed(): Boolean {
        return if (bottomSheetBehavior.state == STATE_COLLAPSED) {
            bottomSheetBehavior.state = STATE_EXPANDED
            true
        } else {
            false
        }
    }

    fun updateChatState(chatClosed: Boolean) {
        if (chatClosed) {
            // Moves a sheet resting at either end back to half. The chrome is snapped directly
            // while slide steps are skipped, and onStateChanged clears the skip once half is
            // reached.
            if (bottomSheetBehavior.state == STATE_EXPANDED ||
                    bottomSheetBehavior.state == STATE_COLLAPSED) {
                bottomSheetCallback.updateSkipSlide(true)
                bottomSheetBehavior.state = STATE_HALF_EXPANDED
                setChatExpanded(true)
            } else {
                // Already half-expanded or moving, so only step handling is turned back on.
                bottomSheetCallback.updateSkipSlide(false)
            }
        } else {
            // Chat is open: the chrome is held in the expanded layout and not moved by dragging
            // until the sheet next settles.
            bottomSheetCallback.updateSkipSlide(true)
            setChatExpanded(true)
        }
    }

    companion object {
        /**
         * Tags used by findChatFragment and for adding the child fragments.
         */
        private const val CHAT_TAG = "CHAT"
        private const val TOPS_TAG = "TOPS"
    }
}
