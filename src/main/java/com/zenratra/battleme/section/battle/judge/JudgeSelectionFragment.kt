/*
 * Lets the user pick up to ten judges and then hands the choice to RecordingFlow.
 * JudgeSelectionViewModel publishes search results and load status as LiveData. The fragment feeds
 * the results into UsersAdapter and, on the first result, restores judges already held by
 * RecordingFlow. Each pick goes through addJudge, which updates UsersAdapter and copies its items
 * into the horizontal JudgeSelectAdapter strip. Typing is debounced on a main-thread Handler
 * before searching. Submitting with judges needs premium; otherwise a purchase dialog opens, and a
 * successful purchase continues the same hand-off.
 */
package com.zenratra.battleme.section.battle.judge

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.R
import com.zenratra.battleme.section.feed.view.LinearLayoutManagerWrapper
import com.zenratra.battleme.v2.base.BaseActivity
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.Status
import com.zenratra.battleme.v2.model.shop.PurchaseItem
import com.zenratra.battleme.v2.ui.misc.BlockableAppBarBehavior
import kotlinx.android.synthetic.main.fragment_judge_selection.*
import kotlinx.android.synthetic.main.fragment_judge_selection.view.*
import unnamed.ChatItemListener
import unnamed.GradientBackgroundDrawable
import unnamed.JudgeSelectAdapter
import unnamed.JudgeSelectionViewModel
import unnamed.ProfileNavigator
import unnamed.PurchaseSection
import unnamed.RecordingFlow
import unnamed.SettingsManager
import unnamed.SpacingItemDecoration
import unnamed.TextUtils2
import unnamed.ToastHelper
import unnamed.UiUtils
import unnamed.UsersAdapter

class JudgeSelectionFragment : BaseFragment() {

    private lateinit var viewModel: JudgeSelectionViewModel

    private var appBarBehavior: BlockableAppBarBehavior? = null
    /**
     * The query last sent for searching, or empty when the typed text is shorter than two
     * characters; onPageShow searches with it again.
     */
    private var searchQuery = ""
    /**
     * Set by the first users emission and not reset when the view is destroyed, so judge restoring
     * runs at most once per fragment instance.
     */
    private var dataLoaded = false
    /**
     * Used only for the search debounce; onDestroyView clears it so no search fires once the view
     * is gone.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    private var usersAdapter: UsersAdapter? = null
    private var selectedUsersAdapter: JudgeSelectAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and callbacks never reach views that no longer exist.
        setupViewModel()

        return inflater.inflate(R.layout.fragment_judge_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
    }

    override fun handlePurchaseDialogResult(success: Boolean, dialogType: PurchaseBottomDialogFragment.PurchaseMode, item: PurchaseItem?, bundle: Bundle?) {
        super.handlePurchaseDialogResult(success, dialogType, item, bundle)
        if (success && isAdded) {
            // A successful purchase resumes the premium path of submitSelection with the current
            // items as judges.
            activity?.let { RecordingFlow.selectRecordingType(it, usersAdapter?.items) }
        }
    }

    override fun onPageShow(show: Boolean) {
        super.onPageShow(show)
        // The search runs every time the page is shown; with searchQuery empty it searches with
        // "".
        if (show) viewModel.search(searchQuery)
    }

    private fun setupViewModel() {
        viewModel = obtainViewModel(JudgeSelectionViewModel::class.java).apply {
            users.observe(viewLifecycleOwner, Observer { listState ->
                val firstLoad = !dataLoaded
                dataLoaded = true

                usersAdapter?.setState(listState)

                if (firstLoad) {
                    // Restore the previously selected judges
                    rvUsers.post {
                        // This is posted so it runs after the adapter has applied the new state,
                        // and it is skipped if the fragment was detached in the meantime.
                        if (isAdded) {
                            RecordingFlow.judges?.forEach { judge ->
                                addJudge(judge)
                            }
                        }
                    }
                }

                // Every emission, not only the first, scrolls the result list back to the top.
                rvUsers.post {
                    if (isAdded) {
                        rvUsers.scrollToPosition(0)
                    }
                }
            })
            status.observe(viewLifecycleOwner, Observer { state ->
                if (state.status == Status.RUNNING) {
                    // The center text appears only while a search runs with no query and the list
                    // is still empty; any other status resets the action bar.
                    if (query.value.isNullOrEmpty() && (usersAdapter?.itemCount ?: 0) == 0) {
                        showCenterText()
                    }
                } else {
                    resetActionBar()
                }
            })
        }
    }

    private fun setupViews() {
        // Background
        appBarLayout.background = GradientBackgroundDrawable(radial = false)
        containerBottom.background = GradientBackgroundDrawable(radial = false)

        // Set action bar
        (activity as? BaseActivity)?.apply {
            setSupportActionBar(toolbar)
            supportActionBar?.apply {
                setTitle(TextUtils2.getString(R.string.judge_selection_title))
                setDisplayHomeAsUpEnabled(true)
            }
        }

        // Set default params
        appBarLayoutInner.setExpanded(false, false)
        (appBarLayoutInner.layoutParams as CoordinatorLayout.LayoutParams).apply {
            // If the layout's behavior is not a BlockableAppBarBehavior this stays null, and the
            // later scroll toggles do nothing.
            appBarBehavior = behavior as? BlockableAppBarBehavior
            appBarBehavior?.scrollEnabled = false
        }

        setupSearch()
        setupAdapters()

        containerBottom.apply {
            // The main action keeps the chosen judges, while the sub action continues with null
            // judges, which is the public-vote route.
            tvAction.setOnClickListener { submitSelection(true) }
            tvSubAction.apply {
                text = TextUtils2.getHtmlFormatted(R.string.judge_selection_continue_with_public_vote)
                setOnClickListener { submitSelection(false) }
            }
        }
    }

    private fun setupSearch() {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to the SearchView; searching is driven only
            // by text changes.
            override fun onQueryTextSubmit(query: String) = false
            override fun onQueryTextChange(newText: String): Boolean {
                onSearchQueryChanged(newText)
                return false
            }
        })
    }

    private fun setupAdapters() {
        usersAdapter = UsersAdapter().apply {
            setOnJudgeClickListener { view, user -> addJudge(user) }
            setOnProfileClickListener { view, user -> ProfileNavigator.openProfile(activity, user.userId) }

            // Any moved range in the results scrolls the list to the top so the moved entries stay
            // in view.
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                    if (isAdded) {
                        rvUsers?.scrollToPosition(0)
                    }
                }
            })
        }
        rvUsers.apply {
            layoutManager = LinearLayoutManagerWrapper(activity)
            adapter = usersAdapter
            addItemDecoration(SpacingItemDecoration(activity, R.dimen.divider_discovery_size, R.dimen.divider_discovery_size))
        }

        selectedUsersAdapter = JudgeSelectAdapter().apply {
            // Taps in the selected strip go through addJudge, the same path as the main list.
            listener = ChatItemListener { itemView, item -> addJudge(item) }
        }
        rvUsersSelected.apply {
            layoutManager = LinearLayoutManagerWrapper(activity, RecyclerView.HORIZONTAL, false)
            adapter = selectedUsersAdapter
        }
    }

    private fun submitSelection(withJudges: Boolean) {
        // Asking for judges with no items falls through to the else branch and continues with null
        // judges.
        if (withJudges && !usersAdapter?.items.isNullOrEmpty()) {
            if (SettingsManager.isPremium()) {
                activity?.let { RecordingFlow.selectRecordingType(it, usersAdapter?.items) }
            } else {
                PurchaseBottomDialogFragment.showForSection(childFragmentManager, PurchaseSection.JUDGE_SELECTION)
            }
        } else {
            activity?.let { RecordingFlow.selectRecordingType(it, null) }
        }
    }

    private fun onSearchQueryChanged(newQuery: String) {
        val requestedQuery = newQuery.trim()
        val previousQueryLength = searchQuery.length
        // Example: with searchQuery "ab", editing to "a" gives 1 < 2, so searchQuery becomes ""
        // and an empty search is scheduled. Typing "a" from empty gives 1 >= 0 and returns with no
        // search.
        if (requestedQuery.length < 2) {
            searchQuery = ""
            if (requestedQuery.length >= previousQueryLength) return
        } else {
            searchQuery = requestedQuery
        }

        // Each change cancels the pending search and schedules a new one 500 ms later, so only the
        // last change in a burst runs a search.
        handler.removeCallbacksAndMessages(null)
        if (isAdded) {
            handler.postDelayed({
                if (isAdded) viewModel.search(searchQuery)
            }, 500)
        }
    }

    private fun addJudge(user: User) {
        // Refuse a new judge once the maximum number is selected
        val size = usersAdapter?.items?.size ?: 0
        // The cap of ten applies only to new users; a user already in the items passes through to
        // select.
        if (size == 10 && usersAdapter?.items?.contains(user) == false) {
            ToastHelper.show(TextUtils2.getStringFormatted(R.string.warn_max_judges_reached_template, 10), false)
            return
        }
        usersAdapter?.select(user)
        UiUtils.hideKeyboard(searchView)
        // A fresh ArrayList copy is submitted, so the strip never holds the adapter's own
        // collection.
        val selectedUsers = usersAdapter?.items?.let { it.toList() } ?: emptyList()
        val filteredList = ArrayList(selectedUsers)
        selectedUsersAdapter?.submitList(filteredList)
        // size is the count before select, so the strip scrolls to its start only when the count
        // grew (for example 3 to 4), not when it shrank.
        if (size < filteredList.size) {
            rvUsersSelected.post { if (isAdded) rvUsersSelected.smoothScrollToPosition(0) }
        }

        val hasJudges = filteredList.isNotEmpty()
        // The app bar expands and becomes scrollable only while at least one judge is chosen.
        appBarLayoutInner.setExpanded(hasJudges, true)
        appBarBehavior?.scrollEnabled = hasJudges
    }
}
