package com.zenratra.battleme.v2.model.rest.request.attribution

import unnamed.JsonKey

/**
 * The keys idfa and idfv are bound to gpsAdid and androidId by annotation, so renaming a property
 * leaves the sent field name unchanged.
 */
class MagnusSubTrackRequest(
        @JsonKey("token") val magnusToken: String,
        @JsonKey("internalUID") val userId: String,
        val transaction: Transaction,
        @JsonKey("adjustUID") val adjustId: String?,
        @JsonKey("idfa") val gpsAdid: String?,
        @JsonKey("idfv") val androidId: String?
)
