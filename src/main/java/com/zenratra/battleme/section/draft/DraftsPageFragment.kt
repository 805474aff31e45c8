package com.zenratra.battleme.section.draft

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.R
import com.zenratra.battleme.section.feed.view.LinearLayoutManagerWrapper
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.model.DraftItem
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import unnamed.AnalyticsTracker3
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.DraftAdapter
import unnamed.DraftRepository
import unnamed.DraftSection
import unnamed.FragmentDraftsPageBinding
import androidx.recyclerview.widget.DividerItemDecoration
import unnamed.TrackAction

abstract class DraftsPageFragment : BillingFragment() {

    private lateinit var binding: FragmentDraftsPageBinding

    var adapter: DraftAdapter? = null
        private set

    val executor: ExecutorService = Executors.newCachedThreadPool()

    lateinit var uiHandler: Handler

    private val pageTitle: String? = null

    abstract val emptyText: String

    abstract val draftSection: DraftSection

    abstract fun createAdapter(): DraftAdapter

    val isUseForSomething: Boolean
        get() = arguments?.getBoolean("ARG_USE_FOR_SOMETHING", false) ?: false

    val isUseForVideo: Boolean
        get() = arguments?.getBoolean("ARG_USE_FOR_VIDEO", false) ?: false

    override fun getScreenName(): String? = pageTitle

    fun setupViews() {
        binding.viewSwipeRefreshLayout.isEnabled = false
        binding.tvEmptyView.text = emptyText
        binding.rvData.emptyView = binding.tvEmptyView
        adapter = createAdapter()
        // Without an activity, the adapter still exists but the list is not wired to it.
        val activity = activity ?: return
        binding.rvData.layoutManager = LinearLayoutManagerWrapper(activity)
        binding.rvData.adapter = adapter
        binding.rvData.addItemDecoration(DividerItemDecoration(activity, RecyclerView.VERTICAL))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentDraftsPageBinding.inflate(inflater, container, false)
        // Handler() binds to the looper of the calling thread. onCreateView runs on the main
        // thread, so posts land there.
        uiHandler = Handler()
        setupViews()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // MEDIA drafts reload on every resume. LYRICS drafts reload here only if hasShown() is
        // true, and otherwise when onPageShow reports the page visible.
        if (hasShown() || draftSection == DraftSection.MEDIA) {
            loadDrafts()
        }
    }

    fun loadDrafts() {
        binding.viewSwipeRefreshLayout.isRefreshing = true
        executor.submit(Runnable {
            val drafts = loadDraftItems()
            // Loading runs on the executor thread, so the results are posted through uiHandler to
            // touch the adapter and views on the main thread. If the fragment is no longer added,
            // nothing is posted.
            if (isAdded) {
                uiHandler.post {
                    updateDrafts(drafts, true)
                    binding.viewSwipeRefreshLayout.isRefreshing = false
                }
            }
        })
    }

    fun confirmDelete(draft: DraftItem) {
        // The DELETE action is tracked when the dialog opens, whether or not the user confirms.
        runAction(TrackAction.DELETE)
        DialogHelper.showResAlertNegative(activity, R.string.warn_delete_draft, android.R.string.yes, android.R.string.no, object : DialogCallback() { override fun onResult(checked: Boolean) = deleteDraft(draft) })
    }

    private fun deleteDraft(draft: DraftItem) {
        // A null path becomes File(""), which does not exist, so nothing is deleted for it.
        val file = File(draft.mediaLocalPath ?: "")
        val filePic = File(draft.picLocalPath ?: "")
        // The draft type is read before the paths are cleared below, because clearing them would
        // make every draft look like a non-media draft.
        val isAudio = !TextUtils.isEmpty(draft.mediaLocalPath)
        if (file.exists()) {
            file.delete()
        }
        if (filePic.exists()) {
            filePic.delete()
        }
        // A draft with media stays stored without its local files; any other draft is removed
        if (isAudio) {
            draft.mediaLocalPath = ""
            draft.picLocalPath = ""
            DraftRepository.getInstance().saveDraft(draft)
        } else {
            DraftRepository.getInstance().deleteDraft(draft)
        }

        adapter?.removeDraft(draft)
    }

    override fun onPageHide() {
        super.onPageHide()
        trackActiveTime(false)
    }

    abstract fun loadDraftItems(): List<DraftItem>

    fun trackActiveTime(isActive: Boolean) {
        AnalyticsTracker3.trackActiveEvent(if (draftSection === DraftSection.MEDIA) "time.active.drafts.tracks" else "time.active.drafts.texts", isActive)
    }

    fun runAction(action: TrackAction) {
        AnalyticsTracker3.trackDraftsAction(draftSection === DraftSection.MEDIA, action)
    }

    fun updateDrafts(drafts: List<DraftItem>, replace: Boolean) {
        adapter?.addDrafts(drafts, replace)
    }

    override fun onPageShow(isVisibleToUser: Boolean) {
        super.onPageShow(isVisibleToUser)
        trackActiveTime(true)
        if (draftSection === DraftSection.LYRICS && isVisibleToUser) {
            loadDrafts()
        }
    }

    companion object {

        /**
         * Only LYRICS and MEDIA are accepted. Any other section throws IllegalArgumentException.
         * The flags go into the arguments under the same keys the getters read.
         */
        fun create(draftSection: DraftSection, useForSomething: Boolean, useForVideo: Boolean): DraftsPageFragment {
            val fragment = when (draftSection) {
                DraftSection.LYRICS -> DraftsLyricsPageFragment()
                DraftSection.MEDIA -> DraftsMediaPageFragment()
                else -> throw IllegalArgumentException("Not valid draft section: " + draftSection)
            }
            val bundle = Bundle()
            bundle.putBoolean("ARG_USE_FOR_SOMETHING", useForSomething)
            bundle.putBoolean("ARG_USE_FOR_VIDEO", useForVideo)
            fragment.arguments = bundle
            return fragment
        }
    }
}
