/*
 * Extensions on a nullable Track that build display text, falling back to defaults.
 */
@file:JvmName("TrackKt")

package com.zenratra.battleme.v2.model

import com.zenratra.battleme.R

import unnamed.TextUtils2

fun Track?.getTrackNameSafe(defaultValue: String? = TextUtils2.getString(R.string.track_empty_title)): String? = when {
    // A null track or an empty name both give the default.
    this != null && ! name.isNullOrEmpty() -> name
    else -> defaultValue
}

fun Track?.getTrackCaptionWithUser(defaultValue: String?): String =
        "${this?.user?.displayName ?: "Unknown"} - ${getTrackNameSafe(defaultValue)}"
