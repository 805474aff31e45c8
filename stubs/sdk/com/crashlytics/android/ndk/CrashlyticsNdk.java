// Stand-in for Crashlytics NDK (com.crashlytics.sdk.android:crashlytics-ndk, Fabric repository, not served): native
// crash reporting, nothing to report here.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit<Void> {
}
