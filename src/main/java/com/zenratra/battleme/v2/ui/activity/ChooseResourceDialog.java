/*
 * Lets the user pick an image from the camera or gallery, or an audio file, and hands the outcome
 * back to the caller. onCreate reads a TYPE extra and opens either the image chooser dialog or the
 * system audio chooser, and the pick comes back to onActivityResult. Request code 1 is audio, 2 is
 * gallery and 3 is camera. Successful image picks go to onFileSelected. Any other result is
 * forwarded to the optional RESULT_RECEIVER and set as this activity's result before it finishes.
 */
package com.zenratra.battleme.v2.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.MediaStore;

import com.zenratra.battleme.R;

import java.io.File;

import unnamed.AppInfo2;
import unnamed.ToastHelper;

public class ChooseResourceDialog extends Activity {

    /**
     * Read from the RESULT_RECEIVER extra in onCreate. When it is null, results go out only
     * through setResult.
     */
    public ResultReceiver mResultReceiver;
    /**
     * Kept so onDestroy can dismiss the dialog and avoid leaking its window.
     */
    public AlertDialog mDialog;

    public final Intent pickAudioIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    }

    public final void showChooserDialog() {
        final CharSequence[] items = new CharSequence[]{
                this.getString(R.string.dialog_take_photo),
                this.getString(R.string.dialog_gallery)
        };
        mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_add_photo)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog ends the activity without sending any result to
                        // the receiver.
                        finish();
                    }
                })
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The clicked label is matched against the string resources rather than by
                        // index, so the order of items does not matter.
                        if (items[which].equals(ChooseResourceDialog.this.getString(R.string.dialog_take_photo))) {
                            // Open the camera

                            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // EXTRA_OUTPUT makes the camera write to tempJpgPath. onActivityResult
                            // reads that path back for request code 3 instead of using the
                            // returned data.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppInfo2.tempJpgPath)));
                            // The broad catch turns any launch failure into a general error toast.
                            try {
                                startActivityForResult(intent, 3);
                            } catch (Exception e) {
                                ToastHelper.show(R.string.error_general);
                            }

                        } else if (items[which].equals(ChooseResourceDialog.this.getString(R.string.dialog_gallery))) {
                            // Open the gallery
                            final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            try {
                                startActivityForResult(intent, 2);
                            } catch (ActivityNotFoundException e) {
                                ToastHelper.show(R.string.activity_not_found_pick_image);
                            }
                        }
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Successful image picks return early, so for codes 2 and 3 this method neither notifies
        // the receiver nor finishes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                // Get the path of selected file
                onFileSelected(data.getData());
                return;
            }
            if (requestCode == 3) { // Create the path of the camera file
                onFileSelected(Uri.fromFile(new File(AppInfo2.tempJpgPath)));
                return;
            }
        }

        // Reached for audio results, cancellations and failures. The receiver gets the raw result
        // code plus REQUEST_CODE and RESULT_INTENT; for example, a cancelled audio pick sends
        // RESULT_CANCELED with REQUEST_CODE 1.
        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("REQUEST_CODE", requestCode);
            bundle.putParcelable("RESULT_INTENT", data);
            mResultReceiver.send(resultCode, bundle);
        }
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            mResultReceiver = intent.getParcelableExtra("RESULT_RECEIVER");
            // Runs only on first creation, so recreating the activity does not launch a second
            // picker.
            if (savedInstanceState == null) {
                String type = intent.getStringExtra("TYPE");

                if ("TYPE_IMAGE".equals(type)) {
                    showChooserDialog();
                } else if ("TYPE_FILE".equals(type)) {
                    // Wrapped in createChooser so the user picks an app each time and no default
                    // is stored.
                    startActivityForResult(Intent.createChooser(pickAudioIntent(), getString(R.string.select_audio)), 1);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public final void onFileSelected(Uri data) {
    }
}
