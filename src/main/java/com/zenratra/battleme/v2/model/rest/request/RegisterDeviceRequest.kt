package com.zenratra.battleme.v2.model.rest.request

import com.google.gson.annotations.SerializedName

/**
 * Fields isRoot, registrationId and oldRegisterId use the SerializedName names root, deviceId and
 * oldDeviceId.
 */
data class RegisterDeviceRequest(
        val deviceType: String,
        @field:SerializedName("root") val isRoot: Boolean,
        @field:SerializedName("deviceId") val registrationId: String?,
        @field:SerializedName("oldDeviceId") val oldRegisterId: String?,
        val serialNumber: String?,
        val androidId: String?,
        val androidSdk: Int,
        val advertisingId: String?,
        val adjustId: String?
)
