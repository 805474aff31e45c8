/*
 * Defines dialog prompts, each pairing a string key with a title resource and button text
 * resources. The defaults give an OK positive button, 0 (not a valid resource id) for the neutral
 * and negative buttons, and a cancellable dialog, so most entries only set key and title.
 */
package unnamed

import androidx.annotation.StringRes
import com.zenratra.battleme.R

/**
 * Every key is distinct, and all keys but the one for MIXING_TRY_SHIFT are the constant's name in
 * lower case.
 */
enum class DialogPrompt(
        val key: String,
        @StringRes val titleRes: Int,
        @StringRes val positiveRes: Int = android.R.string.ok,
        @StringRes val neutralRes: Int = 0,
        @StringRes val negativeRes: Int = 0,
        val cancellable: Boolean = true,
) {

    DRAFTS_TOURNAMENT_SELECT_OR_RECORD(
            key = "drafts_tournament_select_or_record",
            titleRes = R.string.drafts_record_or_choose_track_for_tournament,
    ),
    STUDIO_TOURNAMENT_RECORD(
            key = "studio_tournament_record",
            titleRes = R.string.studio_record_track_for_tournament,
    ),
    DRAFTS_CALL_BATTLE_SELECT_OR_RECORD_RESPOND(
            key = "drafts_call_battle_select_or_record_respond",
            titleRes = R.string.drafts_record_or_choose_track_for_battle_respond,
    ),
    DRAFTS_CALL_FEAT_SELECT_OR_RECORD_RESPOND(
            key = "drafts_call_feat_select_or_record_respond",
            titleRes = R.string.drafts_record_or_choose_track_for_feat_respond,
    ),
    DRAFTS_CALL_BATTLE_SELECT_OR_RECORD_NEW_CALL(
            key = "drafts_call_battle_select_or_record_new_call",
            titleRes = R.string.drafts_record_or_choose_track_for_battle_new_call,
    ),
    STUDIO_CALL_BATTLE_RECORD_RESPOND(
            key = "studio_call_battle_record_respond",
            titleRes = R.string.studio_record_track_for_battle_respond,
    ),
    STUDIO_CALL_FEAT_RECORD_RESPOND(
            key = "studio_call_feat_record_respond",
            titleRes = R.string.studio_record_track_for_feat_respond,
    ),
    STUDIO_CALL_BATTLE_RECORD_NEW_CALL(
            key = "studio_call_battle_record_new_call",
            titleRes = R.string.studio_record_track_for_battle_new_call,
    ),
    STUDIO_CALL_BATTLE_SELECT_OR_RECORD(
            key = "studio_call_battle_select_or_record",
            titleRes = R.string.studio_record_or_choose_track_for_battle,
    ),
    STUDIO_WARN_HEADPHONES(
            key = "studio_warn_headphones",
            titleRes = R.string.use_headset,
    ),
    /**
     * The only entry that cannot be cancelled; it offers yes and no buttons.
     */
    MIXING_RECORDING_SURVEY(
            key = "mixing_recording_survey",
            titleRes = R.string.dialog_mixing_recording_survey,
            positiveRes = R.string.yes_button,
            negativeRes = R.string.no_button,
            cancellable = false,
    ),
    MIXING_NEW_STUDIO_PROMPT(
            key = "mixing_new_studio_prompt",
            titleRes = R.string.dialog_mixing_try_superpowered,
    ),
    /**
     * The key is "mixing_shift", not the lower-cased constant name, so any lookup by key must use
     * that exact string.
     */
    MIXING_TRY_SHIFT(
            key = "mixing_shift",
            titleRes = R.string.dialog_mixing_try_shift,
    ),
    MIXING_RECORD_WHOLE_VOICE_2(
            key = "mixing_record_whole_voice_2",
            titleRes = R.string.dialog_mixing_whole_voice_2,
    ),
    VIDEO_PLAYBACK_EXTERNAL_PLAYER_WARNING(
            key = "video_playback_external_player_warning",
            titleRes = R.string.warn_video_external_player,
    ),
    PURCHASES_MAY_BE_SYNCED_IN_SETTINGS_WARNING(
            key = "purchases_may_be_synced_in_settings_warning",
            titleRes = R.string.purchases_may_synced_in_settings,
    ),
    /**
     * neutralRes = 0 restates the default, so this dialog shows only a yes button and a cancel
     * button.
     */
    STUDIO_EFFECT_NOT_APPLIED(
            key = "studio_effect_not_applied",
            titleRes = R.string.studio_effect_not_applied_back_warn,
            positiveRes = R.string.yes_button,
            neutralRes = 0,
            negativeRes = R.string.cancel,
    ),
    STUDIO_EFFECT_REMOVE_WARN(
            key = "studio_effect_remove_warn",
            titleRes = R.string.studio_effect_remove_both_warn,
            positiveRes = R.string.remove,
            neutralRes = 0,
            negativeRes = R.string.cancel,
    ),
    /**
     * positiveRes and neutralRes restate the defaults, so this entry differs from them only by
     * adding a cancel button.
     */
    UPLOAD_CUSTOM_TRACK_COPYRIGHT_WARN(
            key = "upload_custom_track_copyright_warn",
            titleRes = R.string.upload_custom_track_copyrights_warn,
            positiveRes = android.R.string.ok,
            neutralRes = 0,
            negativeRes = R.string.cancel,
    ),
}
