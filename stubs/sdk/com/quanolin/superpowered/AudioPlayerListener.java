// Stand-in for the callbacks of the native Superpowered audio engine (JNI, not served; see AudioEngine). They come on
// the engine's own threads; override the ones needed.
package com.quanolin.superpowered;

public class AudioPlayerListener {
    /** Every file the engine was set up for is loaded (or, set up for none, the engine is ready to record). */
    public void onPlayersPrepared() {
    }

    public void onError(int errorCode, String message) {
    }

    /** Player `which` (0 the beat, then the voices in the order added) played to its end. */
    public void onPlayerEnded(int which) {
    }

    public void onRecordJustStop() {
    }

    /** The recorded files are complete. */
    public void onRecordFinished() {
    }
}
