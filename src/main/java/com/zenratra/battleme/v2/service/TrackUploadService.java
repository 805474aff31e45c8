/*
 * Prepares recorded tracks for upload and uploads them from a background worker, giving up on a
 * track after three failed attempts. The static helpers prepareFile, queueUpload and
 * scanForPendingUpload send intents, and onHandleIntent handles them one at a time by calling
 * copyPreparedFile or uploadTrackFile. Each file name starts with the track id, ending at the
 * first underscore. That id keys an attempt counter in AppPrefs, which copying, uploading and both
 * upload callbacks read or write. A successful upload deletes the files and sets the counter to
 * three, so the same track is neither copied nor uploaded again.
 */
package com.zenratra.battleme.v2.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenratra.battleme.BattleMeApplication;
import com.zenratra.battleme.v2.model.Track;
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse;
import com.zenratra.battleme.v2.rest.WebApiManager;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import unnamed.ApiCallback;
import unnamed.AppInfo2;
import unnamed.AppPrefs;
import unnamed.FfmpegAudioProcessor;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.NetworkUtil;
import unnamed.ProcessResult;
import unnamed.UserSession;

/**
 * This service uploads tracks to the server in the background.
 */
public class TrackUploadService extends IntentService {

    private final static String ACTION_PREPARE_FILE_TO_UPLOAD = "ACTION_PREPARE_FILE_TO_UPLOAD";
    private final static String ACTION_UPLOAD_TRACK = "ACTION_UPLOAD_TRACK";

    private final static String EXTRA_PREPARE_FILE_TO_UPLOAD_PATH_FROM = "EXTRA_PREPARE_FILE_TO_UPLOAD_PATH_FROM";
    private final static String EXTRA_PREPARE_FILE_TO_UPLOAD_PATH_TO = "EXTRA_PREPARE_FILE_TO_UPLOAD_PATH_TO";
    private final static String EXTRA_UPLOAD_TRACK_FILE_PATH = "EXTRA_UPLOAD_TRACK_FILE_PATH";
    /**
     * Prefix of the per-track attempt counter key, with the track id appended; for example, track
     * 42 reads KEY_ATTEMPT_UPLOAD_SURVEY_TRACK_COUNT_42.
     */
    public static final String KEY_ATTEMPT_UPLOAD_SURVEY_TRACK_COUNT = "KEY_ATTEMPT_UPLOAD_SURVEY_TRACK_COUNT_";

    public TrackUploadService() {
        super("TrackUploadService");
    }

    public static int readAttempts(TrackUploadService fileUploader, File trackFile) {
        return fileUploader.getUploadAttempts(trackFile);
    }

    /**
     * Builds tmpUploadDir/<prepareName>_headset_<true|false>_<userId>. For example, prepareName 42
     * with a headset gives 42_headset_true_<userId>, and the text before the first underscore, 42,
     * is the track id.
     */
    public static String buildUploadPath(String prepareName, boolean isHeadset) {
        return AppInfo2.tmpUploadDir + "/" + prepareName + "_headset_" + isHeadset + "_" + UserSession.getUserId();
    }


    public static void prepareFile(String fromPath, String toPath) {
        final Context context = BattleMeApplication.getAppContext();
        final Intent intent = new Intent(context, TrackUploadService.class);
        intent.setAction(ACTION_PREPARE_FILE_TO_UPLOAD);
        intent.putExtra(EXTRA_PREPARE_FILE_TO_UPLOAD_PATH_FROM, fromPath);
        intent.putExtra(EXTRA_PREPARE_FILE_TO_UPLOAD_PATH_TO, toPath);
        context.startService(intent);
    }

    /**
     * Queues at most one file per call: the first entry in listFiles order whose name does not end
     * in .mp4. Files stay in the directory until an upload succeeds or the attempts run out, so
     * later scans retry them.
     */
    public static void scanForPendingUpload() {
        final File uploadDir = new File(AppInfo2.tmpUploadDir);
        if (uploadDir.exists()) {
            final File[] files = uploadDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (!file.getName().endsWith(".mp4")) {
                        queueUpload(file.getAbsolutePath());
                        return;
                    }
                }
            }
        }
    }

    public static void queueUpload(String absolutePath) {
        final Context context = BattleMeApplication.getAppContext();
        final Intent intent = new Intent(context, TrackUploadService.class);
        intent.setAction(ACTION_UPLOAD_TRACK);
        intent.putExtra(EXTRA_UPLOAD_TRACK_FILE_PATH, absolutePath);
        context.startService(intent);
    }

    /**
     * Takes the text before the first underscore as the track id; a name with no underscore is
     * used whole. Returns -1 only when the name is all underscores, since split then yields an
     * empty array. An id with no stored counter reads as 0.
     */
    public final int getUploadAttempts(final File trackFile) {
        final String fileName = trackFile.getName();
        final String[] split = fileName.split("_");
        if (split.length == 0) {
            return -1;
        }
        final String trackId = split[0];
        return AppPrefs.getInstance().getInt(KEY_ATTEMPT_UPLOAD_SURVEY_TRACK_COUNT + trackId, 0);
    }

    public final void copyPreparedFile(String fromPath, String toPath) {

        if (null == fromPath)
            return;

        final File preparedFile = new File(fromPath);
        if (!preparedFile.exists()) return;
        final File targetFile = new File(toPath);
        // An existing target is never overwritten, so preparing the same track twice keeps the
        // first copy.
        if (!targetFile.exists()) {
            // Skip after 3 upload attempts of this track.
            final String fileName1 = targetFile.getName();
            final String[] split1 = fileName1.split("_");
            if (split1.length == 0) return;
            final String trackId = split1[0];
            final int currentTrackAttemptsCount = AppPrefs.getInstance().getInt(KEY_ATTEMPT_UPLOAD_SURVEY_TRACK_COUNT + trackId, 0);
            if (currentTrackAttemptsCount >= 3) return;

            final File parent = targetFile.getParentFile();
            if (parent == null) return;
            // Creates the upload directory on first use before FileUtils does the copy.
            parent.mkdirs();
            FileUtils.copyFile(preparedFile, targetFile);
        }
    }

    public final void uploadTrackFile(final String absolutePath) {

        if (null == absolutePath)
            return;

        final File preparedFile = new File(absolutePath);
        if (!preparedFile.exists())
            return;

        if (!NetworkUtil.isNetworkAvailable()) { //skip if we don't have internet connection.
            return;
        }


        final File parent = preparedFile.getParentFile();
        if (parent == null) return;

        // The converted file sits next to the prepared one; for example, 42_headset_true_7 becomes
        // 42_headset_true_7.mp4, which is why scanForPendingUpload skips .mp4 names. An mp4 left
        // by an earlier run is reused instead of being converted again.
        final File trackMp4 = new File(parent, preparedFile.getName() + ".mp4");
        // 1. Convert the track to mp4 before uploading.
        if (!trackMp4.exists()) {
            final FfmpegAudioProcessor ffmpegAudioProcessor = new FfmpegAudioProcessor(BattleMeApplication.getAppContext());
            final ProcessResult processResult = ffmpegAudioProcessor.compressAudio(preparedFile, trackMp4, true, null);
            // A failed conversion is only logged. The existence check below decides whether the
            // upload goes on.
            if (processResult == null || !processResult.isSuccessful())
                Logger.warn("background upload failed: %s", processResult != null ? processResult.getMessage() : "null");
        }
        if (!trackMp4.exists()) {
            return;
        }

        // Give up on this track after 3 attempts.
        if (getUploadAttempts(preparedFile) >= 3) {
            // The counter goes from 0 to 1 to 2 to 3 as uploads fail, so after three failed
            // uploads the next call lands here and deletes both files without trying again.
            trackMp4.delete();
            preparedFile.delete();
            return;
        }

        // 2. Upload to the server.
        final TypedFile typedFile = new TypedFile("multipart/form-data", trackMp4);
        // Both files are final locals, so the anonymous callback can delete them or update their
        // counter once the call's outcome arrives.
        WebApiManager.getApi().uploadTrack(
                "$__studio_issue__$",
                typedFile,
                null,
                preparedFile.getName(),
                null,
                0,
                false,
                false,
                false,
                null,
                null,
                new ApiCallback<Track>() {
                    @Override
                    public void onSuccess2(Track track, Response response) {
                        trackMp4.delete();
                        preparedFile.delete();
                        final String fileName = preparedFile.getName();
                        final String[] split1 = fileName.split("_");
                        if (split1.length == 0) return;
                        final String trackId = split1[0];
                        // Setting the counter to 3 makes copyPreparedFile and later upload calls
                        // treat this track as finished.
                        AppPrefs.getInstance().putInt(KEY_ATTEMPT_UPLOAD_SURVEY_TRACK_COUNT + trackId, 3);
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse, RetrofitError error) {
                        Logger.debug("background upload failed: %s", error.toString());
                        final String fileName = preparedFile.getName();
                        final String[] split1 = fileName.split("_");
                        if (split1.length == 0) return;
                        final String trackId = split1[0];
                        // Re-reads the stored counter at callback time and stores that value plus
                        // one.
                        final int attempts = TrackUploadService.this.getUploadAttempts(preparedFile) + 1;
                        // Max count of attempts ll be saved in onSucces.
                        AppPrefs.getInstance().putInt(KEY_ATTEMPT_UPLOAD_SURVEY_TRACK_COUNT + trackId, attempts);
                    }
                }
        );
    }


    @Override
    public void onHandleIntent(Intent intent) {
        // IntentService delivers intents here on one worker thread, one at a time, so a copy and
        // an upload never overlap. TextUtils.equals accepts a null action, which matches neither
        // branch.
        if (intent != null) {
            final String action = intent.getAction();
            if (TextUtils.equals(ACTION_PREPARE_FILE_TO_UPLOAD, action)) {
                final String fromPath = intent.getStringExtra(EXTRA_PREPARE_FILE_TO_UPLOAD_PATH_FROM);
                final String toPath = intent.getStringExtra(EXTRA_PREPARE_FILE_TO_UPLOAD_PATH_TO);
                copyPreparedFile(fromPath, toPath);
            } else if (TextUtils.equals(ACTION_UPLOAD_TRACK, action)) {
                final String absolutePath = intent.getStringExtra(EXTRA_UPLOAD_TRACK_FILE_PATH);
                uploadTrackFile(absolutePath);
            }
        }
    }
}
