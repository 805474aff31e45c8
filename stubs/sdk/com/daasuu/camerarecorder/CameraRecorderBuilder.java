// Stand-in for CameraRecorder-android's CameraRecorderBuilder (com.daasuu.camerarecorder, JitPack, not served).
package com.daasuu.camerarecorder;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class CameraRecorderBuilder {
    private CameraRecordListener listener;
    private LensFacing lensFacing = LensFacing.FRONT;
    private int videoWidth = 720;
    private int videoHeight = 1280;

    public CameraRecorderBuilder(Activity activity, GLSurfaceView glSurfaceView) {
    }

    public CameraRecorderBuilder cameraRecordListener(CameraRecordListener cameraRecordListener) {
        listener = cameraRecordListener;
        return this;
    }

    public CameraRecorderBuilder lensFacing(LensFacing facing) {
        lensFacing = facing;
        return this;
    }

    /** The preview size of the stand-in camera: it has no preview. */
    public CameraRecorderBuilder cameraSize(int width, int height) {
        return this;
    }

    public CameraRecorderBuilder videoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        return this;
    }

    /** The stand-in camera has no orientation to follow. */
    public CameraRecorderBuilder setAutoRotate(boolean autoRotate) {
        return this;
    }

    public CameraRecorder build() {
        return new CameraRecorder(listener, lensFacing, videoWidth, videoHeight);
    }
}
