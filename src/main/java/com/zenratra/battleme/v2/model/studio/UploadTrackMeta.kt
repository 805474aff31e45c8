/*
 * Snapshots device, app and audio configuration together with the given per-voice effect metadata,
 * and serializes the whole object with Gson. Every value is read once at construction, so toJson
 * reports the AudioConfig state at that moment.
 */
package com.zenratra.battleme.v2.model.studio

import android.os.Build
import unnamed.AudioConfig
import com.google.gson.Gson

class UploadTrackMeta(vararg voicesMeta: EffectMeta) {

    val androidApiLevel: Int = Build.VERSION.SDK_INT

    val manufacturer: String = Build.MANUFACTURER

    val model: String = Build.MODEL

    val appVersionName: String = "1.0.4"

    val preset: Int = AudioConfig.getSuperpoweredPresetId()

    val stereo: Boolean = AudioConfig.isStereoEnabled()

    val bitrate: Int = AudioConfig.getMixingBitrate()

    val superpowered: Boolean = AudioConfig.isUseForRecordingEnabled()

    /**
     * Passing no voices gives an empty list.
     */
    val voices: List<EffectMeta> = listOf(*voicesMeta)

    val sampleRate: Int

    val bufferSize: Int

    init {
        val params = AudioConfig.getRecordingParams()

        sampleRate = params.first
        bufferSize = params.second
    }

    fun toJson(): String {
        return Gson().toJson(this)
    }
}
