/*
 * Thin Java front end to a native offline processor; the class has no fields and keeps all state
 * on the native side. The static block loads the native library, and the constructor runs a native
 * setup routine. addEffect forwards effect settings to native code, and convertWithEffect passes
 * the input and output file paths and returns the native boolean result.
 */
package com.quanolin.superpowered;

import java.io.File;

public class SuperpoweredOfflineProcessor {
    private native void SuperpoweredOfflineProcessor();

    private native boolean applyEffectNative(String inputPath, String outputPath);

    public native void release();

    static {
        // The library loads once, when the class initialises, so the native methods resolve before
        // any constructor runs.
        System.loadLibrary("SuperpoweredOfflineProcessor");
    }

    public SuperpoweredOfflineProcessor() {
        // A private native method that shares the class name, not a recursive constructor call.
        SuperpoweredOfflineProcessor();
    }

    public void addEffect(int effect, boolean enabled, double start, double length, float[] data, float... parameter) {
        // The varargs must come last in the Java signature, so data comes before it here; the
        // native method takes them in the opposite order.
        addEffectNative(effect, enabled, start, length, parameter, data);
    }

    public boolean convertWithEffect(File inputFile, File outputFile) {
        // Absolute paths keep the native side from depending on the process working directory.
        return applyEffectNative(inputFile.getAbsolutePath(), outputFile.getAbsolutePath());
    }

    private native void addEffectNative(int effect, boolean enabled, double start, double length, float[] parameter, float[] data);
}
