/*
 * Wraps a native latency measurer from the "SuperpoweredLatency" library. Creating an instance
 * loads the library once per process and passes the sample rate, buffer size and signal count to
 * the native constructor. The public start, stop and toggle methods forward to private native
 * calls with a fixed false argument. Results are read through the native getters, and release
 * frees the native side.
 */
package com.quanolin.superpowered

import android.util.Log
import androidx.annotation.Keep

class SuperpoweredLatency(
    val numOfSignals: Int,
    val sampleRate: Long,
    val bufferSize: Long,
    val useAAudio: Boolean = false
) {

    @Keep
    external fun getSamplerate(): Int

    @Keep
    external fun getBuffersize(): Int

    @Keep
    private external fun getAAudio(): Boolean

    @Keep
    external fun getLatencyMs(): Int

    @Keep
    external fun getState(): Int

    @Keep
    external fun isRunning(): Boolean

    @Keep
    private external fun SuperpoweredLatency(sampleRate: Long, bufferSize: Long, numOfSignals: Int)

    @Keep
    private external fun startMeasurer(dummy: Boolean)

    @Keep
    private external fun toggleMeasurer(dummy: Boolean)

    @Keep
    private external fun stopMeasurer(dummy: Boolean)

    @Keep
    private external fun releaseNative()

    fun startLatencyTest() {
        this.startMeasurer(false)
    }

    fun stopLatencyTest() {
        this.stopMeasurer(false)
    }

    fun toggleLatencyTest() {
        this.toggleMeasurer(false)
    }

    fun release() {
        this.releaseNative()
    }

    companion object {
        /**
         * Lazy, so loading is tried once per process; the result is cached as a Boolean instead of
         * throwing.
         */
        private val isLibraryLoaded by lazy {
            try {
                System.loadLibrary("SuperpoweredLatency")
                true
            } catch (e: Exception) {
                false
            } catch (e: UnsatisfiedLinkError) {
                false
            }
        }
    }

    init {
        // If loading failed, the native constructor is skipped and only an error is logged.
        if (isLibraryLoaded) {
            SuperpoweredLatency(sampleRate, bufferSize, numOfSignals);
        } else {
            Log.e("SuperpoweredLatency", "Error loading native library")
        }
    }

}
