// Stand-in for CameraRecorder-android's CameraRecorder (com.daasuu.camerarecorder, JitPack, not served), a camera
// device: the "camera" opens at once (no flash) and a take is recorded as a dark picture with a silent sound track, as
// long as the take lasted, written by Debian's ffmpeg binary. Callbacks come on the main thread.
package com.daasuu.camerarecorder;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

public class CameraRecorder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CameraRecordListener listener;
    private final int videoWidth;
    private final int videoHeight;
    private String filePath;
    private long startTime;

    /**
     * The lens facing is ignored here, whereas the library uses it to open the front or back
     * camera.
     */
    CameraRecorder(final CameraRecordListener listener, LensFacing lensFacing, int videoWidth, int videoHeight) {
        this.listener = listener;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetFlashSupport(false);
            }
        });
    }

    public synchronized boolean isRecording() {
        return filePath != null;
    }

    public synchronized void start(String path) {
        if (filePath != null) return;
        filePath = path;
        startTime = SystemClock.elapsedRealtime();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRecordStart();
            }
        });
    }

    public synchronized void stop() {
        if (filePath == null) return;
        final String path = filePath;
        // A take that lasts under 0.1 s, such as an immediate stop, is still written as 0.100 s of
        // video.
        final double seconds = Math.max(0.1, (SystemClock.elapsedRealtime() - startTime) / 1000.0);
        filePath = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                            "-f", "lavfi", "-i", String.format(Locale.US, "color=c=black:s=%dx%d:r=30", videoWidth, videoHeight),
                            "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono",
                            "-t", String.format(Locale.US, "%.3f", seconds), "-c:v", "mpeg4", "-c:a", "aac", "-shortest", path)
                            .redirectErrorStream(true).start();
                    byte[] log = new byte[8192];
                    while (ffmpeg.getInputStream().read(log) != -1) {
                        // drained so ffmpeg never blocks on a full pipe
                    }
                    if (ffmpeg.waitFor() != 0) throw new IllegalStateException("ffmpeg could not write " + path);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRecordComplete();
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    public void release() {
        stop();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCameraThreadFinish();
            }
        });
    }

    /** The stand-in camera has no focus to move. */
    public void changeManualFocusPoint(float eventX, float eventY, int viewWidth, int viewHeight) {
    }

    private void post(Runnable callback) {
        if (listener != null) mainHandler.post(callback);
    }
}
