package com.zenratra.battleme.v2.model.rest.request

import unnamed.JsonKey

/**
 * Fields isRoot, registrationId and oldRegisterId use the JsonKey names root, deviceId and
 * oldDeviceId.
 */
data class RegisterDeviceRequest(
        val deviceType: String,
        @field:JsonKey("root") val isRoot: Boolean,
        @field:JsonKey("deviceId") val registrationId: String?,
        @field:JsonKey("oldDeviceId") val oldRegisterId: String?,
        val serialNumber: String?,
        val androidId: String?,
        val androidSdk: Int,
        val advertisingId: String?,
        val adjustId: String?
)
