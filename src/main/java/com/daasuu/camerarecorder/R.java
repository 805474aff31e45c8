package com.daasuu.camerarecorder;

public final class R {
}
