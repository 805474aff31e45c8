/*
 * Edits the current user's profile. It fetches the user, fills the text fields and images, tracks
 * which fields differ from the loaded data, and saves on the menu action. Saving is a chain: a
 * pending avatar file is uploaded first, and its success calls submitChanges again to upload a
 * pending background. That success calls it once more to send one UserUpdate holding only the
 * changed text and social fields. New images come from the camera or gallery, pass through a crop
 * step and land in picPath or bgPicPath, with selectingBackground choosing which. The background
 * image is gated behind a purchasable skin pack, and the pending paths, flags and loaded user
 * survive recreation through the saved-instance Bundle.
 */
package com.zenratra.battleme.section.profile.edit;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.zenratra.battleme.R;
import com.zenratra.battleme.section.SettingsActivity;
import com.zenratra.battleme.v2.base.BaseActivity;
import com.zenratra.battleme.v2.base.BattleMeIntent;
import com.zenratra.battleme.v2.base.BillingFragment;
import com.zenratra.battleme.v2.model.ImageSection;
import com.zenratra.battleme.v2.model.OsType;
import com.zenratra.battleme.v2.model.PackType;
import com.zenratra.battleme.v2.model.User;
import com.zenratra.battleme.v2.model.UserUpdate;
import com.zenratra.battleme.v2.model.profile.UserSocialNetwork;
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse;
import com.zenratra.battleme.v2.model.rest.response.GetProfileSkinPacksResponse;
import com.zenratra.battleme.v2.model.shop.PurchaseDto;
import com.zenratra.battleme.v2.rest.WebApiManager;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import unnamed.ApiCallback;
import com.squareup.picasso.MemoryPolicy;
import unnamed.DialogHelper;
import unnamed.EditProfileBinding;
import unnamed.ErrorHandler2;
import kotlin.jvm.functions.Function0;
import unnamed.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import unnamed.ItemChoiceCallback;
import unnamed.Logger;
import unnamed.NoOpListener;
import unnamed.PermissionHelper;
import unnamed.PurchaseInfo;
import unnamed.TextUtils2;
import unnamed.ToastHelper;
import unnamed.TrackUploadHelper;
import unnamed.UiUtils;
import unnamed.UserSession;
import unnamed.UserNameChecker;
import unnamed.AnalyticsTracker3;

/**
 * Every change to pending state (picPath, bgPicPath, contentChanged) is followed by
 * invalidateMenu, so that onPrepareOptionsMenu re-reads isPendingChanges and enables or disables
 * the save item. A new code path that sets one of these fields needs the same call, or the save
 * item keeps a stale state.
 */
public class EditProfileFragment extends BillingFragment {

    // =============== STATIC FIELDS =============== //

    private static final String ARG_START_BACKGROUND_SELECTION = "ARG_START_BACKGROUND_SELECTION";

    /**
     * Bundle keys for the fields that must survive recreation. onSaveInstanceState writes each one
     * and onCreateView reads each back, so restoring a new field means adding it in both places.
     */
    private static final String SAVED_STATE_KEY_USER = "SAVED_STATE_KEY_USER";
    private static final String SAVED_STATE_KEY_CONTENT_CHANGED = "SAVED_STATE_KEY_CONTENT_CHANGED";
    private static final String SAVED_STATE_KEY_USER_PIC_PATH = "SAVED_STATE_KEY_USER_PIC_PATH";
    private static final String SAVED_STATE_KEY_USER_BG_PATH = "SAVED_STATE_KEY_USER_BG_PATH";
    private static final String SAVED_STATE_KEY_TEMP_CAPTURE_PATH = "SAVED_STATE_KEY_TEMP_CAPTURE_PATH";
    private static final String SAVED_STATE_KEY_SELECTING_IMAGE_BG = "SAVED_STATE_KEY_SELECTING_IMAGE_BG";
    private static final String SAVED_STATE_KEY_TEMP_CAPTURE_PATH_BG = "SAVED_STATE_KEY_TEMP_CAPTURE_PATH_BG";

    /**
     * Request codes passed to startActivityForResult and matched in handleActivityResult. They
     * must stay distinct from each other and from IMAGE_CROP_ID, under which crop results are
     * routed.
     */
    private static final int IMAGE_PICKER_SELECT = 2;
    private static final int IMAGE_CAMERA_CAPTURE = 3;
    private static final int IMAGE_CROP_ID = 69;

    // =============== FIELDS =============== //

    public EditProfileBinding binding;
    /**
     * Profile as last loaded or saved. It is the baseline every field is compared against to
     * decide what changed, and it stays null until loadUser returns or a Bundle restores it.
     */
    public User user;
    /**
     * Local paths of cropped images waiting to be uploaded. A non-null value is itself a pending
     * change, and each is cleared to null only after its own upload succeeds.
     */
    public String bgPicPath;
    public String picPath;
    /**
     * Paths of the camera's output files, one for the avatar and one for the background. They are
     * kept so the capture result can be found and the file deleted once cropping is handled.
     */
    public String tempCapturePath;
    public String tempCaptureBgPath;
    /**
     * Set by markChanged when a text field first differs from the loaded user, and reset only when
     * sendUpdate succeeds. Editing a field back to its old value does not clear it.
     */
    public boolean contentChanged;
    /**
     * Custom-background skin pack. Null means not fetched yet, so chooseBackground fetches it
     * before choosing between the image dialog and a purchase.
     */
    public PurchaseDto skinPack = null;
    /**
     * Target of the current image flow, set by showImageDialog. True sends the camera file, the
     * crop result and the temp cleanup to the background fields; false sends them to the avatar
     * fields. It is saved in the Bundle because the result arrives after the picker or camera
     * activity returns.
     */
    public boolean selectingBackground = false;

    // =============== PUBLIC METHODS =============== //

    public static Bundle newInstance(boolean startBackgroundSelection) {
        // Builds only the arguments Bundle, which the caller attaches to a fragment. onViewCreated
        // reads the flag only on a fresh creation, so a recreated fragment does not reopen
        // background selection.
        Bundle args = new Bundle();
        args.putBoolean(ARG_START_BACKGROUND_SELECTION, startBackgroundSelection);
        return args;
    }

    public boolean isPendingChanges() {
        // Drives the save menu item: true when an avatar or background file awaits upload or when
        // a text field was edited.
        return picPath != null || bgPicPath != null || contentChanged;
    }

    /** The host's progress stands for the dialog while an upload or an update runs. */
    public final void showProgressDialog() {
        showCenterText();
    }

    public final void hideProgressDialog() {
        resetActionBar();
    }

    /** The fragment's own toolbar is the action bar here, so the header title is its title. */
    public final void setToolbarTitle(CharSequence title) {
        setHeaderTitle(title);
    }

    public final void invalidateMenu() {
        // getActivity returns null once the fragment is detached. Upload callbacks call this after
        // a network round trip, so the check comes first.
        if (!isAdded()) return;
        getActivity().invalidateOptionsMenu();
    }

    public final boolean submitChanges() {
        // Returns true only when a network request was started. A false result also follows failed
        // validation or having nothing to send.
        if (!isAdded()) return false;

        // User must be already loaded
        if (user == null)
        {
            return false;
        }

        UiUtils.hideKeyboard(binding.getRoot());

        // First need upload pic, after this upload base info
        if (picPath != null)
        {
            // Only one upload runs per call. The avatar goes first and returns here; its success
            // handler nulls picPath and calls submitChanges again, which moves on to the
            // background and then to the text fields. Example: with both images and a new bio
            // pending, one tap on save issues three requests in turn.
            uploadAvatar();
            return true;
        }

        if (bgPicPath != null)
        {
            uploadBackground();
            return true;
        }

        // One UserUpdate collects every changed text and social field so they go out in a single
        // request.
        UserUpdate userUpdate = new UserUpdate();
        boolean needToUpdateUser = false;

        String displayName = binding.displayNameInput.getText().toString();
        // A field counts as changed when the stored value is null and the input is non-empty, or
        // when the stored value differs from the input. The comparison uses the untrimmed text, so
        // adding a trailing space marks the field changed, while trim applies only to the value
        // sent.
        if ((user.getDisplayName() == null && !"".equals(displayName))
                || (user.getDisplayName() != null && !TextUtils.equals(user.getDisplayName(), displayName))) {
            // Only a changed display name is validated. An invalid one aborts the whole save, and
            // the fields already checked are discarded with the update.
            if (!validateDisplayName(displayName)) {
                hideProgressDialog();
                return false;
            }

            userUpdate.setDisplayName(displayName.trim());
            needToUpdateUser = true;
        }

        // Unlike the display name, the user name is trimmed before the comparison, so "abc "
        // against a stored "abc" counts as unchanged.
        String userName = binding.userNameInput.getText().toString().trim();
        if ((user.getUserName() == null && !"".equals(userName))
                || (user.getUserName() != null && !TextUtils.equals(user.getUserName(), userName))) {

            // A non-null result from the checker means the name is rejected, and the save stops
            // before any request is made.
            String errorMessage = UserNameChecker.INSTANCE.checkAvailable(userName, true);
            if (errorMessage != null) {
                hideProgressDialog();
                return false;
            }

            userUpdate.setUserName(userName);
            needToUpdateUser = true;
        }

        // Location and bio follow the same change rule as the display name but are not validated.
        String location = binding.locationInput.getText().toString();
        if ((user.getLocation() == null && !"".equals(location))
                || (user.getLocation() != null && !TextUtils.equals(user.getLocation(), location))) {

            userUpdate.setLocation(location.trim());
            needToUpdateUser = true;
        }

        String bio = binding.bioInput.getText().toString();
        if ((user.getBio() == null && !"".equals(bio))
                || (user.getBio() != null && !TextUtils.equals(user.getBio(), bio))) {

            userUpdate.setBio(bio.trim());
            needToUpdateUser = true;
        }

        // Process social networks

        List<UserSocialNetwork> socialNetworks = null;

        // Each social field is compared with the user's stored account id, and a non-null result
        // means it changed. The list is created lazily, so setSocialNetworks is called only when
        // at least one network changed. It then holds only the changed ones, in the order FB, IG,
        // YOUTUBE, SOUNDCLOUD, TWITTER.
        UserSocialNetwork userSocialNetwork;
        userSocialNetwork = buildSocialNetwork(binding.facebookInput, UserSocialNetwork.Type.FB);
        if (userSocialNetwork != null) {
            socialNetworks = new ArrayList<>();
            socialNetworks.add(userSocialNetwork);
            needToUpdateUser = true;
        }

        userSocialNetwork = buildSocialNetwork(binding.instagramInput, UserSocialNetwork.Type.IG);
        if (userSocialNetwork != null) {
            if (socialNetworks == null) {
                socialNetworks = new ArrayList<>();
            }
            socialNetworks.add(userSocialNetwork);
            needToUpdateUser = true;
        }

        userSocialNetwork = buildSocialNetwork(binding.youtubeInput, UserSocialNetwork.Type.YOUTUBE);
        if (userSocialNetwork != null) {
            if (socialNetworks == null) {
                socialNetworks = new ArrayList<>();
            }
            socialNetworks.add(userSocialNetwork);
            needToUpdateUser = true;
        }

        userSocialNetwork = buildSocialNetwork(binding.soundcloudInput, UserSocialNetwork.Type.SOUNDCLOUD);
        if (userSocialNetwork != null) {
            if (socialNetworks == null) {
                socialNetworks = new ArrayList<>();
            }
            socialNetworks.add(userSocialNetwork);
            needToUpdateUser = true;
        }

        userSocialNetwork = buildSocialNetwork(binding.twitterInput, UserSocialNetwork.Type.TWITTER);
        if (userSocialNetwork != null) {
            if (socialNetworks == null) {
                socialNetworks = new ArrayList<>();
            }
            socialNetworks.add(userSocialNetwork);
            needToUpdateUser = true;
        }

        if (socialNetworks != null) {
            userUpdate.setSocialNetworks(socialNetworks);
        }

        // When nothing differs, this closes the progress that an earlier upload in the chain
        // opened. Otherwise sendUpdate shows progress and its callback closes it.
        if (needToUpdateUser) {
            sendUpdate(userUpdate);
        } else {
            hideProgressDialog();
        }

        // Example: a changed bio alone gives one updateUser request and true. Nothing changed
        // gives false, with progress closed.
        return needToUpdateUser;
    }

    public final void markChanged() {
        // This runs on every keystroke through the text watchers, so the early return keeps the
        // menu from being invalidated again once the flag is set.
        if (contentChanged) return;

        contentChanged = true;
        invalidateMenu();
    }

    public final UserSocialNetwork buildSocialNetwork(EditText editText, UserSocialNetwork.Type type) {
        // getSocialAccountId yields an empty string rather than null when the user has no account
        // of this type, so an empty field with no stored account is unchanged. Example: with
        // nothing stored, input "" gives equal strings and null, while input "abc" gives a network
        // with account id "abc".
        String oldUrl = getSocialAccountId(user, type);
        String currentUrl = editText.getText().toString();
        if (!TextUtils.equals(oldUrl, currentUrl)) {
            UserSocialNetwork userSocialNetwork = new UserSocialNetwork();
            // The comparison uses the raw text, but the id is trimmed before it is set. An emptied
            // field still yields an entry, with an empty id.
            userSocialNetwork.setAccountId(currentUrl.trim());
            userSocialNetwork.setSocialType(type.name());
            return userSocialNetwork;
        } else {
            return null;
        }
    }

    public final File createTempImageFile() throws IOException {
        // The file is created in the app's external pictures directory, and its path is stored
        // before the camera starts so the result handler can find it. The field that receives the
        // path depends on selectingBackground, which must therefore be set first.
        File image = File.createTempFile("temp", ".jpg", getActivity()
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES));

        if (selectingBackground) {
            tempCaptureBgPath = image.getAbsolutePath();
        } else {
            tempCapturePath = image.getAbsolutePath();
        }

        return image;
    }

    public final boolean validateDisplayName(String displayName) {
        // Rejects empty names and names starting with an underscore, each with its own toast; any
        // other value is accepted.
        if (TextUtils.isEmpty(displayName)) {
            ToastHelper.showMessage(R.string.notification_input_display_name, false);
            return false;
        }
        if (displayName.startsWith("_")) {
            ToastHelper.showMessage(R.string.error_first_underline, false);
            return false;
        }

        return true;
    }

    public final boolean isValueChanged(String newValue, String oldValue) {
        // Same rule as the inline checks in submitChanges. Examples: old null and new "" gives
        // false; old null and new "x" gives true; old "a" and new "a" gives false; old "a" and new
        // "" gives true.
        return (oldValue == null && !"".equals(newValue))
               || (oldValue != null && !TextUtils.equals(oldValue, newValue));
    }

    public final String getSocialAccountId(User user, UserSocialNetwork.Type type) {
        // Returns the first stored entry whose type string equals the enum name. It returns an
        // empty string when the user, the list or a matching entry is absent.
        if (user != null && user.getSocialNetworks() != null) {
            for (UserSocialNetwork socialNetwork : user.getSocialNetworks()) {
                if (TextUtils.equals(socialNetwork.getSocialTypeString(), type.name())) {
                    return socialNetwork.getAccountId();
                }
            }
        }

        return "";
    }

    public final void setupViews() {
        FragmentActivity activity = getActivity();
        // The toolbar becomes the action bar only when the host is a BaseActivity. Other hosts
        // skip the title and up-button setup, but the listeners below are still attached.
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.setSupportActionBar(binding.toolbar);

            ActionBar actionBar = baseActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            setToolbarTitle(TextUtils2.getString(R.string.profile_edit_fragment_title));
        }

        // Field watchers come in two kinds. The validators mark the form changed when a value
        // differs from the user, and each SocialFieldWatcher toggles its indicator and shows help
        // text on focus.
        binding.appBar.addOnOffsetChangedListener(offsetListener);
        binding.displayNameInput.addTextChangedListener(new DisplayNameValidator());
        binding.userNameInput.addTextChangedListener(new UserNameValidator());
        binding.locationInput.addTextChangedListener(new LocationValidator());
        binding.bioInput.addTextChangedListener(new BioValidator());

        binding.facebookInput.addTextChangedListener(new FacebookFieldValidator());
        binding.instagramInput.addTextChangedListener(new InstagramFieldValidator());
        binding.youtubeInput.addTextChangedListener(new YoutubeFieldValidator());
        binding.soundcloudInput.addTextChangedListener(new SoundcloudFieldValidator());
        binding.twitterInput.addTextChangedListener(new TwitterFieldValidator());

        // One filter array is shared by all social fields, so spaces can be neither typed nor
        // pasted into account ids. setFilters replaces any filters set on the view before.
        InputFilter[] filters = {new WhitespaceFilter()};

        SocialFieldWatcher fbWatcher = new SocialFieldWatcher(binding.facebookIndicator, UserSocialNetwork.Type.FB);
        binding.facebookInput.addTextChangedListener(fbWatcher);
        binding.facebookInput.setOnFocusChangeListener(fbWatcher);
        binding.facebookInput.setFilters(filters);

        SocialFieldWatcher instagramWatcher = new SocialFieldWatcher(binding.instagramIndicator, UserSocialNetwork.Type.IG);
        binding.instagramInput.addTextChangedListener(instagramWatcher);
        binding.instagramInput.setOnFocusChangeListener(instagramWatcher);
        binding.instagramInput.setFilters(filters);

        SocialFieldWatcher soundcloudWatcher = new SocialFieldWatcher(binding.soundcloudIndicator, UserSocialNetwork.Type.SOUNDCLOUD);
        binding.soundcloudInput.addTextChangedListener(soundcloudWatcher);
        binding.soundcloudInput.setOnFocusChangeListener(soundcloudWatcher);
        binding.soundcloudInput.setFilters(filters);

        SocialFieldWatcher twitterWatcher = new SocialFieldWatcher(binding.twitterIndicator, UserSocialNetwork.Type.TWITTER);
        binding.twitterInput.addTextChangedListener(twitterWatcher);
        binding.twitterInput.setOnFocusChangeListener(twitterWatcher);
        binding.twitterInput.setFilters(filters);

        SocialFieldWatcher youtubeWatcher = new SocialFieldWatcher(binding.youtubeIndicator, UserSocialNetwork.Type.YOUTUBE);
        binding.youtubeInput.addTextChangedListener(youtubeWatcher);
        binding.youtubeInput.setOnFocusChangeListener(youtubeWatcher);
        binding.youtubeInput.setFilters(filters);

        // Tapping the background goes through the skin-pack check in chooseBackground, while
        // tapping the avatar opens the image dialog directly.
        binding.backgroundLayout.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBackground();
            }
        });

        binding.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageDialog(false);
                Logger.logInfo("select Image");
            }
        });

        // When user is already set here, as after a restore, images picked before recreation are
        // shown from their local files. The code falls back to the stored background URL and to
        // the user's avatar.
        if (user != null) {
            // The existence check matters because a restored path may point to a file that is
            // gone; the stored URL is used in that case.
            if (bgPicPath != null && new File(bgPicPath).exists()) {
                RequestCreator request = Picasso.with(getActivity())
                        .load("file://" + bgPicPath);
                request.centerCrop();
                request.fit();
                request.placeholder(null);
                request.into(binding.backgroundLayout.backgroundImage);

            } else if (!TextUtils.isEmpty(user.getBackgroundImageUrl())) {
                RequestCreator request = Picasso.with(getActivity())
                        .load(user.getBackgroundImageUrl());
                request.centerCrop();
                request.fit();
                request.placeholder(null);
                request.into(binding.backgroundLayout.backgroundImage);
            }

            // The avatar is drawn from the local cropped file when one is pending, otherwise from
            // the user's stored picture.
            if (picPath != null && new File(picPath).exists()) {
                ImageLoader.loadImage(getContext(), binding.avatarImage, "file://" + picPath,
                        false, null, false, true, "file://" + picPath,
                        R.drawable.ic_default_avatar, null, null);
            } else {
                ImageLoader.loadUserAvatar(getContext(), binding.avatarImage, user, ImageSection.THUMB, true, null);
            }
        }
    }

    public final void pickFromGallery() {
        // Check permissions
        if (!PermissionHelper.INSTANCE.requestStoragePermission(null, this)) return;

        // When the permission is not yet granted the method returns early, and onPermissionResult
        // calls it again once storage permission is granted.
        Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        try {
            // ActivityNotFoundException means no app handles ACTION_PICK, so the user gets a toast
            // instead of a crash.
            startActivityForResult(pictureActionIntent, IMAGE_PICKER_SELECT);
        } catch (ActivityNotFoundException e) {
            ToastHelper.show(R.string.activity_not_found_pick_image);
        }
    }

    public final void takePhoto() {
        // Check permissions
        if (!PermissionHelper.INSTANCE.requestCameraPermission(null, this)) return;

        // If no camera activity resolves the intent, the method does nothing and shows no message.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            // A failed file creation leaves photoFile null, which ends in the generic error toast
            // below.
            try {
                photoFile = createTempImageFile();
            } catch (IOException e) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    // The capture file is exposed through a FileProvider content URI so that the
                    // camera app can write to it. EXTRA_OUTPUT makes the photo land in that file
                    // instead of coming back in the result Intent.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(), "co.raptech.studios.battleme.android.fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, IMAGE_CAMERA_CAPTURE);
                } catch (Exception e) {
                    ToastHelper.show(R.string.error_general);
                    Logger.logError(e, "change avatar");
                }
            } else {
                ToastHelper.show(R.string.error_general);
            }
        }
    }

    public final void loadUser() {
        // Progress is shown only on the first load, while the form is still empty.
        if (user == null) {
            showProgressDialog();
        }

        WebApiManager.getApi().getUser(UserSession.getUserId(), new ApiCallback<User>() {
            @Override
            public void onRequestFinished(boolean success) {
                hideProgressDialog();
            }

            @Override
            public void onError(ErrorResponse errorResponse, RetrofitError error) {
                ErrorHandler2.handleError(errorResponse);
            }

            // The response can arrive after the fragment is detached, so binding is skipped in
            // that case.
            @Override
            public void onSuccess2(User model, Response response) {
                if (isAdded()) {
                    bindUser(model);
                }
            }
        });
    }

    public final void bindUser(User newUser) {
        // user is assigned before the setText calls because each setText fires the validators,
        // which compare against user. In this order the validators see equal values and do not
        // mark the form changed.
        user = newUser;

        // Unlike setupViews, this ignores any pending local background file and shows the stored
        // URL. It leaves the view untouched when the URL is empty.
        if (!TextUtils.isEmpty(user.getBackgroundImageUrl())) {
            RequestCreator request = Picasso.with(getActivity())
                    .load(user.getBackgroundImageUrl());
            request.centerCrop();
            request.fit();
            request.into(binding.backgroundLayout.backgroundImage);
        }
        ImageLoader.loadUserAvatar(getContext(), binding.avatarImage, user, ImageSection.THUMB, true, null);

        binding.displayNameInput.setText(user.getDisplayName());
        binding.userNameInput.setText(user.getUserName());
        binding.locationInput.setText(user.getLocation());
        binding.bioInput.setText(user.getBio());
        binding.youtubeInput.setText(getSocialAccountId(user, UserSocialNetwork.Type.YOUTUBE));
        binding.twitterInput.setText(getSocialAccountId(user, UserSocialNetwork.Type.TWITTER));
        binding.soundcloudInput.setText(getSocialAccountId(user, UserSocialNetwork.Type.SOUNDCLOUD));
        binding.instagramInput.setText(getSocialAccountId(user, UserSocialNetwork.Type.IG));
        binding.facebookInput.setText(getSocialAccountId(user, UserSocialNetwork.Type.FB));
    }

    public final void uploadBackground() {
        showProgressDialog();
        // bgPicPath holds the cropped file's path, recorded by handleActivityResult, and the whole
        // file is sent as a multipart body.
        TypedFile typedFile = new TypedFile("multipart/form-data", new File(bgPicPath));
        WebApiManager.getApi().setUserBackground(UserSession.getUserId(), typedFile, new ApiCallback<User>() {
            @Override
            public void onRequestFinished(boolean success) {
                // Progress is closed here only on failure. On success the chained submitChanges
                // either starts the next request or closes progress itself.
                if (!success) {
                    hideProgressDialog();
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse, RetrofitError error) {
                Logger.log("image loaded error");
                ErrorHandler2.handleErrorWithMessage(errorResponse, R.string.error_update_image);
            }

            @Override
            public void onSuccess2(User model, Response response) {
                ToastHelper.showTextWithGravity("Background image has been updated!", 81);
                Logger.log("bg loaded");
                // Clearing the path before submitChanges is what moves the chain on; if it were
                // still set, submitChanges would upload the background again. Only the image URL
                // is copied into user, so the loaded text fields remain the baseline.
                bgPicPath = null;
                user.setBackgroundImageUrl(model.getBackgroundImageUrl());
                invalidateMenu();
                submitChanges();
            }
        });
    }

    public final void uploadAvatar() {
        showProgressDialog();
        // Same pattern as uploadBackground, except that setPicture takes no user id.
        TypedFile typedFile = new TypedFile("multipart/form-data", new File(picPath));
        WebApiManager.getApi().setPicture(typedFile, new ApiCallback<User>() {
            @Override
            public void onRequestFinished(boolean success) {
                if (!success) {
                    hideProgressDialog();
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse, RetrofitError error) {
                Logger.log("image loaded error");
                ErrorHandler2.handleErrorWithMessage(errorResponse, R.string.error_update_image);
            }

            @Override
            public void onSuccess2(User model, Response response) {
                ToastHelper.showTextWithGravity("Avatar image has been updated!", 81);
                Logger.log("image loaded");
                // As with the background, the path is cleared first so that the chained
                // submitChanges goes on to the next step.
                picPath = null;
                user.setUserpic(model.getUserpic());
                invalidateMenu();
                submitChanges();
                // The host activity's result is set to RESULT_OK after an avatar change; the
                // background upload does not set it.
                if (isAdded()) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
            }
        });
    }

    public final void processPickedImage(final Uri data, boolean removePreviousImage) {
        // The crop output goes to a fresh path from TrackUploadHelper, and the crop result comes
        // back through onActivityResult. The function handed over re-opens the gallery for gallery
        // picks (removePreviousImage true) or the camera for captures.
        if (!isAdded()) return;
        String filePath = TrackUploadHelper.createImageFilePath();
        ImageLoader.cropImage(getActivity(), EditProfileFragment.this, data, filePath, new Function0<Object>() {
            @Override
            public Object invoke() {
                if (removePreviousImage) {
                    pickFromGallery();
                } else {
                    takePhoto();
                }
                return null;
            }
        });
    }

    public final void showImageDialog(boolean isBackground) {
        // This is set before the dialog opens so that createTempImageFile and the result handler
        // use the matching fields.
        selectingBackground = isBackground;

        DialogHelper.showListDialog(getActivity(), R.string.dialog_add_photo, new String[]{TextUtils2.getString(R.string.dialog_take_photo), TextUtils2.getString(R.string.dialog_gallery)}, new ItemChoiceCallback<String>() {
            @Override
            public void onItemChosen(int chosenItemPos, String chosenItem) {
                // Item 0 is the camera entry and item 1 the gallery entry, matching the order of
                // the strings array.
                if (chosenItemPos == 0) {
                    takePhoto();
                } else if (chosenItemPos == 1) {
                    pickFromGallery();
                }
            }
        });
    }

    public final void chooseBackground() {
        // Resolves in up to three passes. With no pack it fetches one and calls itself; a bought
        // pack opens the image dialog; an unbought one starts a purchase, whose success clears the
        // cached pack so the next pass fetches its updated state.
        if (skinPack == null) {
            showProgressDialog();
            // Requests the profile packs for Android. Progress covers the wait and is closed on
            // every outcome.
            WebApiManager.getApi().getSkinPacks(PackType.PROFILE.getUrlPath(), OsType.ANDROID.getId(), null, null, new ApiCallback<GetProfileSkinPacksResponse>() {
                @Override
                public void onRequestFinished(boolean success) {
                    hideProgressDialog();
                }

                @Override
                public void onError(ErrorResponse errorResponse, RetrofitError error) {
                    ErrorHandler2.handleError(errorResponse);
                }

                @Override
                public void onSuccess2(GetProfileSkinPacksResponse model, Response response) {
                    // A null response leaves skinPack null and ends the flow without a message.
                    if (model != null) {
                        skinPack = model.getCustomBackground();
                        chooseBackground();
                    }
                }
            });

        } else if (skinPack.isBought()) {
            showImageDialog(true);

        } else {
            buyProduct(skinPack.getAndroidSku(), new NoOpListener() {
                @Override
                public void onPurchased(PurchaseInfo p, boolean isNew) {
                    skinPack = null;
                    chooseBackground();
                }
            });
        }
    }

    public final void sendUpdate(UserUpdate userUpdate) {
        showProgressDialog();
        // Only the fields that submitChanges found changed are filled in userUpdate.
        WebApiManager.getApi().updateUser(UserSession.getUserId(), userUpdate, new ApiCallback<User>() {
            @Override
            public void onRequestFinished(boolean success) {
                // Progress closes on success and on failure alike.
                hideProgressDialog();
            }

            @Override
            public void onError(ErrorResponse errorResponse, RetrofitError error) {
                ErrorHandler2.handleError(errorResponse);
            }

            @Override
            public void onSuccess2(User model, Response response) {
                // The user returned by the server becomes the new baseline, so the fields now
                // compare equal and contentChanged can be reset.
                user = model;
                ToastHelper.showWithGravity(R.string.notification_changes_saved, 81);
                contentChanged = false;
                // The save item is disabled again unless an image became pending in the meantime.
                invalidateMenu();
                if (isAdded()) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code, including the crop.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // The gallery returns a content URI in the Intent's data, which goes on to cropping;
            // true marks it as a gallery pick.
            case IMAGE_PICKER_SELECT: {
                if (data != null) {
                    processPickedImage(data.getData(), true);
                }
            }
            break;

            case IMAGE_CAMERA_CAPTURE: {
                // If image captured from camera exists
                String capturePath = selectingBackground ? tempCaptureBgPath : tempCapturePath;
                // The camera returns no image URI because EXTRA_OUTPUT was given, so the file
                // recorded by createTempImageFile is read back. That path survives recreation
                // through the Bundle.
                if (capturePath != null) {
                    Uri data2 = Uri.fromFile(new File(capturePath));
                    processPickedImage(data2, false);
                }
            }
            break;

            case IMAGE_CROP_ID: {
                if (data != null) {
                    // UCrop.getOutput reads the cropped image's URI from the result Intent. A null
                    // URI leaves the pending paths as they were.
                    final Uri resultUri = UCrop.getOutput(data);

                    if (resultUri != null) {
                        // The background is cropped to fill its view, while the avatar is fitted
                        // inside its view.
                        if (selectingBackground) {
                            RequestCreator request = Picasso.with(getActivity())
                                    .load(resultUri);
                            request.fit();
                            request.centerCrop();
                            // The memory cache is skipped for both lookup and storage. This keeps
                            // an earlier cached bitmap for the same URI from being shown and keeps
                            // this one out of the cache.
                            request.memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE);
                            request.into(binding.backgroundLayout.backgroundImage);
                            // The URI's path is the local file later wrapped in a TypedFile for
                            // upload, and storing it makes isPendingChanges true.
                            bgPicPath = resultUri.getPath();
                        } else {
                            RequestCreator request = Picasso.with(getActivity())
                                    .load(resultUri);
                            request.fit();
                            request.centerInside();
                            request.memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE);
                            request.into(binding.avatarImage);
                            picPath = resultUri.getPath();
                        }
                        // Re-enables the save item now that a path is pending.
                        invalidateMenu();
                    }
                }
                // The camera temp file for the current target is deleted once a crop result comes
                // back with RESULT_OK, even when no output URI was found.
                if (selectingBackground) {
                    if (tempCaptureBgPath != null) {
                        new File(tempCaptureBgPath).delete();
                        tempCaptureBgPath = null;
                    }
                } else {
                    if (tempCapturePath != null) {
                        new File(tempCapturePath).delete();
                        tempCapturePath = null;
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onPermissionResult(String permission, boolean granted) {
        super.onPermissionResult(permission, granted);

        // Resumes the flow that requestCameraPermission or requestStoragePermission interrupted. A
        // denial does nothing further here.
        if (granted && TextUtils.equals(permission, Manifest.permission.CAMERA)) {
            // Take photo
            takePhoto();
        } else if (granted && TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Pick from gallery
            pickFromGallery();
        }
    }

    // =============== INNER CLASSES =============== //

    public abstract class ValidatedTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // validate returning true marks the form changed, and returning false never clears the
            // flag.
            if (validate(s.toString())) {
                markChanged();
            }
        }

        // Returns true when the field differs from the loaded user data
        public abstract boolean validate(String currentValue);
    }

    // Drops whitespace characters from the typed input
    public class WhitespaceFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Under the InputFilter contract, returning null keeps the typed text as it is, and a
            // returned sequence replaces source from start to end. Example: pasting "ab c" yields
            // "abc", while typing "x" yields null.
            StringBuilder filteredStringBuilder = new StringBuilder();
            boolean changed = false;

            for (int i = start; i < end; i++) {
                char currentChar = source.charAt(i);
                // Both checks are used because Character.isWhitespace excludes no-break spaces,
                // which isSpaceChar catches.
                if (!Character.isWhitespace(currentChar) && !Character.isSpaceChar(currentChar)) {
                    filteredStringBuilder.append(currentChar);
                } else {
                    changed = true;
                }
            }

            if (changed) {
                return filteredStringBuilder;
            } else {
                return null;
            }
        }

    }

    public AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Offsets are ignored when the fragment is not added, since the views and resources
            // below are read through it.
            if (!isAdded()) {
                return;
            }

            // verticalOffset is zero when the bar is fully expanded and grows negative as it
            // collapses, so its absolute value is the scrolled distance.
            int offset = Math.abs(verticalOffset);
            // The range is the distance the background can scroll before only the toolbar remains.
            // When it is zero or negative, offset < scrollRange never holds, so the division below
            // never meets a zero divisor.
            int scrollRange = binding.backgroundLayout.backgroundImage.getHeight() - binding.toolbar.getHeight();

            if (offset < scrollRange){
                String originalColorString = UiUtils.getString(R.color.bg_action_bar_main);
                // substring(3) drops the first three characters. For an eight-digit "#AARRGGBB"
                // color string this leaves the RRGGBB part, and a new alpha is put in front of it.
                String partialColorString = originalColorString.substring(3);
                // Alpha rises linearly with scroll. Example: offset 100 and scrollRange 200 give
                // 0.5 × 255 = 127.5, cast to 127 and formatted as "7F"; offset 0 gives "00", a
                // fully transparent toolbar.
                String resultColorString = "#" + String.format("%02X", (int) ((float) offset / scrollRange * 255f)) + partialColorString;
                binding.toolbar.setBackgroundColor(Color.parseColor(resultColorString));
            } else {
                binding.toolbar.setBackgroundColor(UiUtils.getColor(R.color.bg_action_bar_main));
            }
        }
    };

    public class SocialFieldWatcher implements TextWatcher, View.OnFocusChangeListener {

        public View view;
        public UserSocialNetwork.Type type;

        /**
         * view is the indicator next to the field, and type selects the help text shown on focus.
         */
        public SocialFieldWatcher(View view, UserSocialNetwork.Type type) {
            this.view = view;
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            if (!isAdded()) {
                return;
            }

            // The indicator is selected whenever the field has any text, whether or not that text
            // differs from the stored value.
            view.setSelected(!TextUtils.isEmpty(text));
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // All social fields write to the one shared description view, and a field that loses
            // focus clears it.
            binding.socialDescription.setText(hasFocus ?
                    TextUtils2.getHtmlFormatted(R.string.social_id_description, type.getWebUrlStartPath()) : "");
        }
    }

    private class DisplayNameValidator extends ValidatedTextWatcher {
        @Override
        public boolean validate(String currentValue) {
            // Until the user loads, the baseline is null, so any non-empty input counts as a
            // change.
            return isValueChanged(currentValue, user != null ? user.getDisplayName() : null);
        }
    }

    private class UserNameValidator extends ValidatedTextWatcher {
        @Override
        public boolean validate(String currentValue) {
            return isValueChanged(currentValue, user != null ? user.getUserName() : null);
        }
    }

    private class LocationValidator extends ValidatedTextWatcher {
        @Override
        public boolean validate(String currentValue) {
            return isValueChanged(currentValue, user != null ? user.getLocation() : null);
        }
    }

    private class BioValidator extends ValidatedTextWatcher {
        @Override
        public boolean validate(String currentValue) {
            return isValueChanged(currentValue, user != null ? user.getBio() : null);
        }
    }

    private class FacebookFieldValidator extends ValidatedTextWatcher {
        @Override
        public boolean validate(String currentValue) {
            // currentValue is unused: buildSocialNetwork reads the field's text itself and
            // compares it with the stored account id.
            return buildSocialNetwork(binding.facebookInput, UserSocialNetwork.Type.FB) != null;
        }
    }

    private class InstagramFieldValidator extends ValidatedTextWatcher {
        @Override
        public boolean validate(String currentValue) {
            return buildSocialNetwork(binding.instagramInput, UserSocialNetwork.Type.IG) != null;
        }
    }

    private class YoutubeFieldValidator extends ValidatedTextWatcher {
        @Override
        public boolean validate(String currentValue) {
            return buildSocialNetwork(binding.youtubeInput, UserSocialNetwork.Type.YOUTUBE) != null;
        }
    }

    private class SoundcloudFieldValidator extends ValidatedTextWatcher {
        @Override
        public boolean validate(String currentValue) {
            return buildSocialNetwork(binding.soundcloudInput, UserSocialNetwork.Type.SOUNDCLOUD) != null;
        }
    }

    private class TwitterFieldValidator extends ValidatedTextWatcher {
        @Override
        public boolean validate(String currentValue) {
            return buildSocialNetwork(binding.twitterInput, UserSocialNetwork.Type.TWITTER) != null;
        }
    }

    // =============== OVERRIDDEN METHODS =============== //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The saved Bundle is read here, before onViewCreated runs setupViews, so the restored
        // user and image paths are in place when the views are filled.
        binding = EditProfileBinding.inflate(inflater, container, false);

        if (savedInstanceState != null) {
            user = savedInstanceState.getParcelable(SAVED_STATE_KEY_USER);
            picPath = savedInstanceState.getString(SAVED_STATE_KEY_USER_PIC_PATH, null);
            bgPicPath = savedInstanceState.getString(SAVED_STATE_KEY_USER_BG_PATH, null);
            tempCapturePath = savedInstanceState.getString(SAVED_STATE_KEY_TEMP_CAPTURE_PATH, null);
            tempCaptureBgPath = savedInstanceState.getString(SAVED_STATE_KEY_TEMP_CAPTURE_PATH_BG, null);
            contentChanged = savedInstanceState.getBoolean(SAVED_STATE_KEY_CONTENT_CHANGED, false);
            selectingBackground = savedInstanceState.getBoolean(SAVED_STATE_KEY_SELECTING_IMAGE_BG, false);
        }

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
        // A restored instance that has the user from the Bundle does not fetch it again.
        if (savedInstanceState == null || user == null) {
            loadUser();
        }

        // Start background selection if requested
        if (savedInstanceState == null && getArguments() != null && getArguments().getBoolean(ARG_START_BACKGROUND_SELECTION, false)) {
            // The arguments flag is honoured only on first creation. chooseBackground may then
            // fetch the skin pack or start a purchase straight away.
            chooseBackground();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem yields null if the inflated menu lacks the item, hence the check.
        MenuItem itemSave = menu.findItem(R.id.action_save);
        if (itemSave != null) {
            itemSave.setEnabled(isPendingChanges());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.actions_profile_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The return value of submitChanges is ignored, and the item is always consumed.
            case R.id.action_save:
                submitChanges();
                break;

            case R.id.action_settings:
                BattleMeIntent.startIntent(getActivity(), new Intent(getActivity(), SettingsActivity.class));
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The user is only stored when loaded; on restore getParcelable then yields null, and the
        // user is fetched again.
        if (user != null) {
            outState.putParcelable(SAVED_STATE_KEY_USER, user);
        }
        outState.putString(SAVED_STATE_KEY_USER_PIC_PATH, picPath);
        outState.putString(SAVED_STATE_KEY_USER_BG_PATH, bgPicPath);
        outState.putString(SAVED_STATE_KEY_TEMP_CAPTURE_PATH, tempCapturePath);
        outState.putString(SAVED_STATE_KEY_TEMP_CAPTURE_PATH_BG, tempCaptureBgPath);
        outState.putBoolean(SAVED_STATE_KEY_CONTENT_CHANGED, contentChanged);
        outState.putBoolean(SAVED_STATE_KEY_SELECTING_IMAGE_BG, selectingBackground);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code goes through handleActivityResult after the base class has seen the
        // result.
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start and stop events are paired on resume and pause, so the active-time event spans
        // only the time between them.
        AnalyticsTracker3.INSTANCE.trackActiveEvent("time.active.editProfile", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsTracker3.INSTANCE.trackActiveEvent("time.active.editProfile", false);
    }

}
