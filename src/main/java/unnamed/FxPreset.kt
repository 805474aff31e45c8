/*
 * Lists the voice effect presets with the string and drawable resources that present each one, and
 * whether each counts as a pitch effect. fromName turns a stored name back into a preset. A
 * resource value of 0 marks an entry with no such resource, as in DEFAULT and JUST_LOW_VOICE.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zenratra.battleme.R

/**
 * lastLevelTitle defaults to 0 and pitchEffect to true, so an entry is a pitch effect unless it
 * passes false.
 */
enum class FxPreset constructor(
    @StringRes val topLevelTitle: Int,
    @StringRes val topLevelDescription: Int,
    @DrawableRes val topLevelIllustration: Int,
    @StringRes val description: Int,
    @StringRes val lastLevelTitle: Int = 0,
    val pitchEffect: Boolean = true
) {
    /**
     * Every resource is 0 and the entry is not a pitch effect. fromName returns it for any
     * unmatched name.
     */
    DEFAULT(0, 0, 0, 0, 0, false),

    /**
     * Exactly four entries set pitchEffect to false: DEFAULT, LATENCY_FIX, REVERB and EQ.
     */
    LATENCY_FIX(
        topLevelTitle = R.string.fx_preset_latency_title_top_level,
        topLevelDescription = R.string.fx_preset_latency_description_top_level,
        topLevelIllustration = R.drawable.bg_effect_latency,
        description = R.string.fx_preset_latency_description_details,
        pitchEffect = false
    ),

    /**
     * One of only two entries, with EQ, that set lastLevelTitle.
     */
    AUTO_TUNE_SIMPLE(
        topLevelTitle = R.string.fx_preset_auto_tune_title_top_level,
        topLevelDescription = R.string.fx_preset_auto_tune_description_top_level,
        topLevelIllustration = R.drawable.bg_effect_auto_tune,
        description = R.string.fx_preset_auto_tune_description_details,
        lastLevelTitle = R.string.fx_preset_auto_tune_description_last_level
    ),

    HIGH_VOICE(
        topLevelTitle = R.string.fx_preset_high_voice_title_top_level,
        topLevelDescription = R.string.fx_preset_high_voice_description_top_level,
        topLevelIllustration = R.drawable.bg_effect_high_voice,
        description = R.string.fx_preset_high_voice_description_details
    ),

    LOW_VOICE(
        topLevelTitle = R.string.fx_preset_low_voice_title_top_level,
        topLevelDescription = R.string.fx_preset_low_voice_description_top_level,
        topLevelIllustration = R.drawable.bg_effect_low_voice,
        description = R.string.fx_preset_low_voice_description_details
    ),

    /**
     * All four resources are 0, yet pitchEffect keeps its default of true, unlike DEFAULT.
     */
    JUST_LOW_VOICE(0, 0, 0, 0),

    DUET(
        topLevelTitle = R.string.fx_preset_duet_title_top_level,
        topLevelDescription = R.string.fx_preset_duet_description_top_level,
        topLevelIllustration = R.drawable.bg_effect_duet,
        description = R.string.fx_preset_duet_description_details
    ),

    ALIEN(
        topLevelTitle = R.string.fx_preset_alien_title_top_level,
        topLevelDescription = R.string.fx_preset_alien_description_top_level,
        topLevelIllustration = R.drawable.bg_effect_alien,
        description = R.string.fx_preset_alien_description_details
    ),

    ROBOT(
        topLevelTitle = R.string.fx_preset_robot_title_top_level,
        topLevelDescription = R.string.fx_preset_robot_description_top_level,
        topLevelIllustration = R.drawable.bg_effect_robot,
        description = R.string.fx_preset_robot_description_details
    ),

    REVERB(
        topLevelTitle = R.string.fx_preset_reverb_title_top_level,
        topLevelDescription = R.string.fx_preset_reverb_description_top_level,
        topLevelIllustration = R.drawable.bg_effect_reverb,
        description = R.string.fx_preset_reverb_description_details,
        pitchEffect = false
    ),

    EQ(
        topLevelTitle = R.string.fx_preset_equalizer_title_top_level,
        topLevelDescription = R.string.fx_preset_equalizer_description_top_level,
        topLevelIllustration = R.drawable.bg_effect_equalizer,
        description = R.string.fx_preset_equalizer_description_details,
        lastLevelTitle = R.string.fx_preset_equalizer_description_last_level,
        pitchEffect = false
    );

    // Callers read the preset's title as titleRes.
    @get:StringRes
    val titleRes: Int
        get() = topLevelTitle

    companion object {
        /**
         * Matching is exact and case-sensitive on the constant name. "REVERB" gives REVERB, while
         * "reverb", null or any unknown name gives DEFAULT.
         */
        fun fromName(name: String?): FxPreset {
            return FxPreset.values().find { it.name == name } ?: DEFAULT
        }
    }

}
