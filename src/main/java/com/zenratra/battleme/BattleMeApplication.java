/*
 * Process-wide startup and shared services. onCreate stores the application in a static field and
 * routes logging to Crashlytics through a logger tree. It then starts analytics, Flurry and the
 * ffmpeg binary load, creates the cache and data directories and installs a Picasso singleton.
 * Next it compares the stored version code with the current one and applies audio-setting
 * migrations, before AppInfo2 init, daily session tracking and ad context attach. The billing
 * component is built lazily by create(); once its setup reports success, it refreshes SKU details
 * through that same component.
 */
package com.zenratra.battleme;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.vk.sdk.VKSdk;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import unnamed.AdManager;
import unnamed.AnalyticsFacade;
import unnamed.AnalyticsTracker;
import unnamed.AnalyticsTracker2;
import unnamed.AppForegroundTracker;
import unnamed.AppInfo2;
import unnamed.AppPrefs;
import unnamed.AudioConfig;
import unnamed.BillingClient;
import unnamed.BillingManager;
import unnamed.FfmpegLoadHandler;
import unnamed.FfmpegRunner;
import unnamed.LocaleUtils;
import unnamed.Logger;
import unnamed.PermissionHandler;
import unnamed.PlaybackManager;
import unnamed.ResponseResult;
import unnamed.SkuDetailsManager;

public class BattleMeApplication extends MultiDexApplication implements AppForegroundTracker.ForegroundListener, PermissionHandler.Factory {

    /**
     * Set in onCreate, so getAppContext and getInstance return null if called before the
     * application has been created.
     */
    public static Application instance;
    /**
     * Filled lazily by create(); getAppComponent reads the field directly and returns null if
     * create() has not run yet.
     */
    public PermissionHandler appComponent;

    public static PermissionHandler getAppComponent(BattleMeApplication app) {
        return app.appComponent;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * Returns the flag as stored before this call, false if it was never written. It writes
     * currentValue only when that is non-null and differs, so null just reads. Example: stored
     * false, currentValue true returns false and stores true.
     */
    public static boolean updateAudioStudioChangedFlag(Boolean currentValue) {
        boolean result = AppPrefs.getInstance().getBoolean("SP_KEY_AUDIO_NEW_STUDIO_CHANGED_AFTER_UPGRADE", false);
        if (currentValue != null && currentValue != result) {
            AppPrefs.getInstance().putBoolean("SP_KEY_AUDIO_NEW_STUDIO_CHANGED_AFTER_UPGRADE", currentValue);
        }
        return result;
    }

    @Override
    public PermissionHandler create() {
        // Only the first call builds and initializes the billing manager; every later call returns
        // that same object.
        if (this.appComponent == null) {
            this.appComponent = new BillingManager();
            this.appComponent.initialize(this, new BillingClient.OnSetupFinishedListener() {
                @Override
                public void onSetupFinished(ResponseResult result) {
                    // A null or unsuccessful setup result skips the SKU refresh, and nothing
                    // retries it here.
                    if(result != null && result.isSuccess()) {
                        SkuDetailsManager.INSTANCE.refreshSkuDetails(BattleMeApplication.getAppComponent(BattleMeApplication.this));
                    }
                }
            });
        }
        return this.appComponent;
    }

    public final void prepareEarly() {

    }

    public final void checkVersionCode() {
        // -1 means no version code has been saved yet, which migrateFromVersion treats as a fresh
        // install.
        int currentVersionCode = AppPrefs.getInstance().getInt("SP_KEY_CURRENT_APP_VERSION_CODE", -1);
        int newVersionCode = 20000018;
        if (currentVersionCode != newVersionCode) {
            Logger.info("Version code changed: %d to %d", currentVersionCode, newVersionCode);
            migrateFromVersion(currentVersionCode, newVersionCode);
            // Saved only after the migration has run, so the migration runs once for each change
            // of version code.
            AppPrefs.getInstance().putInt("SP_KEY_CURRENT_APP_VERSION_CODE", newVersionCode);
        }
    }

    /**
     * Threshold steps are cumulative: every block whose bound is at or above the old real version
     * code runs. Example: a real code of 150 runs both the 152 and the 195 step; 190 runs only the
     * 195 step.
     */
    public final void migrateFromVersion(int currentVersionCode, int newVersionCode) {
        // No stored version code: fresh install
        if (currentVersionCode == -1) {
            AudioConfig.setUseOptimalAudioParams(true);
            // Recording settings are switched, and the changed flag raised, only when recording
            // use is not already enabled.
            if (!AudioConfig.isUseForRecordingEnabled()) {
                AppPrefs.getInstance().putBoolean("SP_KEY_AUDIO_NEW_STUDIO_CHANGED_AFTER_UPGRADE", true);
                AudioConfig.setSuperpoweredUseForRecording(true);
                AudioConfig.setSuperpoweredBufferSizeFactor(1);
            }
        }

        int realVersionCode = AppInfo2.parseBuildCode(currentVersionCode);
        Logger.info("Version code changed: real version code %d", realVersionCode);

        if (realVersionCode <= 152) {
            AudioConfig.setSuperpoweredNumBuffersIo(2);
        }

        if (realVersionCode <= 195) {
            AudioConfig.setSuperpoweredStereo(false);
        }
    }

    public final void setupPicasso(long cacheSize) {
        try {
            final Picasso.Builder builder = new Picasso.Builder(this);
            builder.downloader(new OkHttpDownloader(this, cacheSize));
            // Each failed image load is reported as an exception carrying the error message and
            // the URI; URIs containing _radio_icon get a second, separately tagged report.
            builder.listener(new Picasso.Listener() {

                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                    String uriString = uri != null ? uri.toString() : "null";
                    Logger.logException(new Exception((exception != null ? exception.getMessage() : "null") + ": Picasso load error uri=" + uriString));
                    if (uriString.contains("_radio_icon")) Logger.logException(new Exception("_RADIO_ICON: Picasso load error uri=" + uriString));
                }

            });
            Picasso.setSingletonInstance(builder.build());
        } catch (Exception e) {
            Logger.logFailure(e, "exception while setting up Picasso singleton");
        }
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate().
        prepareEarly();
        super.onCreate();
        // Assigned right after super.onCreate so the static accessors work for everything
        // initialized below.
        instance = this;
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        // Planted after Fabric.with so the tree's Crashlytics calls reach an initialized kit.
        Logger.plant(new CrashlyticsTree());

        registerActivityLifecycleCallbacks(new AppForegroundTracker(this));

        AnalyticsFacade.INSTANCE.initialize(this);
        AnalyticsTracker2.INSTANCE.initAnalytics(this);
        new FlurryAgent.Builder().withListener(new FlurryAgentListener() {
            @Override
            public void onSessionStarted() {}
        }).build(this, "YOUR_FLURRY_API_KEY");

        // The load is skipped when the binary is already loaded; failures are only logged and
        // never stop startup.
        if (!FfmpegRunner.isLoaded(this)) {
            try {
                FfmpegRunner.getInstance(this).loadBinary(new FfmpegLoadHandler() {
                    @Override
                    public void onFailure() {
                        super.onFailure();
                        Logger.logException(new Exception("load ffmpeg failed"));
                    }

                    @Override
                    public void onSuccess(String lib) {
                        super.onSuccess(lib);
                        Logger.info("load ffmpeg success: %s", lib != null ? lib : "");
                    }
                });
            } catch (Exception e) {
                Logger.logFailure(e, "exception load ffmpeg");
            }
        }

        // Prepare directories
        File cacheDir = new File(getCacheDir(), "trackCache");
        // mkdirs returns false for an existing directory, so exists() is checked too; cacheDir
        // stays unset only when the directory could not be created.
        if (cacheDir.mkdirs() || cacheDir.exists()) {
            AppInfo2.cacheDir = cacheDir.getAbsolutePath();
        }
        File rootDir = new File(AppInfo2.appDataDir);
        if (!rootDir.mkdirs() && !rootDir.exists()) {
            Logger.error("Cannot create root directory: %s", AppInfo2.appDataDir);
        }
        File filesDir = new File(AppInfo2.filesDir);
        // The result is not checked, so a failure to create this directory goes unreported.
        filesDir.mkdirs();

        File recordingDir = new File(AppInfo2.recordingDir);
        recordingDir.mkdirs();

        // Image Cache (500Mb)
        setupPicasso(524288000L);

        PlaybackManager.INSTANCE.registerReceivers();

        // Version code check (for migration)
        checkVersionCode();

        // The VK SDK is initialized only when the locale check reports Russian.
        if (LocaleUtils.INSTANCE.isRussian()) {
            VKSdk.initialize(this);
        }

        AppInfo2.init();

        AnalyticsTracker.INSTANCE.trackDailySession();

        AdManager.INSTANCE.attachContext(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onForegroundChanged(boolean foreground) {

    }

    public static class CrashlyticsTree extends Logger.Tree {

        public CrashlyticsTree() {
        }

        @Override
        public void log(int priority, String tag, String message, Throwable t) {
            // Errors become Crashlytics exceptions when a Throwable is present, otherwise a
            // prefixed log line. Debug messages are dropped, and other priorities are logged with
            // their tag, which defaults to Fabric when null.
            if (priority == Log.ERROR) {
                if (t == null) {
                    Crashlytics.log("exception: " + message);
                } else {
                    Crashlytics.logException(t);
                }
            } else if (priority != Log.DEBUG) {
                Crashlytics.log(priority, tag == null ? "Fabric" : tag, message);
            }
        }

    }
}
