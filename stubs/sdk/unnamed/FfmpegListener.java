// Stand-in for FFmpegAndroid's ExecuteBinaryResponseHandler (com.writingminds:FFmpegAndroid, not served): follows one
// FfmpegRunner run. onProgress gets how far ffmpeg got, in milliseconds of media, at most once per interval;
// isCancelled() true stops the run.
package unnamed;

import android.os.SystemClock;

public abstract class FfmpegListener {
    private final long intervalMs;
    private long lastProgressAt = -1;

    public FfmpegListener(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public abstract void onProgress(int timeMs);

    public abstract boolean isCancelled();

    final void progress(int timeMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastProgressAt >= 0 && now - lastProgressAt < intervalMs) return;
        lastProgressAt = now;
        onProgress(timeMs);
    }
}
