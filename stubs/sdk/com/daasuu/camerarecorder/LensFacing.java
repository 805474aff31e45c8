// Stand-in for CameraRecorder-android's LensFacing (com.daasuu.camerarecorder, JitPack, not served).
package com.daasuu.camerarecorder;

public enum LensFacing {
    FRONT,
    BACK
}
