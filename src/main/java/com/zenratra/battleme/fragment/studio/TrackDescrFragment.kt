/*
 * Collects a track's name, description and cover picture, then saves or submits it in one of
 * several modes chosen by the fragment arguments: editing a local draft, editing an uploaded
 * track, sending a draft or outgoing invite, uploading a custom track, or finishing a fresh
 * recording. In the fresh-recording mode, state comes from the shared
 * VoiceRecordingStore.currentRecording. The text watchers and the crop result write into that
 * store, and the save paths read it back. The save button picks a branch, usually through
 * showSaveConfirmDialog, then either updates a draft, uploads track or invite edits, or goes
 * through saveWithAction. saveWithAction defers to the host's Callback2 before submitFinalTrack
 * builds a draft and hands it to BattleInviteCreator. The creator reports back through the
 * StateListener from createActionListener, which decides the closing dialog and navigation.
 */
package com.zenratra.battleme.fragment.studio

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.content.FileProvider
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R
import com.zenratra.battleme.section.hot.SendToHotDialogFragment
import com.zenratra.battleme.section.studio.model.FxVoiceParams
import com.zenratra.battleme.service.SaveToDeviceService
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.zenratra.battleme.v2.model.DraftItem
import com.zenratra.battleme.v2.model.ImageSection
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.LocalTrack
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.dialog.Button
import com.zenratra.battleme.v2.model.isOutgoing
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.profile.ProfileSection
import com.zenratra.battleme.v2.model.rest.request.InviteRequest
import com.zenratra.battleme.v2.model.rest.request.InviteType
import com.zenratra.battleme.v2.model.rest.request.TrackUpdateRequest
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.shop.PurchaseItem
import com.zenratra.battleme.v2.model.studio.EffectMeta
import com.zenratra.battleme.v2.model.studio.RecordingItem
import com.zenratra.battleme.v2.model.studio.UploadTrackMeta
import com.zenratra.battleme.v2.rest.WebApiManager
import com.zenratra.battleme.v2.ui.activity.section.MixingActivity
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.fragment_track_decr.*
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedFile
import unnamed.ApiCallback
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker3
import unnamed.BattleInviteCreator
import unnamed.RecordingType
import unnamed.BooleanResultCallback2
import unnamed.ButtonsCallback
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.DraftRepository
import unnamed.ErrorHandler2
import unnamed.GradientBackgroundDrawable
import unnamed.ImageLoader
import com.squareup.picasso.Picasso
import unnamed.InviteMode
import unnamed.ItemChoiceCallback
import unnamed.Logger
import unnamed.NavigationHelper
import unnamed.NotificationFlag
import unnamed.PermissionHelper
import unnamed.TrackUploadHelper
import unnamed.PurchaseSection
import unnamed.RecordingFlow
import unnamed.SaveKind
import unnamed.SettingsManager
import unnamed.StateListener
import unnamed.TextUtils2
import unnamed.ToastHelper
import unnamed.TooltipHelper
import unnamed.TrackHelper
import unnamed.UiUtils
import unnamed.UserSession
import unnamed.VoiceRecordingStore
import unnamed.setComposeShaderBackground
import unnamed.triggerRateUs

/**
 * BillingFragment supplies the purchase-result and permission-result hooks overridden below. Both
 * the checkbox listener and the save button open PurchaseBottomDialogFragment through
 * childFragmentManager, and its outcome comes back to handlePurchaseDialogResult.
 */
class TrackDescrFragment : BillingFragment() {
    /**
     * Handler() binds to the looper of the thread that first reads this property. Posting
     * setLoading through it defers the view changes until the current callback has returned.
     */
    private val mainHandler: Handler by lazy { Handler() }

    /**
     * Each mode flag and item below is read lazily from arguments. With no arguments, as from
     * newInstance, every flag is false and every item is null, which selects the fresh-recording
     * path.
     */
    private val isEditDraftMode: Boolean by lazy { arguments?.getBoolean("EXTRA_IS_FROM_EDIT_DRAFT_DETAILS", false) ?: false }
    private val editDraftItem: DraftItem? by lazy { arguments?.getParcelable<DraftItem>("EXTRA_EDIT_DRAFT_ITEM") }
    private val isCustomTrackUpload: Boolean by lazy { arguments?.getBoolean("EXTRA_IS_UPLOAD_CUSTOM_TRACK", false) ?: false }
    private val customTrackItem: LocalTrack? by lazy { arguments?.getParcelable<LocalTrack>("EXTRA_UPLOAD_CUSTOM_TRACK_ITEM") }
    /**
     * A non-null value switches the save button to uploadTrackEdits and enables canSave.
     */
    private val trackToEdit: Track? by lazy { arguments?.getParcelable<Track>("EXTRA_TRACK_TO_EDIT") }
    private val inviteToEdit: Invite? by lazy { arguments?.getParcelable<Invite>("EXTRA_INVITE_TO_EDIT") }
    /**
     * A draft given here is sent as a battle entry. hasInviteOrDraft treats it the same as an
     * invite to edit.
     */
    private val draftForBattle: DraftItem? by lazy { arguments?.getParcelable<DraftItem>("EXTRA_DRAFT_TO_USE_IN_BATTLE") }

    /**
     * Copied from the recording in onCreate and only passed on to trackMediaSave analytics.
     */
    private var pauseCount = 0

    /**
     * The feed returned by a successful accept, kept when sendFeedToHot offers it.
     */
    private var feed: Feed? = null

    /**
     * Set by createTempImageFile just before the camera starts, and read when request code 3
     * returns to build the URI handed to the cropper.
     */
    private var tempImagePath: String? = null

    /**
     * Set by saveWithAction or updateDraftAndSubmit. submitFinalTrack reads it to choose between a
     * draft save and an invite, and onRestoreState reads it to choose the follow-up dialog.
     */
    private var saveAction: SaveAction? = null

    /**
     * Computed only in updateRecordingDuration. A recordingStartMs of 0 yields 0.
     */
    private var recordingSeconds: Long = 0
    private var recordingStartMs: Long = 0

    /**
     * A positive value means an incoming invite is being accepted. It takes priority over
     * opponentId in the save click handler and in sendBattleInvite.
     */
    private var inviteId = 0
    /**
     * A positive value, or RecordingFlow.noOpponent, selects the call-to-battle branch. 0 means no
     * opponent.
     */
    private var opponentId = 0

    // Recorded Data
    private var hashTag: String? = null
    private var headsetUsed = false
    private var beatId = 0
    private var beatName: String? = null
    /**
     * Passed unchanged to drafts, analytics and BattleInviteCreator.setupDraft.
     */
    private var effectMask: Byte = 0
    /**
     * When true, submitFinalTrack also adds effect meta for voice index 1.
     */
    private var voice2Recorded = false
    private var isFeatTrack: Boolean = false

    /**
     * Built in onViewCreated and handed to every BattleInviteCreator as shareController, so invite
     * results arrive in onRestoreState.
     */
    private var actionListener: StateListener? = null

    /**
     * labelRes and iconRes feed only the picker in showSaveActionPicker. The value itself routes
     * submitFinalTrack and the post-send dialog.
     */
    enum class SaveAction(val labelRes: Int, val iconRes: Int) {
        DRAFT(R.string.studio_save_action_save_to_drafts, R.drawable.ic_studio_action_draft),
        CALL_TO_BATTLE(R.string.studio_save_action_call_to_battle, R.drawable.ic_studio_action_battle),
        ACCEPT_INVITE_BATTLE(R.string.studio_save_action_accept_invite, R.drawable.ic_studio_action_battle),
    }

    /**
     * Contract expected from the host activity. getVoiceEffects is asked for voice 0 and, if
     * recorded, voice 1. isSaving gates whether saveWithAction submits immediately.
     */
    interface Callback2 {
        fun getVoiceEffects(voiceNumber: Int, forMetaData: Boolean = false): List<FxVoiceParams>
        fun isSaving(): Boolean
        fun onSaveStarted()
        fun onSaveCancelled()
    }

    private var callback: Callback2? = null

    /*
     * Fragment Lifecycle
     */

    override fun onAttach(context: Context) {
        // The safe cast leaves callback null when the host does not implement Callback2. Effect
        // lists then come through as null, and saveWithAction never calls submitFinalTrack itself.
        super.onAttach(context)
        val callback1 = context as? Callback2
        callback = callback1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isCustomTrackUpload) {
            // Extra information
            val tournamentId = arguments?.getString("EXTRA_TOURNAMENT_ID")
        }

        // Only a fresh recording or an invite/draft flow reaches this block, because neither of
        // the two flags is set by newInviteInstance. Custom upload and draft editing keep the
        // defaults of 0, false and null.
        if (!isCustomTrackUpload && !isEditDraftMode) {
            // Extra information
            val contestUid = VoiceRecordingStore.currentRecording.contestUid
            inviteId = VoiceRecordingStore.currentRecording.inviteId
            opponentId = VoiceRecordingStore.currentRecording.opponentId
            isFeatTrack = VoiceRecordingStore.currentRecording.isFeat
            hashTag = VoiceRecordingStore.currentRecording.hashTag
            val isCallToBattle = VoiceRecordingStore.currentRecording.isCallToBattle

            // Recorded recording information
            headsetUsed = VoiceRecordingStore.currentRecording.isHeadsetUsed
            beatId = VoiceRecordingStore.currentRecording.beatId
            beatName = VoiceRecordingStore.currentRecording.beatName
            effectMask = VoiceRecordingStore.currentRecording.effectMask
            voice2Recorded = VoiceRecordingStore.currentRecording.isVoice2Recorded
            // Taken from the shared store as it was left by the recording screen, before this
            // fragment existed.
            pauseCount = VoiceRecordingStore.currentRecording.numberOfPausesWhileRecording
        }

        // Runs after the store block, so it overrides its values. An incoming invite supplies
        // inviteId, while an outgoing one keeps whatever the store gave. opponentId becomes
        // RecordingFlow.opponent's id, or 0 when there is none.
        if (hasInviteOrDraft()) {
            val invite = inviteToEdit
            if (invite != null && !invite.isOutgoing()) {
                inviteId = inviteToEdit?.inviteId ?: 0
            }
            opponentId = RecordingFlow.opponent?.userId ?: 0
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_track_decr, container, false)
    }

    /**
     * The activity's title is used except inside MixingActivity, which gets the description title
     * instead.
     */
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup toolbar
        (activity as? BaseSecondLevelActivity)?.let { activity ->
            toolbar.title = if (activity is MixingActivity) TextUtils2.getString2(R.string.title_descr) else activity.getScreenTitle()
        }
        setupToolbar()

        // Both layers get the same gradient drawable type. Only the first passes radial by name.
        containerRoot.setComposeShaderBackground(GradientBackgroundDrawable(radial = false))
        viewSecondaryBackground.setComposeShaderBackground(GradientBackgroundDrawable(false))

        // clipToOutline exists from API 21, so the picture is clipped to its background outline
        // there and left unclipped on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivAddPhoto.clipToOutline = true
        }

        // Puts the crown icon at the start edge of both paid-option labels, which flips for
        // right-to-left layouts.
        tvPremiumBlind.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_crown_expert_session_earn, 0, 0, 0)
        tvPremiumVotesPublic.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_crown_expert_session_earn, 0, 0, 0)

        // Set name
        etName.addTextChangedListener(TrackNameWatcher())

        // Set description
        etDescription.addTextChangedListener(TrackDescriptionWatcher())

        // Image
        ivAddPhoto.setOnClickListener {
            // Photo changes are ignored for video tracks, video invites and video drafts, matching
            // the placeholder shown below for video drafts.
            if (trackToEdit?.isVideo == true) {
                return@setOnClickListener
            }
            if (isAnyItemVideo()) {
                return@setOnClickListener
            }
            UiUtils.hideKeyboard(it)
            Logger.debug("avatar onClick")
            // The dialog's item order fixes the indices: 0 is the camera, 1 is the gallery.
            DialogHelper.showListDialog(activity, R.string.dialog_add_photo, arrayOf(TextUtils2.getString2(R.string.dialog_take_photo), TextUtils2.getString2(R.string.dialog_gallery)), object : ItemChoiceCallback<String> {
                override fun onItemSelected(index: Int, item: String) {
                    when (index) {
                        0 -> takePhoto()
                        1 -> pickGalleryImage()
                    }
                }
            })
        }

        // On first creation in track-edit or custom-upload mode, a picture left from an earlier
        // recording is cleared. This keeps it from being shown here or uploaded by
        // uploadTrackEdits. After recreation the path is kept, so a crop made before a rotation
        // survives.
        if (savedInstanceState == null && (hasTrackToEdit() || isCustomTrackUpload)) {
            VoiceRecordingStore.currentRecording.trackPicturePath = null
        }

        // A draft being edited shows its own stored picture. The other modes pick the first match
        // in this order: a freshly cropped picture, the edited track's image, then the invite or
        // draft image.
        if (isEditDraftMode) {
            editDraftItem?.picLocalPath?.let { path ->
                Picasso.with(activity).load(File(path)).fit().centerCrop().into(ivAddPhoto)
            }
        } else {
            when {
                // Track image
                VoiceRecordingStore.currentRecording.trackPicturePath?.isNotEmpty() == true -> Picasso.with(activity).load(File(VoiceRecordingStore.currentRecording.trackPicturePath)).fit().centerCrop().into(ivAddPhoto)
                hasTrackToEdit() -> ImageLoader.loadTrackImage(activity, ivAddPhoto, trackToEdit, ImageSection.RADIO, isCropped = true, expandOnLongPressing = false)
                hasInviteOrDraft() -> {
                    val invite = inviteToEdit
                    if (invite != null && invite.isOutgoing()) {
                        // An outgoing invite shows its uploaded track image. An incoming invite
                        // instead falls through to the draft branches, and with no draft nothing
                        // is loaded.
                        ImageLoader.loadTrackImage(activity, ivAddPhoto, inviteToEdit?.track, ImageSection.RADIO, isCropped = true, expandOnLongPressing = false)
                    } else if (draftForBattle?.isVideo == true) {
                        // GIF Placeholder
                        ivAddPhoto.setImageResource(R.drawable.ic_placeholder_battle_first)
                    } else {
                        // Draft picture path
                        draftForBattle?.picLocalPath?.let { path -> Picasso.with(activity).load(File(path)).fit().centerCrop().into(ivAddPhoto) }
                    }
                }
            }
        }

        // The paid-option check runs before any mode branch. With options visible, a paid box
        // ticked and no premium, the purchase sheet opens and nothing is saved. Blind takes
        // precedence over hide-voters as the purchase section.
        btnSave.setOnClickListener {
            val containerOptions = containerOptions
            if (containerOptions.visibility == View.VISIBLE && (checkboxBlind.isChecked || checkboxHideVoters.isChecked) && !SettingsManager.isPremium()) {
                val section = if (checkboxBlind.isChecked) PurchaseSection.BLIND_INVITE else PurchaseSection.HIDE_VOTERS
                PurchaseBottomDialogFragment.showForSection(childFragmentManager, section)
                return@setOnClickListener
            }

            when {
                // Branches are tested in this order and the first match wins. For example, a draft
                // edit never reaches the track-edit branch.
                isEditDraftMode -> {
                    setLoading(true)
                    // updateAndFinishDraft finishes the activity, so loading is not cleared here.
                    updateAndFinishDraft()
                }

                isCustomTrackUpload -> doNothing()

                hasTrackToEdit() -> {
                    // hasTrackToEdit has just confirmed trackToEdit is non-null. The elvis return
                    // only satisfies the type.
                    uploadTrackEdits(trackToEdit ?: return@setOnClickListener)
                }

                hasInviteOrDraft() -> {
                    val invite = inviteToEdit
                    if (invite != null && !invite.isOutgoing()) {
                        // The incoming-invite dialog shows the invite's own blind and public flags
                        // rather than the hidden checkboxes. The drafts button is offered only
                        // when no draft was passed in.
                        showSaveConfirmDialog(getActivity(), inviteToEdit?.isBlind == true, inviteToEdit?.isPublicResults == false, draftForBattle == null) { mixingOnly ->
                            if (mixingOnly) {
                                saveWithAction(SaveAction.DRAFT)
                            } else {
                                // The loading update is posted, while the draft update and submit
                                // start at once inside the dialog callback.
                                mainHandler.post { setLoading(true) }
                                updateDraftAndSubmit()
                            }
                        }
                    } else {
                        val outgoingInvite = inviteToEdit
                        // Here the summary reflects the checkboxes. The drafts button is hidden
                        // only when editing an outgoing invite.
                        showSaveConfirmDialog(getActivity(), checkboxBlind.isChecked, checkboxHideVoters.isChecked, outgoingInvite == null || !outgoingInvite.isOutgoing()) { mixingOnly ->
                            if (mixingOnly) {
                                saveWithAction(SaveAction.DRAFT)
                            } else {
                                val currentInvite = inviteToEdit
                                // An outgoing invite is changed in place through uploadTrackEdits
                                // and then updateInvite. A draft without an invite is sent as a
                                // new invite instead.
                                if (currentInvite != null && currentInvite.isOutgoing()) {
                                    updateInviteEdit(inviteToEdit)
                                } else {
                                    mainHandler.post { setLoading(true) }
                                    updateDraftAndSubmit()
                                }
                            }
                        }
                    }
                }

                inviteId > 0 -> {
                    // Flags come from the invite being edited or, failing that, the recording
                    // flow's invite. hideVoters is true only when such an invite exists and its
                    // results are not public.
                    val blindInvite = inviteToEdit ?: RecordingFlow.invite
                    val votersInvite = inviteToEdit ?: RecordingFlow.invite
                    showSaveConfirmDialog(getActivity(), blindInvite?.isBlind == true, votersInvite != null && !votersInvite.isPublicResults, true) { mixingOnly ->
                        if (mixingOnly) {
                            saveWithAction(SaveAction.DRAFT)
                        } else {
                            saveWithAction(SaveAction.ACCEPT_INVITE_BATTLE)
                        }
                    }
                }

                // A chosen opponent and a random opponent both lead to CALL_TO_BATTLE. Choosing
                // drafts in the dialog still goes through saveWithAction, with DRAFT.
                opponentId > 0 || RecordingFlow.noOpponent -> showSaveConfirmDialog(getActivity(), checkboxBlind.isChecked, checkboxHideVoters.isChecked, true) { mixingOnly ->
                    if (mixingOnly) {
                        saveWithAction(SaveAction.DRAFT)
                    } else {
                        saveWithAction(SaveAction.CALL_TO_BATTLE)
                    }
                }

                else -> showSaveActionPicker()
            }
        }

        // The label is "save" for draft edits and track edits. Otherwise it depends on inviteId:
        // for example, a custom upload with inviteId 0 shows the call-to-battle label.
        val saveButtonText: Int
        val isAcceptInvite = isEditDraftMode || hasTrackToEdit()
        if (!isAcceptInvite) {
            if (inviteId > 0) {
                saveButtonText = R.string.studio_save_action_accept_invite
            } else {
                saveButtonText = R.string.studio_save_action_call_to_battle
            }
        } else {
            saveButtonText = R.string.save
        }
        btnSave.setText(saveButtonText)

        // Set track name and desc
        if (savedInstanceState == null && isEditDraftMode) {
            // Every branch except the last requires savedInstanceState == null, so after
            // recreation control reaches the final else and refills the name from the store. Each
            // setText here fires the watchers. That copies the shown values into
            // VoiceRecordingStore.currentRecording, where updateAndFinishDraft and
            // updateDraftAndSubmit later read them.
            etName.setText(editDraftItem?.name)
            etDescription.setText(editDraftItem?.description)
        } else if (savedInstanceState == null && isCustomTrackUpload) {
            etName.setText(customTrackItem?.name)
            etDescription.setText(customTrackItem?.descr)
        } else if (savedInstanceState == null && hasTrackToEdit()) {
            etName.setText(trackToEdit?.name)
            etDescription.setText(trackToEdit?.comment)
        } else if (savedInstanceState == null && hasInviteOrDraft()) {
            // A passed draft's text wins over the invite's track text.
            if (hasDraft()) {
                etName.setText(draftForBattle?.name)
                etDescription.setText(draftForBattle?.description)
            } else {
                etName.setText(inviteToEdit?.track?.name)
                etDescription.setText(inviteToEdit?.track?.comment)
            }
            // A null invite leaves both boxes unchecked. These assignments run before the
            // checked-change listener is attached below, so restoring them cannot open the
            // purchase sheet.
            checkboxBlind.isChecked = inviteToEdit?.isBlind ?: false
            checkboxHideVoters.isChecked = !(inviteToEdit?.isPublicResults ?: true)
        } else {
            etName.setText(VoiceRecordingStore.currentRecording.trackName)
            // On a first visit with a hashtag, the description is prefilled with a blank first
            // line. For example, hashTag "summer" gives "\n#summer".
            if (savedInstanceState == null && hashTag != null && hashTag!!.isNotEmpty()) {
                etDescription.setText("\n#$hashTag")
            } else {
                etDescription.setText(VoiceRecordingStore.currentRecording.trackDescription)
            }
        }

        // The keyboard is hidden only once focus has left both text fields, not when it moves from
        // one to the other.
        val focusListener = View.OnFocusChangeListener { v, _ ->
            if (!etName.isFocused && !etDescription.isFocused) UiUtils.hideKeyboard(v)
        }
        etName.onFocusChangeListener = focusListener
        etDescription.onFocusChangeListener = focusListener

        // Created before any save can start, because sendBattleInvite reads it and onRestoreState
        // handles the results.
        actionListener = createActionListener()

        // Show options
        if (inviteId > 0 || hasTrackToEdit() || isCustomTrackUpload || isEditDraftMode || RecordingFlow.noOpponent) {
            // The paid options are hidden for accepting an invite, track edits, custom uploads,
            // draft edits and random opponents. Because the save button's premium check tests this
            // visibility, hidden boxes never block saving.
            containerOptions.visibility = View.GONE
        }

        ivInfoBlind.setOnClickListener { TooltipHelper(true).show(R.string.opponent_option_blind_description, ivInfoBlind) }
        ivInfoVotesPublic.setOnClickListener { TooltipHelper(true).show(R.string.battle_tooltip_open_votes, ivInfoVotesPublic) }

        // Ticking a paid option without premium opens the purchase sheet. The box stays ticked
        // until handlePurchaseDialogResult clears it on failure, or after a reload that still
        // shows no premium.
        val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && !SettingsManager.isPremium()) {
                val source = if (buttonView.id == checkboxBlind.id) PurchaseSection.BLIND_INVITE else PurchaseSection.HIDE_VOTERS
                PurchaseBottomDialogFragment.showForSection(childFragmentManager, source)
            }
        }
        checkboxBlind.setOnCheckedChangeListener(onCheckedChangeListener)
        checkboxHideVoters.setOnCheckedChangeListener(onCheckedChangeListener)
    }

    /**
     * Runs after the title is set, so the action bar picks up the toolbar with its title and an up
     * arrow.
     */
    fun setupToolbar() {
        (activity as? BaseSecondLevelActivity)?.let { secondLevelActivity ->
            secondLevelActivity.setSupportActionBar(toolbar)
            secondLevelActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onResume() {
        Logger.debug("onResume()")
        super.onResume()

        // Paired with the stop call in onPause under the same condition, so the active-time event
        // is tracked only for recording-based modes.
        if (!isEditDraftMode && !isCustomTrackUpload) {
            AnalyticsTracker3.trackActiveEvent("time.active.studio.descr", true)
        }
    }

    override fun onPause() {
        super.onPause()
        Logger.debug("onPause")

        if (!isEditDraftMode && !isCustomTrackUpload) {
            AnalyticsTracker3.trackActiveEvent("time.active.studio.descr", false)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Hides the recording-quality menu item while this screen is shown, if the menu has one.
        menu.findItem(R.id.action_recording_quality)?.isVisible = false
    }

    /**
     * Besides real activity results, showBattleInviteSent and sendFeedToHot call this directly
     * with code 10003 to navigate. 20003 only clears loading, and every other code goes to image
     * handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.debug("share onActivityResult requestCode = $requestCode resultCode = $resultCode")
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            10003 -> {
                // resultCode is ignored for 10003. Accepting an invite leads to the battles tab,
                // while sending one triggers the rate-us prompt and leads to the invites tab.
                val section = if (inviteId > 0) {
                    ProfileSection.BATTLES
                } else {
                    triggerRateUs(NotificationFlag.INVITE_OUTGOING)
                    ProfileSection.INVITES
                }

                NavigationHelper.openProfileTab(activity, section, fromPush = true)
            }

            // isAdded is checked here, although setLoading also checks it itself.
            20003 -> if (isAdded) {
                setLoading(false)
            }

            else -> handleActivityImage(requestCode, resultCode, data)
        }
    }

    /*
     * Billing and permission callbacks
     */

    override fun handlePurchaseDialogResult(success: Boolean, dialogType: PurchaseBottomDialogFragment.PurchaseMode, item: PurchaseItem?, rel: Bundle?) {
        // The purchase result can arrive after the fragment is detached, and everything below
        // touches views.
        if (!isAdded) return

        if (success) {
            showCenterText()
            // Настройки пользователя могли обновиться
            SettingsManager.loadSettings(activity, true) {
                resetActionBar()
                if (!SettingsManager.isPremium() && isAdded) {
                    checkboxBlind.isChecked = false
                    checkboxHideVoters.isChecked = false
                }
            }
        } else {
            // A failed or dismissed purchase unticks both paid options, whichever one opened the
            // sheet.
            checkboxBlind.isChecked = false
            checkboxHideVoters.isChecked = false
        }
    }

    override fun onPermissionResult(permission: String, isGranted: Boolean) {
        super.onPermissionResult(permission, isGranted)

        // Only a camera grant retries an action. A storage grant does not restart the gallery
        // pick.
        if (isGranted && TextUtils.equals(permission, Manifest.permission.CAMERA)) {
            takePhoto()
        }
    }

    /*
     * Private Methods
     */

    private fun openStudio() {
        // Opens the drafts stack. This is where draft saves, cancelled invites and a dismissed
        // save-to-device prompt end up.
        NavigationHelper.openDraftsStack(activity, true)
    }

    /**
     * An empty path counts as no picture, so uploadTrackEdits and canSave skip it.
     */
    private fun getPicturePathOrNull(): String? = VoiceRecordingStore.currentRecording.trackPicturePath?.takeIf { it.isNotEmpty() }

    /**
     * Returns null when nothing changed, "" when the new value was cleared, and the new value
     * otherwise. For example, ("a","a") gives null, ("",null) gives null, ("","old") gives "", and
     * ("new","old") gives "new".
     */
    private fun diffOrNull(str1: String?, str2: String?): String? {
        return if (str1.isNullOrEmpty() && str2.isNullOrEmpty() || str2 == str1) null else if (str1.isNullOrEmpty()) "" else str1
    }

    private fun hasTrackToEdit(): Boolean = trackToEdit != null

    private fun hasInviteOrDraft(): Boolean = inviteToEdit != null || draftForBattle != null

    private fun hasDraft(): Boolean = draftForBattle != null

    // Returns true if the edited track has changes to upload.
    fun canSave(): Boolean {
        // Always false outside track-edit mode. In that mode, a picked picture or any non-null
        // diffOrNull result for name or description counts as a change.
        return if (hasTrackToEdit()) {
            getPicturePathOrNull() != null || diffOrNull(etName.text.toString(), trackToEdit?.name) != null || diffOrNull(etDescription.text.toString(), trackToEdit?.comment) != null
        } else false
    }

    private fun getBattleType(): SaveKind = SaveKind.BATTLE

    /**
     * Maps the save kind and accept flag to an analytics event. Any kind not listed returns
     * without tracking. The name, description and picture flags reflect the shared recording at
     * the time of the call.
     */
    private fun trackSaveAnalytics(battleType: SaveKind, acceptResult: Boolean) {
        val action = when (battleType) {
            SaveKind.BATTLE -> if (acceptResult) AnalyticsEvent.BATTLE_ACCEPT else AnalyticsEvent.BATTLE_INVITE
            SaveKind.FEAT -> if (acceptResult) AnalyticsEvent.COLLAB_ACCEPT else AnalyticsEvent.COLLAB_INVITE
            SaveKind.TOURNAMENT -> AnalyticsEvent.TOURNAMENT
            SaveKind.TRACK -> AnalyticsEvent.SOLO
            SaveKind.DRAFT -> AnalyticsEvent.DRAFT
            else -> return
        }

        AnalyticsTracker3.trackMediaSave(false,
            action,
            beatId,
            VoiceRecordingStore.currentRecording.trackName?.isNotEmpty() == true,
            VoiceRecordingStore.currentRecording.trackDescription?.isNotEmpty() == true,
            VoiceRecordingStore.currentRecording.trackPicturePath?.isNotEmpty() == true,
            headsetUsed,
            effectMask,
            isFeatTrack,
            voice2Recorded,
            VoiceRecordingStore.currentRecording.trackDurationMs.toInt(),
            VoiceRecordingStore.currentRecording.mixingDurationMs.toInt(),
            pauseCount)
    }

    private fun saveWithAction(action: SaveAction) {
        // Any action other than DRAFT needs a login, except in draft-edit mode. Without a login
        // the auth screen opens and no state changes.
        if (action != SaveAction.DRAFT && !isEditDraftMode && !UserSession.isLoggedIn()) {
            NavigationHelper.startAuth(activity)
            return
        }
        setLoading(true)
        // saveAction must be set before the host is notified, because submitFinalTrack reads it
        // either right below or when called later from outside.
        saveAction = action
        VoiceRecordingStore.currentRecording.isSaved = true
        callback?.onSaveStarted()
        val callback1 = callback
        // Submission happens here only when the host reports that saving is under way after
        // onSaveStarted. submitFinalTrack is public, so a host can call it itself. A false result,
        // meaning the mix file is missing, turns loading back off.
        if (callback1?.isSaving() == true) {
            if (!submitFinalTrack()) {
                setLoading(false)
            }
        }
    }

    fun notifyCallbackCancelled() {
        // Public so the host can forward a cancellation to its own Callback2.
        callback?.onSaveCancelled()
    }

    /**
     * Builds up to two requests: a picture upload when a picture was picked, and a text update
     * carrying only changed fields. All are fired at once with one shared callback. For example, a
     * new picture plus a renamed title sends two requests, and onDone(true) follows only if both
     * succeed.
     */
    private fun uploadTrackEdits(track: Track, onDone: ((Boolean) -> Unit)? = null) {
        val actionsList = mutableListOf<(ApiCallback<Track>) -> Unit>()
        val picturePart = getPicturePathOrNull()?.let { picturePath ->
            TypedFile("multipart/form-data", File(picturePath))
        }
        picturePart?.let { file -> actionsList.add { api -> WebApiManager.getApi().updateTrackPicture(track.uid, file, api) } }
        val newNameDiff = diffOrNull(etName.text.toString(), track.name)
        val newDescriptionDiff = diffOrNull(etDescription.text.toString(), track.comment)
        if (newNameDiff != null || newDescriptionDiff != null) {
            actionsList.add { api -> WebApiManager.getApi().updateTrack(track.uid, TrackUpdateRequest(name = newNameDiff, comment = newDescriptionDiff), api) }
        }

        // With nothing changed, success is reported immediately without any network call.
        if (actionsList.isEmpty()) {
            if (hasTrackToEdit()) ToastHelper.showToast(R.string.track_saved_succesfully)
            onDone?.invoke(true)
            return
        }

        val callback = object : ApiCallback<Track>() {
            // unfinished counts requests that have ended in any way. awaitingResponse counts
            // successes still outstanding, so 0 at the end means every request succeeded.
            private val unfinished = AtomicInteger(actionsList.size)
            private val awaitingResponse = AtomicInteger(actionsList.size)

            override fun onError(responseBody: ErrorResponse?, error: RetrofitError?) {
                ErrorHandler2.handleError(responseBody)
            }

            override fun onSuccess2(responseBody: Track?, response: Response) {
                awaitingResponse.decrementAndGet()
                responseBody?.let { body ->
                    if (response.url.contains("img")) {
                        track.imgUrl = body.imgUrl
                        VoiceRecordingStore.currentRecording.trackPicturePath = null
                    } else {
                        track.name = body.name
                        track.comment = body.comment
                    }
                }
            }

            override fun onRequestFinished(isSuccess: Boolean) {
                // Only the last request to finish goes on to clear loading and report the result.
                val stillPending = unfinished.decrementAndGet() != 0
                if (stillPending) return

                setLoading(false)
                if (awaitingResponse.get() == 0) {
                    if (hasTrackToEdit()) ToastHelper.showToast(R.string.track_saved_succesfully)
                    onDone?.invoke(true)
                } else {
                    // For example, one success and one failure leave awaitingResponse at 1, so
                    // onDone(false) runs and no toast is shown.
                    onDone?.invoke(false)
                }

                // The OK result is set whichever way the requests went. It carries trackToEdit,
                // which in track-edit mode is the same object onSuccess2 updated in place.
                activity?.let {
                    val intent = Intent()
                    intent.putExtra("EXTRA_EDITED_TRACK", trackToEdit)
                    it.setResult(Activity.RESULT_OK, intent)
                }
            }
        }

        // Loading is switched on before dispatch and switched off by the last onRequestFinished.
        setLoading(true)
        actionsList.forEach { action -> action.invoke(callback) }
    }

    /**
     * Ensures the recording has a name, then either updates and saves the draft already attached
     * to the recording, or creates one through TrackHelper. The result is returned from the
     * recording's draft field, so callers get null if none was set.
     */
    private fun saveDraftFromRecording(): DraftItem? {
        if (VoiceRecordingStore.currentRecording.trackName.isNullOrEmpty()) {
            // An empty or missing name is replaced with buildDefaultTrackName, and the store keeps
            // that name.
            VoiceRecordingStore.currentRecording.trackName = buildDefaultTrackName()
        }

        val recordingItem: RecordingItem = VoiceRecordingStore.currentRecording
        if (VoiceRecordingStore.currentRecording.draft != null) {
            VoiceRecordingStore.currentRecording.draft?.apply {
                mediaLocalPath = VoiceRecordingStore.currentRecording.finalTrackPath
                picLocalPath = VoiceRecordingStore.currentRecording.trackPicturePath
                name = VoiceRecordingStore.currentRecording.trackName
                description = VoiceRecordingStore.currentRecording.trackDescription
                isHeadset = headsetUsed
                effectMask = this@TrackDescrFragment.effectMask
                lyrics = VoiceRecordingStore.currentRecording.lyrics
                DraftRepository.getInstance().saveDraft(this)
            }?.let { draft -> recordingItem.draft = draft }
            return VoiceRecordingStore.currentRecording.draft
        }

        recordingItem.draft = TrackHelper.createOrUpdateDraft(VoiceRecordingStore.currentRecording.finalTrackPath, VoiceRecordingStore.currentRecording.trackPicturePath, VoiceRecordingStore.currentRecording.trackName, headsetUsed, beatId, beatName, VoiceRecordingStore.currentRecording.trackDescription, effectMask, false, VoiceRecordingStore.currentRecording.lyrics)
        return VoiceRecordingStore.currentRecording.draft
    }

    /**
     * Copies the store's name and description, which the watchers filled from the text fields,
     * into the draft being edited, then saves it. The activity is finished even when editDraftItem
     * is null.
     */
    private fun updateAndFinishDraft() {
        editDraftItem?.apply {
            updatedAt = System.currentTimeMillis()
            name = VoiceRecordingStore.currentRecording.trackName
            description = VoiceRecordingStore.currentRecording.trackDescription

            VoiceRecordingStore.currentRecording.trackPicturePath?.let { picPath ->
                // Update only if it differs from the media path and is non-empty
                if (mediaLocalPath != picPath && picPath.isNotEmpty()) {
                    picLocalPath = picPath
                }
            }

            DraftRepository.getInstance().saveDraft(this)
        }
        activity?.finish()
    }

    /**
     * Applies the same name, description and picture rules to the battle draft and saves it. It
     * then picks accept or call from inviteId and sends the invite with empty track meta. When
     * draftForBattle is null the whole block is skipped.
     */
    private fun updateDraftAndSubmit() {
        draftForBattle?.apply {
            updatedAt = System.currentTimeMillis()
            name = VoiceRecordingStore.currentRecording.trackName
            description = VoiceRecordingStore.currentRecording.trackDescription

            VoiceRecordingStore.currentRecording.trackPicturePath?.let { picPath ->
                // Update only if it differs from the media path and is non-empty
                if (mediaLocalPath != picPath && picPath.isNotEmpty()) {
                    picLocalPath = picPath
                }
            }

            DraftRepository.getInstance().saveDraft(this)

            if (hasInviteOrDraft()) {
                saveAction = if (inviteId > 0) SaveAction.ACCEPT_INVITE_BATTLE else SaveAction.CALL_TO_BATTLE
                // Empty meta is passed because no mixing effects are read for an existing draft.
                sendBattleInvite(this, "")
            }
        }
    }

    private fun takePhoto() {
        openCamera()
    }

    private fun pickGalleryImage() {
        // When storage permission is not yet granted the method stops, and no retry follows the
        // grant. Request code 2 is what handleActivityImage matches for the gallery result.
        if (!PermissionHelper.requestStoragePermission(fragment = this)) return
        // Create intent to Open Image applications like Gallery, Google Photos
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Start the Intent
        try {
            startActivityForResult(galleryIntent, 2)
        } catch (e: ActivityNotFoundException) {
            ToastHelper.showToast(R.string.activity_not_found_pick_image)
        }
    }

    private fun openCamera() {
        // A missing camera permission is requested here. onPermissionResult calls takePhoto again
        // once it is granted.
        if (!PermissionHelper.requestCameraPermission(fragment = this)) return
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val activity = activity ?: return
        val packageManager = activity.packageManager ?: return

        // When no app can handle the capture intent, nothing happens and no message is shown.
        if (captureIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                // An IOException leaves photoFile null, which leads to the general error toast
                // below.
                photoFile = createTempImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }

            photoFile?.let { photo ->
                try {
                    // From API 24, file URIs cannot be shared with another app, so a FileProvider
                    // content URI is used there. Older versions get a plain file URI. The camera
                    // writes its full-size image to this location, and request code 3 marks the
                    // result.
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(BattleMeApplication.getAppContext(), "co.raptech.studios.battleme.android.fileprovider", photo)
                    } else {
                        Uri.fromFile(photo)
                    })
                    startActivityForResult(captureIntent, 3)
                } catch (e: Exception) {
                    ToastHelper.showToast(R.string.error_general)
                    Logger.error(e, "change avatar")
                }
            } ?: ToastHelper.showToast(R.string.error_general)
        }
    }

    /**
     * createTempFile adds a unique suffix in the app's external Pictures directory. The path is
     * kept in tempImagePath because the camera result intent does not carry it.
     */
    @Throws(IOException::class)
    private fun createTempImageFile(): File {
        val storageDir = BattleMeApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile("temp", ".jpg", storageDir)
        tempImagePath = image.getAbsolutePath()
        return image
    }

    /**
     * Does nothing once detached, since late network and dialog callbacks call it. While loading,
     * save, both text fields and the photo button are disabled, and the action bar shows the
     * center text.
     */
    private fun setLoading(loading: Boolean) {
        if (!isAdded) return
        if (loading) showCenterText() else resetActionBar()
        btnSave.isEnabled = !loading
        etName.isFocusableInTouchMode = !loading
        etName.isFocusable = !loading
        etDescription.isFocusableInTouchMode = !loading
        etDescription.isFocusable = !loading
        ivAddPhoto.isEnabled = !loading
    }

    private fun showBattleInviteSent() {
        // The message differs for a random opponent.
        val messageResId = if (RecordingFlow.noOpponent) R.string.dialog_battle_invite_sent_random else R.string.dialog_battle_invite_sent
        DialogHelper.showResAlertCancelable(activity, messageResId, android.R.string.ok, 0, 0, object : DialogCallback() {
            override fun onConfirmed(isConfirmed: Boolean) {
                // Confirming routes through onActivityResult with code 10003, which opens the
                // profile tab.
                onActivityResult(10003, Activity.RESULT_OK, null)
            }
        }, false)
    }

    /**
     * Takes the first five characters of a beat name longer than four characters, or the whole
     * name otherwise, then appends _HH-mm. For example, "Midnight" at 21:07 gives "Midni_21-07",
     * and a null beat name gives "_21-07".
     */
    private fun buildDefaultTrackName(): String {
        val currentTimeString = SimpleDateFormat("HH-mm", Locale.US).format(Date())
        var resultName = ""
        if (beatName?.length ?: 0 > 4) {
            resultName += beatName?.substring(0, 5)
        } else {
            resultName = beatName ?: ""
        }
        resultName += "_$currentTimeString"
        return resultName
    }

    /**
     * Cancelled or failed results are ignored. Camera and gallery results both go to the cropper,
     * and only the crop result is shown and stored.
     */
    private fun handleActivityImage(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            3 -> {
                // Taking photo
                tempImagePath?.let { tempImagePath ->
                    val tempFile = File(tempImagePath)
                    val tempUri = Uri.fromFile(tempFile)
                    cropPicture(tempUri, false)
                }
            }

            2 -> {
                // A gallery result without a data URI is dropped silently.
                val selectedImageUri = data?.data ?: return
                cropPicture(selectedImageUri, true)
            }

            UCrop.REQUEST_CROP -> {
                val resultUri = data?.let { UCrop.getOutput(it) } ?: return

                Picasso.with(activity).load(resultUri).fit().centerCrop().into(ivAddPhoto)
                // Storing the path is what makes uploadTrackEdits, the draft saves and analytics
                // use the new picture.
                VoiceRecordingStore.currentRecording.trackPicturePath = resultUri.path
            }
        }
    }

    /**
     * The cropped file goes to a new path from TrackUploadHelper. The lambda reopens the same
     * source: the gallery when pickPictureMode is true, otherwise the camera.
     */
    private fun cropPicture(sourceUri: Uri, pickPictureMode: Boolean) {
        activity?.let { activity1 ->
            ImageLoader.cropImage(activity1, this, sourceUri, TrackUploadHelper.createImageFilePath()) {
                if (pickPictureMode) pickGalleryImage() else takePhoto()
            }
        }
    }

    private fun showSaveActionPicker() {
        // Only DRAFT is offered, so index 0 is the only choice that maps. getOrNull ignores any
        // other index.
        val actions = mutableListOf(SaveAction.DRAFT)

        DialogHelper.showIconListDialog(
                getActivity(),
                0,
                actions.map { TextUtils2.getString2(it.labelRes) }.toTypedArray(),
                actions.map { it.iconRes }.toIntArray(),
                0,
                object : ItemChoiceCallback<String> {
                    override fun onItemSelected(index: Int, item: String) {
                        actions.getOrNull(index)?.let { action ->
                            saveWithAction(action)
                        }
                    }
                }
        )
    }

    /**
     * Returns false without side effects when the final mix file is missing, which makes
     * saveWithAction clear loading. Otherwise it saves a draft first, so both the draft and the
     * invite paths use it. A null saveAction still returns true but does nothing further.
     */
    fun submitFinalTrack(): Boolean {
        val trackFile = VoiceRecordingStore.currentRecording.finalTrackPath
        if (trackFile == null || !File(trackFile).exists()) {
            val error = Exception("Mixing file not found: $trackFile")
            Logger.logException(error)
            ToastHelper.showToast(R.string.track_upload_final_file_not_exists)
            return false
        }
        mainHandler.post { setLoading(true) }
        val saveItem = saveDraftFromRecording()

        // Build track meta
        val effectMetaList: MutableList<EffectMeta> = mutableListOf(
                EffectMeta(0, callback?.getVoiceEffects(0))
        )
        if (voice2Recorded) {
            effectMetaList.add(EffectMeta(1, callback?.getVoiceEffects(1)))
        }
        val meta: UploadTrackMeta = UploadTrackMeta(*effectMetaList.toTypedArray())
        val trackMeta: String = meta.toJson()

        when (saveAction) {
            SaveAction.DRAFT -> {
                Logger.info("save to draft")
                trackSaveAnalytics(SaveKind.DRAFT, false)
                // Loading is cleared inside confirmSaveToDevice, not by an invite result.
                confirmSaveToDevice(saveItem)
            }
            SaveAction.CALL_TO_BATTLE,
            SaveAction.ACCEPT_INVITE_BATTLE -> sendBattleInvite(saveItem, trackMeta)
            else -> Unit
        }
        return true
    }

    private fun sendBattleInvite(
            saveItem: DraftItem?,
            trackMeta: String) {
        // Accepting takes priority. inviteId is passed as retryCount and opponentId as userId, and
        // the result reaches onRestoreState through actionListener.
        if (inviteId > 0) {
            Logger.info("accept invite: $inviteId")
            trackSaveAnalytics(SaveKind.BATTLE, true)
            Logger.debug("inviteId = $inviteId opponentId = $opponentId")
            BattleInviteCreator(this).apply {
                shareController = actionListener
                retryCount = inviteId
                userId = opponentId

                // True only when the recording flow's invite has a video track.
                friendInvite = (RecordingFlow.invite?.track?.let { track ->
                    track.isVideo
                } ?: false)

                setupDraft(saveItem, RecordingType.RECORDED, InviteMode.STUDIO, effectMask, isFeatTrack, trackMeta)
            }
        } else {
            trackSaveAnalytics(SaveKind.BATTLE, false)
            // opponentId is refreshed from RecordingFlow.opponent when one is set. If no opponent,
            // random mode or positive id applies, no creator is built.
            if (opponentId > 0 || RecordingFlow.noOpponent || RecordingFlow.opponent != null) {
                RecordingFlow.opponent?.let {
                    opponentId = it.userId
                }

                Logger.info("call to battle opponentId: $opponentId")

                BattleInviteCreator(this).apply {
                    shareController = actionListener
                    userId = opponentId
                    friendInvite = RecordingFlow.video
                    // The blind box maps to inviteSent, and the hide-voters box is inverted into
                    // closeRequested.
                    inviteSent = checkboxBlind.isChecked
                    invitePending = RecordingFlow.noOpponent
                    closeRequested = !checkboxHideVoters.isChecked
                    opponents = RecordingFlow.judges
                    setupDraft(saveItem, RecordingType.RECORDED, InviteMode.STUDIO, effectMask, isFeatTrack, trackMeta)
                }
            }
        }
    }

    /**
     * Keeps the feed. With a feed, the hot dialog is offered first and navigation follows when it
     * closes. Without one, navigation happens at once. Both paths use code 10003 with
     * RESULT_CANCELED.
     */
    private fun sendFeedToHot(feed: Feed?) {
        if (!isAdded) return
        this.feed = feed
        if (feed != null) {
            SendToHotDialogFragment.show(childFragmentManager, feed, true, listener = object : SendToHotDialogFragment.OnDoneListener() {
                override fun onDone(isSent: Boolean, isCancelled: Boolean) {
                    super.onDone(isSent, isCancelled)
                    onActivityResult(10003, Activity.RESULT_CANCELED, null)
                }
            })
        } else {
            onActivityResult(10003, Activity.RESULT_CANCELED, null)
        }
    }

    /**
     * Runs only on success. Elapsed whole seconds since recordingStartMs are computed by integer
     * division: for example, start 10000 ms and now 75500 ms give 65.
     */
    private fun updateRecordingDuration(success: Boolean) {
        if (success) {
            recordingSeconds = if (recordingStartMs > 0L) (SystemClock.elapsedRealtime() - recordingStartMs) / 1000 else 0L
            val hasName = VoiceRecordingStore.currentRecording.trackName?.isNotEmpty() == true
            val hasDescription = VoiceRecordingStore.currentRecording.trackDescription?.isNotEmpty() == true
            val hasPicture = VoiceRecordingStore.currentRecording.trackPicturePath?.isNotEmpty() == true
            val battleType = getBattleType()
        }
    }

    /**
     * Stops silently when the invite, its track or the track uid is missing. Track edits are
     * uploaded first, and the invite is updated only if they all succeeded.
     */
    private fun updateInviteEdit(invite: Invite?) {
        val track = invite?.track ?: return
        val currentTrackUid = track.uid ?: return
        uploadTrackEdits(invite.track ?: return) { isUpdateSuccess ->
            if (isUpdateSuccess) {
                setLoading(true)
                val api = WebApiManager.getApi()
                val inviteUid = invite.uid
                // A random opponent sends InviteType.RANDOM. Otherwise the selected opponent's uid
                // is used, which may be null.
                val inviteType = if (RecordingFlow.noOpponent) InviteType.RANDOM else InviteType.USER
                val opponentUid = RecordingFlow.opponent?.uid
                val isBlind = checkboxBlind.isChecked
                val allowVoting = !checkboxHideVoters.isChecked
                // Judges without a uid are dropped. A null judge list stays null in the request.
                val judges = RecordingFlow.judges?.mapNotNull { user -> user.uid }
                val judgeIds = judges
                val request = InviteRequest(
                        currentTrackUid,
                        inviteType,
                        opponentUid,
                        isBlind = isBlind,
                        isPublicResults = allowVoting,
                        judgesUids = judgeIds
                )
                val callback = object : ApiCallback<Invite>() {
                    override fun onError(responseBody: ErrorResponse?, error: RetrofitError?) {
                        ErrorHandler2.handleError(responseBody)
                    }

                    override fun onSuccess2(responseBody: Invite?, response: Response) {}

                    override fun onRequestFinished(isSuccess: Boolean) {
                        setLoading(false)
                        // Loading is cleared in every case, but the sent dialog appears only on
                        // success.
                        if (isSuccess) showBattleInviteSent()
                    }
                }
                api.updateInvite(inviteUid, request, callback)
            }
        }
    }

    private fun doNothing() {
        // No action for custom track upload
    }

    /**
     * Offers saving the draft to the device unless there is no draft or the recording is a
     * karaoke-after-registration one. Otherwise it goes straight to the drafts stack.
     */
    private fun confirmSaveToDevice(draftItem: DraftItem?) {
        triggerRateUs(NotificationFlag.SAVE_TO_DRAFTS)
        setLoading(false)
        val shouldAskAboutSaving: Boolean = draftItem != null && !VoiceRecordingStore.currentRecording.isKaraokeAfterRegistration
        if (shouldAskAboutSaving) {
            DialogHelper.showBottomButtonsDialog(getActivity(), R.string.dialog_save_track_to_device_title, R.string.dialog_save_track_to_device_body, listOf(Button(TextUtils2.getString2(R.string.save), Button.Type.GOLD, isPremium = true)), object : ButtonsCallback<Button> {
                override fun onCancel() {
                    openStudio()
                }

                override fun onButtonClicked(index: Int, item: Button): Boolean {
                    // Button 0 without premium opens the purchase sheet instead of saving. This
                    // returns true, as does a missing storage permission, while a started save
                    // returns false.
                    if (index == 0 && !SettingsManager.isPremium() && isAdded) {
                        val manager = childFragmentManager
                        PurchaseBottomDialogFragment.showForSection(manager, PurchaseSection.SAVE_TO_DEVICE_MP3)
                        return true
                    }
                    if (PermissionHelper.requestStoragePermission(fragment = this@TrackDescrFragment)) {
                        // draftItem is non-null here because shouldAskAboutSaving required it.
                        SaveToDeviceService.saveDraft(draftItem!!, true)
                        return false
                    }
                    return true
                }
            })
            return
        } else {
            openStudio()
        }
    }

    private fun isAnyItemVideo(): Boolean {
        // A missing invite, track or draft counts as not video.
        val hasVideoInvite = inviteToEdit?.track?.isVideo ?: false
        val hasVideoDraft = draftForBattle?.isVideo ?: false
        return hasVideoInvite || hasVideoDraft
    }

    private fun createActionListener(): StateListener {
        return object : StateListener {
            override fun onFinish() {
                // onFinish only shows loading. The result arrives separately in onRestoreState.
                mainHandler.post { setLoading(true) }
            }

            /**
             * Handles the result of both accepting an invite and calling to battle.
             */
            override fun onRestoreState(success: Boolean, state: Bundle?) {
                // This returns before touching views once the fragment is detached. The loading
                // reset is posted to the main looper, since the caller's thread is not known from
                // this code.
                if (!isAdded) return
                mainHandler.post { setLoading(false) }

                if (!success) {
                    // A cancelled invite is treated as a draft save and leads to the drafts stack.
                    // Any other failure shows the error message from the result bundle, if a
                    // bundle came back.
                    if (state?.getBoolean("EXTRA_ACTION_CANCELLED", false) == true) {
                        saveAction = SaveAction.DRAFT
                        openStudio()
                    } else {
                        Logger.debug("onEndAction failure")
                        if (state != null) {
                            ToastHelper.showToastText(state.getString("EXTRA_ERROR_MESSAGE"), false)
                        }
                    }
                } else {
                    // After a successful send, the local draft's media file and its record are
                    // removed. A call to battle then shows the sent dialog, while an accept offers
                    // sending the feed to hot.
                    deleteDraftMedia()
                    updateRecordingDuration(true)

                    val feed: Feed? = state?.getParcelable("EXTRA_FEED")
                    if (saveAction == SaveAction.CALL_TO_BATTLE) {
                        showBattleInviteSent()
                    } else {
                        sendFeedToHot(feed)
                    }
                }
            }
        }
    }

    private fun deleteDraftMedia() {
        // A draft passed for the battle is removed in preference to the recording's own draft. In
        // either case the record is deleted only when its media path is non-empty.
        if (hasDraft()) {
            draftForBattle?.let { draft ->
                if (draft.mediaLocalPath?.isNotEmpty() == true) {
                    val fdelete = File(draft.mediaLocalPath)
                    Logger.info("deleted ${fdelete.delete()} ${fdelete.absolutePath}")
                    DraftRepository.getInstance().deleteDraft(draft)
                }
            }
        } else {
            VoiceRecordingStore.currentRecording.draft?.let { draft ->
                if (draft.mediaLocalPath?.isNotEmpty() == true) {
                    val fdelete = File(draft.mediaLocalPath)
                    Logger.info("deleted ${fdelete.delete()} ${fdelete.absolutePath}")
                    DraftRepository.getInstance().deleteDraft(draft)
                }
            }
        }
    }

    /**
     * Writes straight to the shared store after every change, including programmatic setText calls
     * in onViewCreated. The store therefore always holds the current field text.
     */
    private class TrackNameWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable?) {
            VoiceRecordingStore.currentRecording.trackName = s.toString()
        }
    }

    private class TrackDescriptionWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable?) {
            VoiceRecordingStore.currentRecording.trackDescription = s.toString()
        }
    }

    /**
     * Each factory sets a different argument set, and the lazy properties above turn it into a
     * mode. newInstance sets none, which means a fresh recording read from VoiceRecordingStore.
     */
    companion object {
        @JvmStatic
        fun newInstance(): TrackDescrFragment = TrackDescrFragment()

        /**
         * Returns BaseFragment, so callers see only the base type.
         */
        fun newEditDraftInstance(item: DraftItem): BaseFragment = TrackDescrFragment().apply {
            arguments = Bundle().apply {
                putParcelable("EXTRA_EDIT_DRAFT_ITEM", item)
                putBoolean("EXTRA_IS_FROM_EDIT_DRAFT_DETAILS", true)
            }
        }

        fun newInviteInstance(invite: Invite?, item: DraftItem?): BaseFragment = TrackDescrFragment().apply {
            arguments = Bundle().apply {
                putParcelable("EXTRA_INVITE_TO_EDIT", invite)
                putParcelable("EXTRA_DRAFT_TO_USE_IN_BATTLE", item)
            }
        }

        fun newTrackEditInstance(track: Track): BaseFragment = TrackDescrFragment().apply {
            arguments = Bundle().apply {
                putParcelable("EXTRA_TRACK_TO_EDIT", track)
            }
        }

        fun newCustomTrackInstance(customTrackFilePath: String, trackName: String?): BaseFragment {
            return TrackDescrFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("EXTRA_UPLOAD_CUSTOM_TRACK_ITEM", LocalTrack(customTrackFilePath, trackName))
                    putBoolean("EXTRA_IS_UPLOAD_CUSTOM_TRACK", true)
                }
            }
        }

        fun newCustomTrackInstanceWithTournament(customTrackFilePath: String, trackName: String?, tournamentId: String?): BaseFragment {
            // Adds the tournament id to the custom-upload bundle that newCustomTrackInstance
            // built.
            return newCustomTrackInstance(customTrackFilePath, trackName).apply {
                arguments?.putString("EXTRA_TOURNAMENT_ID", tournamentId)
            }
        }

        /**
         * Builds a summary with an accept or call line naming the opponent, a blind line (omitted
         * for incoming invites), a judges line and a visible-voters line. Visible voters shows
         * "no" when hideVoters is true. The judges line shows a count, such as 2 for two judges,
         * or the public label when there are none. The third button appears only when partOfBattle
         * is true. Callers treat mixingOnly as the drafts choice.
         */
        fun showSaveConfirmDialog(
            context: Context?,
            blind: Boolean,
            hideVoters: Boolean,
            partOfBattle: Boolean,
            onNext: (mixingOnly: Boolean) -> Unit
        ) {
            DialogHelper.showTextAlert(context,
                    TextUtils.concat(
                        TextUtils2.getHtmlFormatted(if (RecordingFlow.isIncomingInvite) R.string.invite_small_info_accept else R.string.invite_small_info_call, if (RecordingFlow.noOpponent) TextUtils2.getString2(R.string.opponent_random_title) else RecordingFlow.opponent?.displayName),
                        if (RecordingFlow.isIncomingInvite) "" else "\n - ${TextUtils2.getHtmlFormatted(R.string.invite_small_info_blind, TextUtils2.getString2(if (blind) R.string.yes_button else R.string.no_button))}",
                        "\n - ",
                        TextUtils2.getHtmlFormatted(R.string.invite_small_info_judges, RecordingFlow.judges?.takeIf { it.isNotEmpty() }?.let { TextUtils2.getStringFormatted(R.string.invite_small_info_judges_selected_template, it.size) } ?: TextUtils2.getString2(R.string.invite_small_info_judges_public)),
                        "\n - ",
                        TextUtils2.getHtmlFormatted(R.string.invite_small_info_voters_visible, TextUtils2.getString2(if (hideVoters) R.string.no_button else R.string.yes_button))
                    ),
                    if (RecordingFlow.isIncomingInvite) R.string.studio_save_action_accept_invite else R.string.studio_save_action_call_to_battle,
                    R.string.cancel,
                    if (partOfBattle) R.string.studio_save_action_save_to_drafts_short else 0,
                    BooleanResultCallback2 { mixingOnly: Boolean ->
                        onNext(mixingOnly)
                    })
        }
    }
}
