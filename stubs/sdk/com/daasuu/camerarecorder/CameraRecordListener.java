// Stand-in for CameraRecorder-android's CameraRecordListener (com.daasuu.camerarecorder, JitPack, not served).
package com.daasuu.camerarecorder;

public interface CameraRecordListener {
    void onGetFlashSupport(boolean flashSupport);

    void onRecordComplete();

    void onRecordStart();

    void onError(Exception exception);

    void onCameraThreadFinish();
}
