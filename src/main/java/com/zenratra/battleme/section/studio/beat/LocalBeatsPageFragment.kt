/*
 * Lists beats held in the local DraftRepository, shows upload and email-a-beat actions, and lets
 * the user swipe a row left to delete it after confirming. loadBeats reads the whole repository
 * list at once and reports it with reset set, so no paging is needed while uploadAllowed stays
 * false. Swipes go through onSwiped to confirmDeleteLocalBeat. Its dialog either calls
 * removeLocalBeat, which deletes the beat from the repository and the adapter, or refreshes the
 * list to undo the swipe. setupSwipeActions looks up the list in the fragment's view, so it runs
 * from onViewCreated after super.
 */
package com.zenratra.battleme.section.studio.beat

import android.graphics.Canvas
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.ui.view.RecyclerViewWithEmptyView
import unnamed.DraftRepository
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.EmailUtils
import unnamed.SelectableViewHolder
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback
import unnamed.TextUtils2
import unnamed.UserSession

class LocalBeatsPageFragment : BeatsPageFragment() {

    /**
     * Fixed at true, which makes shouldLoadOnShow always request a load.
     */
    val localOnly: Boolean
        get() = true

    /**
     * Starts false and is only read by usesPagination here.
     */
    var uploadAllowed: Boolean = false
        private set

    open override fun shouldLoadOnShow(): Boolean {
        return this.localOnly
    }

    open override fun usesPagination(): Boolean {
        return this.uploadAllowed
    }

    open override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvUpload = requireView().findViewById<TextView>(R.id.tvUpload)
        tvUpload.visibility = android.view.View.VISIBLE
        // The tap is ignored unless the parent fragment is a BeatsFragment.
        tvUpload.setOnClickListener { (parentFragment as? BeatsFragment)?.pickAudioOrPurchase() }
        val tvUploadBeatToUs = requireView().findViewById<TextView>(R.id.tvUploadBeatToUs)
        tvUploadBeatToUs.text = TextUtils2.getHtmlFormatted(R.string.beat_upload_beat_to_us)
        tvUploadBeatToUs.visibility = android.view.View.VISIBLE
        tvUploadBeatToUs.setOnClickListener { emailBeatToUs() }
        setupSwipeActions()
    }

    open override fun loadBeats(offset: Int, reset: Boolean, callback: BeatsPageFragment.LoadCallback) {
        super.loadBeats(offset, reset, callback)
        val localBeats: List<Beat> = DraftRepository.getInstance().getBeats(true)
        // The offset is not used; the full list is passed with reset true, then the load is
        // reported finished at once.
        callback.onBeatsLoaded(localBeats, true)
        callback.onLoadFinished()
    }

    fun removeLocalBeat(beat: Beat) {
        DraftRepository.getInstance().deleteBeat(beat.id)
        this.adapter?.removeBeat(beat)
    }

    fun openBeat(beat: Beat) {
        // Only the adapter changes; nothing is written to the repository.
        this.adapter?.addBeatFirst(beat)
    }

    // Swiping a local beat to the left asks whether to delete it
    private fun setupSwipeActions() {
        // Drag flags are 0, so rows cannot be dragged; swipe flag 4 is ItemTouchHelper.LEFT.
        ItemTouchHelper(object : SimpleCallback(0, 4) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

            // These four overrides hand the holder's contentView, not its whole itemView, to the
            // default UI helper, so only that inner view is moved and drawn during a swipe;
            // holders without one are left alone.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                (viewHolder as? SelectableViewHolder<*, *>)?.contentView?.let { view ->
                    ItemTouchHelper.Callback.getDefaultUIUtil().clearView(view)
                }
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                (viewHolder as? SelectableViewHolder<*, *>)?.contentView?.let { view ->
                    ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(view)
                }
            }

            override fun onChildDraw(canvas: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                (viewHolder as? SelectableViewHolder<*, *>)?.contentView?.let { view ->
                    ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(canvas, recyclerView, view, dX, dY, actionState, isCurrentlyActive)
                }
            }

            override fun onChildDrawOver(canvas: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                (viewHolder as? SelectableViewHolder<*, *>)?.contentView?.let { view ->
                    ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(canvas, recyclerView, view, dX, dY, actionState, isCurrentlyActive)
                }
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Returning 0 turns off swiping for holders that are not a SelectableViewHolder or
                // that report they are not swipeable.
                return if (viewHolder is SelectableViewHolder<*, *> && viewHolder.isSwipeable()) super.getMovementFlags(recyclerView, viewHolder) else 0
            }

            // Items at the swiped position that are not a Beat are ignored.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
                // NO_POSITION means the holder no longer maps to an adapter item, so the swipe is ignored.
                val adapterPosition = viewHolder.adapterPosition
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    (this@LocalBeatsPageFragment.adapter?.getItem(adapterPosition) as? Beat)?.let { beat ->
                        this@LocalBeatsPageFragment.confirmDeleteLocalBeat(beat)
                    }
                }
            }
        }).attachToRecyclerView(requireView().findViewById<RecyclerViewWithEmptyView>(R.id.rvBeats))
    }

    private fun emailBeatToUs() {
        // The subject takes the user name, and the HTML-formatted body takes the display name.
        val subject = TextUtils2.getStringFormatted(R.string.email_add_beat_to_us_subject, UserSession.getUserName())
        val body = TextUtils2.getHtmlFormatted(R.string.email_add_beat_to_us_body, UserSession.getDisplayName())
        // With no attached activity, nothing is sent.
        activity?.let {
            EmailUtils.sendEmail(it, "submissions@app.example", subject, body)
        }
    }

    private fun confirmDeleteLocalBeat(beat: Beat) {
        activity?.let {
            DialogHelper.showResAlertNegative(it, R.string.warn_delete_local_beat, android.R.string.yes, android.R.string.no, object : DialogCallback() {
                override fun onCanceled() {
                    // Rebinding all rows brings back the row that the swipe moved off screen,
                    // since the beat was kept.
                    this@LocalBeatsPageFragment.view?.findViewById<RecyclerView>(R.id.rvBeats)?.adapter?.notifyDataSetChanged()
                }

                override fun onNegative(checked: Boolean) {
                    this@LocalBeatsPageFragment.view?.findViewById<RecyclerView>(R.id.rvBeats)?.adapter?.notifyDataSetChanged()
                }

                override fun onPositive(checked: Boolean) {
                    // Deletes the beat from the repository first, then from the adapter.
                    removeLocalBeat(beat)
                }
            })
        }

    }
}
