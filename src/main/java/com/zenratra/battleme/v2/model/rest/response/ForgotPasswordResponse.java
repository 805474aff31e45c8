/*
 * Carries a message and a type string; the two is-methods compare the type against the constants
 * declared here.
 */
package com.zenratra.battleme.v2.model.rest.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordResponse {
    public static final String TYPE_SOCIAL_LOGIN = "SOCIAL_LOGIN";
    public static final String TYPE_EMAIL_SENT = "EMAIL_SENT";

    @SerializedName("msg") public String mMessage;
    @SerializedName("type") public String mType;

    public String getMessage() {
        return mMessage;
    }

    /**
     * TextUtils.equals accepts a null mType and then returns false; since the two constants
     * differ, at most one of isEmailSent and isLoggedInSocial can be true.
     */
    public boolean isEmailSent() {
        return TextUtils.equals(mType, TYPE_EMAIL_SENT);
    }

    public boolean isLoggedInSocial() {
        return TextUtils.equals(mType, TYPE_SOCIAL_LOGIN);
    }

    public void setMessage(String pMessage) {
        mMessage = pMessage;
    }

    public void setType(String pType) {
        mType = pType;
    }
}
