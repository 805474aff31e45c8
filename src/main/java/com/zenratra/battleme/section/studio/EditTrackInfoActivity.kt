/*
 * Hosts TrackDescrFragment and picks its mode from whichever intent extra the companion factories
 * set: draft, existing track, battle invite, or a newly recorded custom track. Back presses may
 * raise a discard dialog, when there is a custom track path or the fragment reports it can save.
 * The dialog callback sets discardConfirmed and deletes the custom recording if it lies inside the
 * app's own files directories. It then calls onBackPressed again, and on this second pass the
 * screen closes normally.
 */
package com.zenratra.battleme.section.studio

import android.content.Context
import android.content.Intent
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.studio.TrackDescrFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import com.zenratra.battleme.v2.model.DraftItem
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.Track
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.TextUtils2
import java.io.File

/**
 * A wrapper for {@link TrackDescrFragment}
 */
class EditTrackInfoActivity : BaseSecondLevelActivity() {

    private var finishOnBack = false
    /**
     * Set by the discard dialog so the re-entrant onBackPressed call skips the dialog.
     */
    private var discardConfirmed = false

    override fun getScreenTitle(): String {
        return TextUtils2.getString2(if (intent.extras?.containsKey("ARG_DRAFT") == true) R.string.activity_edit_draft else R.string.title_descr)
    }

    override val isBackEnabled: Boolean get() {
        return finishOnBack
    }

    override fun createContentFragment2(): BaseFragment {
        val bundle = intent
        // The first matching key wins. For example, an intent carrying both ARG_DRAFT and
        // ARG_TRACK_TO_EDIT opens as a draft edit.
        return when {
            bundle.extras?.containsKey("ARG_DRAFT") == true -> {
                val draftItem = intent.getParcelableExtra<DraftItem>("ARG_DRAFT")
                TrackDescrFragment.newEditDraftInstance(draftItem)
            }
            bundle.extras?.containsKey("ARG_TRACK_TO_EDIT") == true -> {
                val trackToEdit = intent.getParcelableExtra<Track>("ARG_TRACK_TO_EDIT")
                TrackDescrFragment.newTrackEditInstance(trackToEdit)
            }
            // createInviteIntent always writes both keys, even with null values, so its intents
            // reach this branch. Either parcelable passed on may be null.
            bundle.extras?.containsKey("ARG_INVITE_TO_EDIT") == true
                    || bundle.extras?.containsKey("ARG_DRAFT_TO_USE_IN_BATTLE") == true ->
                TrackDescrFragment.newInviteInstance(intent.getParcelableExtra("ARG_INVITE_TO_EDIT"), intent.getParcelableExtra("ARG_DRAFT_TO_USE_IN_BATTLE"))
            else -> TrackDescrFragment.newCustomTrackInstanceWithTournament(intent.getStringExtra("ARG_CUSTOM_TRACK_PATH"), intent.getStringExtra("ARG_CUSTOM_TRACK_DESCRIPTION"), intent.getStringExtra("EXTRA_TOURNAMENT_ID"))
        }
    }

    override fun onBackPressed() {
        if (!discardConfirmed) {
            // custom track created
            val pathToDelete = intent.getStringExtra("ARG_CUSTOM_TRACK_PATH")
            // A null or empty path means no custom recording is at stake, so the fragment's
            // canSave decides instead.
            if (pathToDelete?.isNotEmpty() != true) {

                // track saved
                val trackDescFrg = (findFragmentByClass(TrackDescrFragment::class.java) as? TrackDescrFragment)
                // A missing fragment, or one that cannot save, closes the screen with no dialog.
                if (trackDescFrg?.canSave() != true) {
                    super@EditTrackInfoActivity.onBackPressed()
                    return
                }
            }
            DialogHelper.showResAlertNegative(this, R.string.dialog_custom_track_cancel_body, R.string.action_discard_changed, R.string.cancel, object : DialogCallback() {
                override fun onResult(confirmed: Boolean) {
                    discardConfirmed = true
                    val path = intent.getStringExtra("ARG_CUSTOM_TRACK_PATH")
                    if (path != null) {
                        // Delete record on discarding
                        val externalFilesDir = BattleMeApplication.getAppContext().getExternalFilesDir(null)
                        val externalFilesDirPath = externalFilesDir?.absolutePath

                        val filesDir = BattleMeApplication.getAppContext().filesDir
                        val internalDirPath = filesDir?.absolutePath

                        // && binds tighter than ||, so each clause checks one app directory,
                        // ignoring case. A path such as <externalFilesDir>/take.wav is deleted,
                        // while a file elsewhere on the device is kept.
                        if (externalFilesDirPath != null && path.startsWith(externalFilesDirPath, true)
                                || internalDirPath != null && path.startsWith(internalDirPath, true)) {
                            File(path).delete()
                        }
                    }
                    // discardConfirmed is now true, so this call goes straight to the default back
                    // handling.
                    onBackPressed()
                }
            })
        } else {
            super@EditTrackInfoActivity.onBackPressed()
        }
    }

    companion object {

        fun createDraftIntent(context: Context, draft: DraftItem): Intent {
            return Intent(context, EditTrackInfoActivity::class.java).apply {
                putExtra("ARG_DRAFT", draft)
            }
        }

        fun createInviteIntent(context: Context, invite: Invite?, draftItem: DraftItem?): Intent {
            return Intent(context, EditTrackInfoActivity::class.java).apply {
                putExtra("ARG_INVITE_TO_EDIT", invite)
                putExtra("ARG_DRAFT_TO_USE_IN_BATTLE", draftItem)
            }
        }

        fun createTrackIntent(context: Context, track: Track): Intent {
            return Intent(context, EditTrackInfoActivity::class.java).apply {
                putExtra("ARG_TRACK_TO_EDIT", track)
            }
        }

        /**
         * This is the only factory that sets no ARG_DRAFT, track or invite key, so its intents
         * fall to the else branch of createContentFragment2. That branch reads the path, the
         * description and the tournament id.
         */
        fun createCustomTrackIntent(context: Context, customTrackPath: String, customTrackDescription: String?, tournamentId: String?): Intent {
            return Intent(context, EditTrackInfoActivity::class.java).apply {
                putExtra("ARG_CUSTOM_TRACK_PATH", customTrackPath)
                putExtra("ARG_CUSTOM_TRACK_DESCRIPTION", customTrackDescription)
                putExtra("EXTRA_TOURNAMENT_ID", tournamentId)
            }
        }
    }
}
