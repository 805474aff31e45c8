/*
 * Maps each sharing case to a fixed feature tag string and the string resource for its share text,
 * with an optional title resource. No entry here passes a title, so every shareTitleTemplateResId
 * is the default 0, and callers reading it need to treat 0 as no title.
 */
package com.zenratra.battleme.v2.model.share

import com.zenratra.battleme.R

/**
 * Text resources are not unique: VIDEO_FILE and INVITE_FRIENDS share one, both PLAYLIST entries
 * share one, and the REGISTERED audio and video invites share the general battle text. A resource
 * id therefore cannot identify an entry, while the feature strings are all distinct.
 */
enum class BranchFeature(val feature: String, val shareTextTemplateResId: Int, val shareTitleTemplateResId: Int = 0) {

    SOLO_VIDEO("Android_solo_video", R.string.share_solo_video),
    VIDEO_FILE("Android_video_file", R.string.share_invite_friends),

    BATTLE_VIDEO("Android_battle_video", R.string.share_battle_video),

    PHOTO("Android_photo", R.string.share_photo),

    INVITE_BATTLE_AUDIO_REGISTERED("Android_invite_battle_audio_registered", R.string.share_invite_battle_general),
    INVITE_BATTLE_AUDIO_SOCIAL("Android_invite_battle_audio_social", R.string.share_invite_battle_social),

    INVITE_BATTLE_VIDEO_REGISTERED("Android_invite_battle_video_registered", R.string.share_invite_battle_general),
    INVITE_BATTLE_VIDEO_SOCIAL("Android_invite_battle_video_social", R.string.share_invite_battle_social),

    INVITE_COLLAB_AUDIO_REGISTERED("Android_invite_collab_audio_registered", R.string.share_invite_collab_general),
    INVITE_COLLAB_AUDIO_SOCIAL("Android_invite_collab_audio_social", R.string.share_invite_collab_social),

    TOURNAMENT("Android_tournament", R.string.share_tournament),
    TOURNAMENT_TRACK("Android_tournament_track", R.string.share_tournament_track),
    TOP_USERS("Android_top_users", R.string.share_top_users),
    PROFILE_OWN("Android_profile_own", R.string.share_profile_own),
    PROFILE_OTHERS("Android_profile_others", R.string.share_profile_others),
    INVITE_FRIENDS("Android_invite_friends", R.string.share_invite_friends),
    CREW_OWN("Android_crew_own", R.string.share_crew_own),
    CREW_OTHERS("Android_crew_others", R.string.share_crew_others),
    BENJIS("Android_benjis", R.string.share_refill_benjis),
    PLAYLIST_OWN("Android_playlist_own", R.string.share_playlist),
    PLAYLIST_OTHERS("Android_playlist_others", R.string.share_playlist),
}
