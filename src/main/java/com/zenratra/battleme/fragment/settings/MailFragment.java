/*
 * Collects a reply email and a message, checks them, and sends them to the web API as feedback.
 * onCreateView binds the input views, wires the send button to this fragment and fills in the
 * email from the saved session. A click on the send button reaches submitFeedback, which validates
 * the input, shows the full-screen progress view and posts the request. The async callbacks touch
 * views only while the fragment is still added, because the reply can arrive after it has left its
 * activity.
 */
package com.zenratra.battleme.fragment.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zenratra.battleme.R;
import com.zenratra.battleme.v2.base.BaseFragment;
import com.zenratra.battleme.v2.model.Feedback;
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse;
import com.zenratra.battleme.v2.rest.WebApiManager;

import retrofit.RetrofitError;
import retrofit.client.Response;

import unnamed.ApiCallback;
import unnamed.Logger;
import unnamed.ToastHelper;
import unnamed.UserNameChecker;
import unnamed.UserSession;

/**
 * A simple {@link BaseFragment} subclass.
 */
public class MailFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * Assigned in onCreateView and null until then, so submitFeedback and prefillEmail must only
     * run after the view is created.
     */
    public EditText emailField;
    public EditText messageField;
    public Button sendButton;
    public View progressView;

    public MailFragment()
    {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_mail, container, false);

        emailField = (EditText) fragmentView.findViewById(R.id.emailEt);
        messageField = (EditText) fragmentView.findViewById(R.id.mailEt);
        sendButton = (Button) fragmentView.findViewById(R.id.sendBtn);
        sendButton.setOnClickListener(this);
        progressView = fragmentView.findViewById(R.id.progress_whole_screen);

        // Runs after emailField is bound; a saved session email replaces the field's text, and an
        // empty one leaves the field unchanged.
        prefillEmail();

        return fragmentView;
    }

    public final void submitFeedback()
    {
        // The email is trimmed but the message is sent as typed, so leading and trailing spaces
        // count toward its length.
        final String email = emailField.getText().toString().trim();
        final String message = messageField.getText().toString();
        
        if (TextUtils.isEmpty(email)) 
        {
            ToastHelper.show(R.string.input_email);
            return;
        }
        // A non-null result means the validator rejected the address; this method then stops
        // without showing a toast of its own.
        if (UserNameChecker.instance.validateEmail(email, true) != null)
        {
            return;
        }
        // The message must be longer than 15 characters: a 15-character message is refused and a
        // 16-character one passes.
        if (message.length() <= 15) 
        {
            ToastHelper.show(R.string.msg_too_short);
            return;
        }

        progressView.setVisibility(View.VISIBLE);

        WebApiManager.getApi().sendFeedback(email, message, null, null,
                new ApiCallback<Feedback>() {
                    @Override
                    public void onRequestFinished(boolean success)
                    {
                        // Hiding the progress view is skipped when the fragment is no longer
                        // added.
                        if (isAdded()) 
                        {
                            progressView.setVisibility(View.GONE);
                        }
                    }
    
                    @Override
                    public void onError(ErrorResponse errorResponse, RetrofitError error)
                    {
                        ToastHelper.show(R.string.notification_feedback_fail);
                    }
    
                    @Override
                    public void onSuccess2(Feedback model, Response response)
                    {
                        ToastHelper.show(R.string.notification_feedback_success);
    
                        // Чистим поле с письмом
                        if (isAdded()) 
                        {
                            messageField.setText("");
                        }
    
                    }
                });
    }

    public final void prefillEmail()
    {
        final String savedUsersEmail = UserSession.getEmail();
        if (!TextUtils.isEmpty(savedUsersEmail)) 
        {
            emailField.setText(savedUsersEmail);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the send button is handled; clicks from any other view id fall through and do
        // nothing.
        switch (v.getId()) 
        {
            case R.id.sendBtn:
                Logger.log("R.id.sendBtn");
                submitFeedback();
                break;
        }

    }
}
