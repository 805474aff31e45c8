/*
 * Bottom-sheet survey that asks what went wrong with a recording's sound and routes the answer.
 * setupViews runs once the binding is inflated and wires the close, optimal-parameters, submit,
 * contact and "other" controls. Submit may first ask for an email and then calls submitSurvey.
 * submitSurvey picks one reason from the checked boxes, prepares the recording for upload for
 * sound-quality reasons, posts free text as a complaint, tracks and logs the answer, shows a
 * follow-up hint and dismisses.
 */
package com.zenratra.battleme.fragment.studio;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenratra.battleme.R;
import com.zenratra.battleme.v2.base.BattleMeIntent;
import com.zenratra.battleme.v2.base.dialog.BillingBottomDialogFragment;
import com.zenratra.battleme.v2.model.rest.request.ComplaintRequest;
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse;
import com.zenratra.battleme.v2.rest.WebApiManager;
import com.zenratra.battleme.v2.service.TrackUploadService;
import com.zenratra.battleme.v2.ui.activity.section.MailActivity;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;

import unnamed.ApiCallback;
import unnamed.AnalyticsTracker3;
import unnamed.AppInfo2;
import unnamed.AudioConfig;
import unnamed.DialogCallback;
import unnamed.DialogHelper;
import unnamed.InputCallback;
import unnamed.Logger;
import unnamed.RecordingSurveyBinding;
import unnamed.SurveyReason;
import unnamed.TextUtils2;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VoiceRecordingStore;

public class RecordingSurveyDialogFragment extends BillingBottomDialogFragment
{
    /**
     * Set in onCreateView; every listener and submitSurvey read the checkboxes through it.
     */
    public RecordingSurveyBinding binding;

    public static BillingBottomDialogFragment newInstance()
    {
        return new RecordingSurveyDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        binding = RecordingSurveyBinding.inflate(inflater, container, false);
        // setupViews dereferences binding, so it must come after the inflate.
        setupViews();

        return binding.getRoot();
    }

    public final void setupViews()
    {
        binding.closeButton.setOnClickListener(v ->
                dismissAllowingStateLoss());
        // The latency-fix section stays visible only when both AudioConfig checks pass; if either
        // fails, it is hidden.
        if (!AudioConfig.isUseForRecordingEnabled() || !AudioConfig.hasSavedParams())
        {
            binding.latencyFixLayout.setVisibility(View.GONE);
        }
        // The checkbox starts from the stored optimal-params flag; the click handler writes its
        // new state back through setUseOptimalAudioParams.
        binding.optimalParamsCheckBox.setChecked(AudioConfig.isOptimalAudioParamsEnabled());
        binding.optimalParamsCheckBox.setOnClickListener(v ->
        {
            boolean newFlag = !binding.optimalParamsCheckBox.isChecked();
            binding.optimalParamsCheckBox.setChecked(newFlag);

            Pair<Integer, Integer> presetParamsWithLatencyFix = AudioConfig.getRecordingParamsFor(true);
            int latencyFixAudioFormat = presetParamsWithLatencyFix.first;
            int latencyFixDownsampleFactor = presetParamsWithLatencyFix.second;

            AudioConfig.setUseOptimalAudioParams(newFlag);


            Pair<Integer, Integer> recordingParams = AudioConfig.getRecordingParams();
            final int sampleRate = recordingParams.first;
            final int downsampleFactor = recordingParams.second;
            boolean isHeadsetUsed = VoiceRecordingStore.getCurrentRecording().isHeadsetUsed();
        });

        setSurveyButton(binding.actionButtons.submitFeedbackButton, R.string.studio_dialog_survey_submit_feedback, v ->
        {
            // The email prompt appears only for the four sound-quality reasons and only when the
            // session has no saved email; latency, other, none or no selection go straight to
            // submitSurvey with a null email.
            if (binding.robotCheck.isChecked() || binding.hamsterCheck.isChecked() || binding.distortionCheck.isChecked() || binding.voiceQuietCheck.isChecked())
            {
                String email = UserSession.getEmail();
                if (TextUtils.isEmpty(email))
                {
                    DialogHelper.showInputDialogFull(getActivity(), TextUtils2.getString2(R.string.enter_email_for_developers), R.string.submit,
                            0, 0, R.string.email_hint, null, false, new InputCallback()
                            {
                                @Override
                                public void onConfirmed(String text)
                                {
                                    // The entered text is passed as-is as the email for the debug
                                    // report.
                                    submitSurvey(text);
                                }

                                @Override
                                public void onCanceled()
                                {
                                    // Cancelling still submits the survey, just without an email.
                                    submitSurvey(null);
                                }
                            });
                    // Returning here keeps submitSurvey from running twice; the dialog callbacks
                    // make the only call.
                    return;
                }
            }
            submitSurvey(null);
        });

        binding.actionButtons.contactDevelopersButton.setMaxLines(2);
        binding.actionButtons.contactDevelopersButton.setPadding(0, 0, 0, 0);
        binding.actionButtons.contactDevelopersButton.setText(R.string.studio_dialog_survey_contact_developers);
        // Opens the mail screen without dismissing this dialog.
        binding.actionButtons.contactDevelopersButton.setOnClickListener(v ->
        {
            BattleMeIntent.startIntent(getActivity(), MailActivity.createIntent(getActivity()));
        });
        binding.actionButtons.contactDevelopersContainer.setVisibility(View.VISIBLE);

        binding.otherCheck.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            // INVISIBLE rather than GONE keeps the field's space reserved, so the layout does not
            // shift when the box toggles; any earlier empty-field error is cleared on each toggle.
            binding.complaintInput.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            binding.complaintInput.setError(null);
        });
    }

    /**
     * Gives the button the shared two-line, zero-padding look and makes it visible before
     * attaching the handler.
     */
    private void setSurveyButton(final TextView button, int titleResId, View.OnClickListener onClickListener)
    {
        button.setVisibility(View.VISIBLE);
        button.setMaxLines(2);
        button.setPadding(0, 0, 0, 0);
        button.setText(titleResId);

        button.setOnClickListener(onClickListener);
    }

    /**
     * Only the first checked box, in the order latency, robot, distortion, hamster, voice quiet,
     * other, none, decides the reason; with robot and hamster both checked, the reason is ROBOT.
     * The email may be null and is used only in the debug report.
     */
    public final void submitSurvey(final String email)
    {
        final boolean isHeadsetUsed = VoiceRecordingStore.getCurrentRecording().isHeadsetUsed();
        AudioConfig.getSuperpoweredBufferSizeFactor();
        File normalizedWavFile = new File(AppInfo2.d1NormWavPath);
        SurveyReason reason;
        String complaintText = "";
        if (binding.latencyCheck.isChecked())
        {
            reason = SurveyReason.LATENCY;
        } else if (binding.robotCheck.isChecked())
        {
            reason = SurveyReason.ROBOT;
            // Uses the normalized WAV when that file exists and falls back to the raw WAV path;
            // the upload path is built from the reason name and headset use.
            String path = normalizedWavFile.exists() ? AppInfo2.d1NormWavPath : AppInfo2.d1WavPath;
            TrackUploadService.prepareFile(path, TrackUploadService.buildUploadPath(reason.name(), isHeadsetUsed));
        } else if (binding.distortionCheck.isChecked())
        {
            reason = SurveyReason.DISTORTION;
            String path = normalizedWavFile.exists() ? AppInfo2.d1NormWavPath : AppInfo2.d1WavPath;
            TrackUploadService.prepareFile(path, TrackUploadService.buildUploadPath(reason.name(), isHeadsetUsed));
        } else if (binding.hamsterCheck.isChecked())
        {
            reason = SurveyReason.HAMSTER;
            String path = normalizedWavFile.exists() ? AppInfo2.d1NormWavPath : AppInfo2.d1WavPath;
            TrackUploadService.prepareFile(path, TrackUploadService.buildUploadPath(reason.name(), isHeadsetUsed));
        } else if (binding.voiceQuietCheck.isChecked())
        {
            reason = SurveyReason.VOICE_QUIET;
            String path = normalizedWavFile.exists() ? AppInfo2.d1NormWavPath : AppInfo2.d1WavPath;
            TrackUploadService.prepareFile(path, TrackUploadService.buildUploadPath(reason.name(), isHeadsetUsed));
        } else if (binding.otherCheck.isChecked())
        {
            reason = SurveyReason.OTHER;
            // "Other" needs non-empty trimmed text: an empty field gets an error and the method
            // returns without tracking, logging or dismissing, so the user can type and submit
            // again.
            complaintText = binding.complaintInput.getText().toString().trim();
            if (TextUtils.isEmpty(complaintText))
            {
                binding.complaintInput.setError(TextUtils2.getString2(R.string.field_empty_error));
                return;
            } else
            {
                WebApiManager.getApi().postComplaint(new ComplaintRequest("tr:0", "Recording survey: " + complaintText), new ApiCallback<Void>()
                {
                    @Override
                    public void onRequestFinished(boolean success)
                    {
                        // The thank-you toast ignores the success flag.
                        ToastHelper.show(R.string.thank_you);
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse, RetrofitError error)
                    {

                    }

                    @Override
                    public void onSuccess2(Void model, Response response)
                    {

                    }
                });
            }
        } else if (binding.noneCheck.isChecked())
        {
            // "None" tracks only the OK answer and closes the dialog, skipping the debug log and
            // the hints.
            reason = SurveyReason.OK;
            AnalyticsTracker3.INSTANCE.trackRecordingSurvey(reason);
            dismissAllowingStateLoss();
            return;
        } else
        {
            // Reached when no box is checked.
            reason = null;
        }

        if (reason != null)
        {
            AnalyticsTracker3.INSTANCE.trackRecordingSurvey(reason);
        }

        // A missing reason is not tracked but is still logged, filed as OTHER.
        if (reason == null)
            reason = SurveyReason.OTHER;

        // The debug report combines the email, the reason name and the complaint text, which stays
        // empty for every reason except other.
        String errorText = AppInfo2.buildDebugInfo(email, reason.name(), complaintText);
        if (reason == SurveyReason.LATENCY)
        {
            // Each reason goes to its own log method; they all wrap the same text in a new
            // exception, whose stack trace names the method that created it, which tells the
            // reasons apart.
            logLatency(errorText);
        } else if (reason == SurveyReason.ROBOT)
        {
            logRobot(errorText);
        } else if (reason == SurveyReason.DISTORTION)
        {
            logDistortion(errorText);
        } else if (reason == SurveyReason.HAMSTER)
        {
            logHamster(errorText);
        } else if (reason == SurveyReason.VOICE_QUIET)
        {
            logVoiceQuiet(errorText);
        } else
        {
            logOther(errorText);
        }

        // The hint is chosen from the checkboxes again, not from reason, so hamster-only, other or
        // nothing checked all fall to the last branch; there a hint shows only when the recording
        // option is off, and otherwise a thank-you toast appears.
        if (binding.latencyCheck.isChecked())
        {
            DialogHelper.showResAlertSimple(getActivity(), R.string.dialog_mixing_try_shift, android.R.string.ok, new DialogCallback()
            {
            });
        } else if (binding.robotCheck.isChecked() || binding.voiceQuietCheck.isChecked() || binding.distortionCheck.isChecked())
        {
            // For robot, voice quiet or distortion, the preset hint shows only when the recording
            // option is on; otherwise no message appears.
            if (AudioConfig.isUseForRecordingEnabled())
            {
                DialogHelper.showResAlertSimple(getActivity(), R.string.dialog_mixing_try_change_preset, android.R.string.ok, new DialogCallback()
                {
                });
            }
        } else
        {
            if (!AudioConfig.isUseForRecordingEnabled())
            {
                DialogHelper.showResAlertSimple(getActivity(), R.string.dialog_mixing_try_superpowered, android.R.string.ok, new DialogCallback());
            } else
            {
                ToastHelper.show(R.string.thank_you);
            }
        }
        // Dismissing with state loss allowed lets the dialog close even after the host has saved
        // its state.
        dismissAllowingStateLoss();
    }

    /**
     * Same body as the other five log methods; only the method name differs.
     */
    public final void logDistortion(String text)
    {
        Logger.logException(new Exception(text), text);
    }

    public final void logHamster(String text)
    {
        Logger.logException(new Exception(text), text);
    }

    public final void logLatency(String text)
    {
        Logger.logException(new Exception(text), text);
    }

    public final void logOther(String text)
    {
        Logger.logException(new Exception(text), text);
    }

    public final void logRobot(String text)
    {
        Logger.logException(new Exception(text), text);
    }

    public final void logVoiceQuiet(String text)
    {
        Logger.logException(new Exception(text), text);
    }
}
