/*
 * Runs the track upload flow and its helpers. checkUploadAllowed asks the server whether the user
 * may upload, and CanUploadCallback then either calls uploadTrack2 directly or offers a product.
 * An accepted offer goes through uploadTrackWithPurchase to uploadWithPurchaseCheck, which pays by
 * in-app purchase or with benjis. performUpload then sends the multipart request. Other helpers
 * build unique media paths, validate a chosen track file and save upload data as drafts through
 * DraftRepository.
 */
package unnamed;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zenratra.battleme.R;
import com.zenratra.battleme.v2.base.BillingFragment;
import com.zenratra.battleme.v2.model.AuthBaseModel;
import com.zenratra.battleme.v2.model.ContentType;
import com.zenratra.battleme.v2.model.DraftItem;
import com.zenratra.battleme.v2.model.Track;
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse;
import com.zenratra.battleme.v2.model.shop.ShopProduct;
import com.zenratra.battleme.v2.rest.WebApiManager;

import java.io.File;
import java.util.UUID;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class TrackUploadHelper {
    /**
     * Forwards every argument unchanged to performUpload.
     */
    public static void uploadTrack2(Fragment fragment, ContentType contentType, String localPath, String name, String customFilePath, String innerTitle, boolean isRating, int categoryId, Boolean isSample, boolean isDraft, Byte mode, ApiCallback callback, String ownerName, String ownerCode) {
        performUpload(fragment, contentType, localPath, name, customFilePath, innerTitle, isRating, categoryId, isSample, isDraft, mode, callback, ownerName, ownerCode);
    }

    public static void uploadTrackWithPurchase(BillingFragment fragment, ShopProduct shopProduct, boolean inAppPurchase, ContentType contentType, String localPath, String name, String customFilePath, String innerTitle, boolean isRating, int categoryId, boolean isDraft, Byte mode, ApiCallback callback, StateListener resultListener, String ownerName, String ownerCode) {
        uploadWithPurchaseCheck(fragment, shopProduct, inAppPurchase, contentType, localPath, name, customFilePath, innerTitle, isRating, categoryId, isDraft, mode, callback, resultListener, ownerName, ownerCode);
    }

    public static String createVideoFilePath() {
        // Creates the directory if needed, ignoring the mkdirs result, and names the file with a
        // random UUID: mixDir, separator, uuid, then ".mp4".
        UUID randomUUID = UUID.randomUUID();
        File file = new File(AppInfo2.mixDir);
        file.mkdirs();
        return AppInfo2.mixDir + File.separator + randomUUID.toString() + ".mp4";
    }

    public static String createImageFilePath() {
        // Same scheme as createVideoFilePath, in picDir and with a .jpg extension.
        UUID randomUUID = UUID.randomUUID();
        File file = new File(AppInfo2.picDir);
        file.mkdirs();
        return AppInfo2.picDir + File.separator + randomUUID.toString() + ".jpg";
    }

    public static String sanitizeFileName(String str) {
        // Null or empty input gives "track". Otherwise each backslash, slash, dot, colon, quote,
        // asterisk, question mark, angle bracket, pipe or space becomes an underscore, so "my
        // song.v2" becomes "my_song_v2".
        if (TextUtils.isEmpty(str)) {
            return "track";
        }
        return str.replaceAll("[\\\\/.:\"*?<>| ]", "_");
    }

    public static boolean isAudioFile(String str) {
        // Case-insensitive suffix check, so "Beat.MP3" passes. A null argument throws
        // NullPointerException.
        return str.toLowerCase().endsWith(".mp3") || str.toLowerCase().endsWith(".m4a");
    }

    public static boolean validateCustomTrackFile(String path) {
        // Checks run in the order size, extension, name length. The first failure shows its
        // message and returns false. A null path returns false with no message.
        if (path != null) {
            long length = new File(path).length();
            Logger.log("fileSize=" + length);
            if (!isFileSizeValid(length)) {
                // Shows the limit as 20 and the actual size in megabytes; 25165824 bytes shows as
                // 24.0.
                ToastHelper.showMessage(TextUtils2.getStringFormatted(R.string.error_track_size, 20, ((float) length) / 1048576.0f), false);
                Logger.logException(new Exception("Upload custom file size: " + length + "\n" + path));
                return false;
            } else if (!isAudioFile(path)) {
                ToastHelper.showRes(R.string.error_track_extensions);
                return false;
            } else if (new File(path).getName().length() > 120) {
                ToastHelper.showText(TextUtils2.getStringFormatted(R.string.error_track_name_length, 120));
                return false;
            }
            return true;
        }
        return false;
    }

    public static void uploadWithPurchaseCheck(BillingFragment fragment, ShopProduct shopProduct, boolean inAppPurchase, ContentType contentType, String localPath, String name, String customFilePath, String innerTitle, boolean isRating, int categoryId, boolean isDraft, Byte mode, ApiCallback<Track> callback, StateListener resultListener, String ownerName, String ownerCode) {
        // A detached fragment ends the call with no upload and no listener callback.
        if (fragment.isAdded()) {
            if (inAppPurchase) {
                AppSettings.INSTANCE.setLayout(ProductType.EXTRA_TRACK);
                fragment.buyProduct(shopProduct.getAndroidSku(), new StateListener2() {
                    @Override
                    public void onPurchased(PurchaseInfo purchaseInfo, boolean handled) {
                        // When the purchase is reported as already handled, nothing more happens
                        // here. Otherwise the purchase is consumed before the upload starts.
                        if (!handled) {
                            fragment.consumePurchase(purchaseInfo);
                            TrackUploadHelper.uploadTrack2(fragment, contentType, localPath, name, customFilePath, innerTitle, isRating, categoryId, null, isDraft, mode, callback, ownerName, ownerCode);
                        }
                    }

                    @Override
                    public void onPurchaseCanceled(PurchaseInfo purchaseInfo, boolean handled) {
                        resultListener.onRestoreState(false, null);
                    }

                    @Override
                    public void onPurchaseFailed(PurchaseInfo purchaseInfo, boolean handled) {
                        resultListener.onRestoreState(false, null);
                    }
                });
            } else if (UserSession.getBenjis() < shopProduct.getPriceBenjis()) {
                DialogHelper.showResAlertSimple(fragment.getActivity(), R.string.tshirt_not_enough_benjis, android.R.string.ok, new DialogCallback() {
                    @Override
                    public void onPositive(boolean checked) {
                        resultListener.onRestoreState(false, null);
                    }

                    @Override
                    public void onCanceled() {
                        resultListener.onRestoreState(false, null);
                    }
                });
            } else {
                // isSample is TRUE on this path, while the in-app purchase path passes null.
                performUpload(fragment, contentType, localPath, name, customFilePath, innerTitle, isRating, categoryId, Boolean.TRUE, isDraft, mode, callback, ownerName, ownerCode);
            }
        }
    }

    public static boolean isFileSizeValid(long size) {
        // 20971520 bytes is 20 × 1024 × 1024, and a file of exactly that size passes.
        return size <= 20971520;
    }

    public static DraftItem saveDraft(String mediaPath, String name, boolean isPrivate, int categoryId, String imagePath, String description, String ownerName, Byte mode, boolean isDraft, String ownerCode) {
        // A new UUID, the current user id and the current time are filled in; two fields are left
        // null.
        DraftItem draftItem = new DraftItem(DraftItem.generateUuid(), UserSession.getUserId(), System.currentTimeMillis(), name, description, categoryId, imagePath, mediaPath, (String) null, ownerName, (String) null, ownerCode, mode, isPrivate, isDraft);
        Logger.log("saving to DB localPath = " + draftItem.getMediaLocalPath());
        DraftRepository.getInstance().saveDraft(draftItem);
        return draftItem;
    }

    public static DraftItem saveDraftWithOwner(String mediaPath, String ownerName, String name, boolean isPrivate, int categoryId, String imagePath, String description, Byte mode, boolean isDraft, String ownerCode) {
        // Same as saveDraft, with ownerName moved to the second parameter.
        return saveDraft(mediaPath, name, isPrivate, categoryId, imagePath, description, ownerName, mode, isDraft, ownerCode);
    }

    public static void performUpload(Fragment fragment, ContentType contentType, String localPath, String name, String type, String innerTitle, boolean isRating, int categoryId, Boolean isSample, boolean defaultPath, Byte proof, ApiCallback<Track> callback, String ownerName, String ownerCode) {
        // Every occurrence of .mp3 and .m4a is removed, not only a suffix; "beat.mp3" becomes
        // "beat".
        String fileName = name.replace(".mp3", "").replace(".m4a", "");
        Logger.log("filename = " + fileName);
        Logger.log("filePath = " + localPath);
        // The main file is attached with no existence check. The optional second file at path type
        // is attached only when it exists.
        TypedFile typedFile = new TypedFile("multipart/form-data", new File(localPath));
        File file = type != null ? new File(type) : null;
        TypedFile typedFile2 = (file == null || !file.exists()) ? null : new TypedFile("multipart/form-data", file);
        // Callers pass isPrivate as isRating and isDraft as defaultPath. The solo flag comes from
        // the content type.
        boolean isSolo = contentType == ContentType.TRACK_SOLO;
        WebApiManager.getApi().uploadTrack(fileName, typedFile, typedFile2, innerTitle, isRating, categoryId, isSolo, isSample, defaultPath, ownerName, ownerCode, callback);
    }

    public static void checkUploadAllowed(BillingFragment fragment, ContentType contentType, String localPath, String name, String customFilePath, String description, boolean isPrivate, int categoryId, boolean isDraft, Byte mode, ApiCallback<Track> callback, StateListener resultListener, int messageResId, String ownerName, String ownerCode) {
        // Without a session, only a false result is reported and no request is sent.
        if (!UserSession.isLoggedIn()) {
            resultListener.onRestoreState(false, null);
            return;
        }
        resultListener.onFinish();
        ApiCallback<Track> uploadCallback = new ApiCallback<Track>() {
            @Override
            public void onSuccess2(Track track, Response response) {
                // The benjis balance changes only when the returned user has a positive money
                // value. The track count and premium flag change on every success, even with a
                // null track.
                if (track != null) {
                    AuthBaseModel user = track.getUser();
                    if (user != null && user.getMoney() > 0) {
                        UserSession.setBenjis(user.getMoney());
                    }
                }
                UserSession.setTrackCount(UserSession.getTrackCount() + 1);
                AppSettings.INSTANCE.setPremium(true);
                callback.onSuccess2(track, response);
            }

            @Override
            public void onError(ErrorResponse errorResponse, RetrofitError retrofitError) {
                callback.onError(errorResponse, retrofitError);
            }

            @Override
            public void onRequestFinished(boolean success) {
                callback.onRequestFinished(success);
            }
        };
        // localPath and name become CanUploadCallback's uri and uri2.
        WebApiManager.getApi().canUploadTrack(contentType.getValue(), new CanUploadCallback(fragment, contentType, localPath, name, customFilePath, description, isPrivate, categoryId, isDraft, mode, uploadCallback, ownerName, ownerCode, messageResId, resultListener));
    }
}
