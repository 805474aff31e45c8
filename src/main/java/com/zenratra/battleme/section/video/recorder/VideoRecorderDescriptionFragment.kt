/*
 * Shows the recorded video's thumbnail and lets the user edit the track name and description,
 * which are kept in VoiceRecordingStore, and pick the premium blind-invite and hide-voters options
 * before saving. Saving checks login, then premium status (showing a purchase sheet when needed),
 * then may ask for confirmation before submitRecording. submitRecording records a ShareAction on
 * the activity-scoped VideoRecorderViewModel and starts processing. The muxResult observer later
 * reads that ShareAction and the checkboxes to share the file or open the upload screen. Purchase
 * results feed back through handlePurchaseDialogResult, which unchecks the premium options unless
 * the user has premium.
 */
package com.zenratra.battleme.section.video.recorder

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.studio.TrackDescrFragment
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.zenratra.battleme.v2.model.shop.PurchaseItem
import kotlinx.android.synthetic.main.fragment_track_decr.*
import unnamed.GradientBackgroundDrawable
import unnamed.NavigationHelper
import unnamed.PurchaseSection
import unnamed.RecordingFlow
import unnamed.SettingsManager
import unnamed.ShareHelper
import unnamed.ToastHelper
import unnamed.UserSession
import unnamed.VideoRecorderViewModel
import unnamed.VoiceRecordingStore
import unnamed.setComposeShaderBackground

/**
 * Экран, на котором пользователь может выбрать тип загрузки и добавить описание видео
 */
class VideoRecorderDescriptionFragment : BillingFragment() {

    /**
     * Taken from the activity's ViewModelProvider, so other fragments of the same activity share
     * this instance. It is assigned only when an activity is attached during onCreate.
     */
    private lateinit var viewModel: VideoRecorderViewModel

    /**
     * After a successful purchase, settings are reloaded and both options are unchecked if the
     * user is still not premium. On failure they are unchecked at once, so a non-premium user
     * never keeps a premium option selected.
     */
    override fun handlePurchaseDialogResult(success: Boolean, dialogType: PurchaseBottomDialogFragment.PurchaseMode, item: PurchaseItem?, data: Bundle?) {
        if (!isAdded) {
            return
        }
        when (success) {
            true -> {
                showCenterText()
                SettingsManager.loadSettings(activity, true) {
                    resetActionBar()
                    if (SettingsManager.isPremium()) {
                        return@loadSettings Unit
                    }
                    // The settings callback may run after the fragment has been detached, so the
                    // views are touched only while it is still added.
                    if (!isAdded) {
                        return@loadSettings Unit
                    }
                    checkboxBlind.isChecked = false
                    checkboxHideVoters.isChecked = false
                    Unit
                }
            }
            false -> {
                checkboxBlind.isChecked = false
                checkboxHideVoters.isChecked = false
            }
        }
    }

    /**
     * Returns the frame at 500000 microseconds (half a second), or null if the source or the frame
     * cannot be read. Any exception is swallowed, and the retriever is released in every case.
     */
    private fun getVideoThumbnail(): Bitmap? {
        val mmr = MediaMetadataRetriever()
        var videoThumbnail: Bitmap? = null
        try {
            mmr.setDataSource(viewModel.recordingFile.absolutePath)
            videoThumbnail = mmr.getFrameAtTime(500000)
        } catch (e: Exception) {
        } finally {
            mmr.release()
        }
        return videoThumbnail
    }

    private fun setupViewModel() {
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(VideoRecorderViewModel::class.java)
            // The observer is tied to this fragment's lifecycle and ignores a null result. An
            // error shows its message. On success, SHARE shares finalVideoFile, and any other
            // non-null action opens the upload screen. The upload receives the blind flag and the
            // inverse of hide-voters, so an unchecked hide-voters box means public votes.
            viewModel.muxResult.observe(this, Observer<VideoRecorderViewModel.ProcessingResult?> { result ->

                resetActionBar()
                if (result == null) {
                    return@Observer
                }
                if (result.isError) {
                    ToastHelper.showToast(result.message, false)
                } else {
                    if (viewModel.shareAction != null) {
                        if (viewModel.shareAction == VideoRecorderViewModel.ShareAction.SHARE) {
                            ShareHelper.shareFile(activity, viewModel.finalVideoFile)
                        } else {
                            viewModel.openUploadScreen(
                                this,
                                checkboxBlind.isChecked,
                                !checkboxHideVoters.isChecked
                            )
                        }
                    }

                }
            })
        }
    }


    /**
     * Returns true only when a share action is set and the view model reports an active job. As a
     * side effect, an invalid selection clears shareAction. For example, JUST_UPLOAD with
     * isJobActive false returns false and leaves shareAction null.
     */
    fun isSelectionValid(): Boolean {
        var isValid = false
        if (viewModel.shareAction != null) {
            isValid = viewModel.isJobActive
        }

        if (!isValid) {
            viewModel.shareAction = null
        }
        return isValid
    }

    /**
     * Gates run in order: login, then the premium check for the selected options, then the
     * confirmation dialog. Any gate that fails stops the save.
     */
    private fun saveTrack() {
        if (!UserSession.isLoggedIn()) {
            NavigationHelper.startAuth(activity)
            return
        }

        if (checkboxBlind.isChecked || checkboxHideVoters.isChecked) {
            if (!SettingsManager.isPremium()) {
                // When both options are checked, the purchase sheet is opened for the blind-invite
                // section.
                PurchaseBottomDialogFragment.showForSection(
                    childFragmentManager,
                    if (checkboxBlind.isChecked) PurchaseSection.BLIND_INVITE else PurchaseSection.HIDE_VOTERS
                )
                return
            }
        }

        // Accepting an incoming invite skips the confirmation dialog and submits directly.
        if (!RecordingFlow.isIncomingInvite) {
            TrackDescrFragment.showSaveConfirmDialog(
                activity,
                checkboxBlind.isChecked,
                checkboxHideVoters.isChecked,
                false
            ) { submitRecording(false) }
        } else {
            submitRecording(false)
        }
    }

    private fun submitRecording(chooseOpponent: Boolean, share: Boolean = false) {

        showCenterText()

        // share takes precedence over chooseOpponent. saveTrack passes false for both, which
        // yields JUST_UPLOAD.
        viewModel.shareAction = when {
            share -> VideoRecorderViewModel.ShareAction.SHARE
            chooseOpponent -> VideoRecorderViewModel.ShareAction.CHOOSE_OPPONENT
            else -> VideoRecorderViewModel.ShareAction.JUST_UPLOAD
        }
        viewModel.startProcessingIfNeeded()
    }


    /**
     * Writes the name into the shared recording on every keystroke, so onViewCreated can restore
     * it when the view is rebuilt.
     */
    class TrackNameWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            VoiceRecordingStore.currentRecording.trackName = s?.toString().orEmpty()
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }

    class TrackDescriptionWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            VoiceRecordingStore.currentRecording.trackDescription = s?.toString().orEmpty()
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setupViewModel()
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_track_decr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.visibility = View.GONE
        containerRoot.setComposeShaderBackground(GradientBackgroundDrawable(radial = false))
        viewSecondaryBackground.setComposeShaderBackground(GradientBackgroundDrawable(false))
        tvAddPhoto.visibility = View.INVISIBLE
        ivAddPhoto.scaleType = ImageView.ScaleType.CENTER_CROP
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivAddPhoto.clipToOutline = true
        }
        tvPremiumBlind.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_crown_expert_session_earn, 0, 0, 0)
        tvPremiumVotesPublic.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_crown_expert_session_earn, 0, 0, 0)

        // If no frame can be extracted, the layout's own image stays in place.
        getVideoThumbnail()?.let {
            ivAddPhoto.setImageBitmap(it)
        }
        btnSave.setOnClickListener { saveTrack() }
        // The stored text is set before the watcher is attached, so restoring it does not trigger
        // a write back to the store.
        etName.setText(VoiceRecordingStore.currentRecording.trackName)
        etName.addTextChangedListener(TrackNameWatcher())

        etDescription.setText(VoiceRecordingStore.currentRecording.trackDescription)
        etDescription.addTextChangedListener(TrackDescriptionWatcher())

        // For an incoming invite the options container is hidden and the button reads as accepting
        // the invite.
        if (RecordingFlow.isIncomingInvite) {
            btnSave.setText(R.string.studio_save_action_accept_invite)
            containerOptions.visibility = View.GONE
        } else {
            btnSave.setText(R.string.studio_save_action_call_to_battle)
        }

        // Reacts only to a box being checked. A non-premium user gets the purchase sheet for that
        // box's section, and the box stays checked until handlePurchaseDialogResult clears it.
        val listener = CompoundButton.OnCheckedChangeListener { checkBox, isChecked ->
            if (!isChecked) return@OnCheckedChangeListener

            if (!SettingsManager.isPremium()) {
                PurchaseBottomDialogFragment.showForSection(
                    childFragmentManager,
                    if (checkBox.id == checkboxBlind.id) PurchaseSection.BLIND_INVITE else PurchaseSection.HIDE_VOTERS
                )
            }
        }
        checkboxBlind.setOnCheckedChangeListener(listener)
        checkboxHideVoters.setOnCheckedChangeListener(listener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
