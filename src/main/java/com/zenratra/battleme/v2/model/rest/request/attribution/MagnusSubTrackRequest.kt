/*
 * Request body that pairs a purchase Transaction with user and device identifiers; several
 * properties are written under JSON keys that differ from their names.
 */
package com.zenratra.battleme.v2.model.rest.request.attribution

import com.google.gson.annotations.SerializedName

/**
 * gpsAdid goes out under the key idfa, and androidId under idfv.
 */
class MagnusSubTrackRequest(
        @SerializedName("token") val magnusToken: String,
        @SerializedName("internalUID") val userId: String,
        val transaction: Transaction,
        @SerializedName("adjustUID") val adjustId: String?,
        @SerializedName("idfa") val gpsAdid: String?,
        @SerializedName("idfv") val androidId: String?
)
