/*
 * Links a user to one social network account, holding the network id, account id, web URL and app
 * URI as Gson-mapped strings, and travels between components as a Parcelable. The network id is
 * stored as text and resolved to the Type enum on read. Each Type supplies a profile icon
 * resource, the network's Android package name and the start of its web URL. Parcel order is
 * socialType, accountId, url, appUri in both directions.
 */
package com.zenratra.battleme.v2.model.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratra.battleme.R;

import unnamed.EnumUtils;
import com.google.gson.annotations.SerializedName;

public class UserSocialNetwork implements Parcelable {

    @SerializedName("id") public String mSocialType;
    @SerializedName("accountId") public String mAccountId;
    @SerializedName("url") public String mUrl;
    @SerializedName("appUri") public String mAppUri;

    public UserSocialNetwork() {
    }

    /**
     * Stores the constant's name, e.g. Type.FB becomes "FB", which is the form getSocialType later
     * passes to EnumUtils.fromString.
     */
    public UserSocialNetwork(Type socialType) {
        mSocialType = socialType.name();
    }

    /**
     * Constant names are the strings expected in mSocialType; each carries a drawable resource id,
     * an app package name and a web URL prefix.
     */
    public enum Type {
        IG(R.drawable.icon_social_inst, "com.instagram.android", "https://www.instagram.com/"),
        FB(R.drawable.icon_social_fb, "com.facebook.katana", "https://www.facebook.com/"),
        TWITTER(R.drawable.icon_social_twitter, "com.twitter.android", "https://twitter.com/"),
        SOUNDCLOUD(R.drawable.icon_social_soundcloud, "com.soundcloud.android", "https://soundcloud.com/"),
        YOUTUBE(R.drawable.icon_social_youtube, "com.google.android.youtube", "https://www.youtube.com/user/"),
        /**
         * Passed as the default by getSocialType.
         */
        UNKNOWN(R.drawable.ic_tournament_circle_gold, "", "");

        public final int mProfileIconDrawableResId;
        public final String mAppPackageId;
        public final String mWebUrlStartPath;

        Type(int pProfileIconDrawableResId, String pAppPackageId, String pWebUrlStart) {
            mProfileIconDrawableResId = pProfileIconDrawableResId;
            mAppPackageId = pAppPackageId;
            mWebUrlStartPath = pWebUrlStart;
        }

        public String getAppPackageId() {
            return mAppPackageId;
        }

        public int getProfileIconDrawableResId() {
            return mProfileIconDrawableResId;
        }

        public String getWebUrlStartPath() {
            return mWebUrlStartPath;
        }
    }
    public String getAccountId() {
        return mAccountId;
    }

    public String getAppUri() {
        return mAppUri;
    }

    public Type getSocialType() {
        // Resolves mSocialType with Type.UNKNOWN as the default; the raw string stays available
        // through getSocialTypeString.
        return EnumUtils.fromString(Type.class, mSocialType, Type.UNKNOWN);
    }

    public String getSocialTypeString() {
        return mSocialType;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setAccountId(String pAccountId) {
        mAccountId = pAccountId;
    }

    public void setAppUri(String pAppUri) {
        mAppUri = pAppUri;
    }

    public void setSocialType(String pSocialType) {
        mSocialType = pSocialType;
    }

    public void setUrl(String pUrl) {
        mUrl = pUrl;
    }

    /**
     * PARCELABLE
     */
    public UserSocialNetwork(Parcel in) {
        // Must mirror writeToParcel's order exactly; all four values are strings, so a mismatch
        // would silently swap fields rather than fail.
        mSocialType = in.readString();
        mAccountId = in.readString();
        mUrl = in.readString();
        mAppUri = in.readString();
    }

    public static final Creator<UserSocialNetwork> CREATOR = new Creator<UserSocialNetwork>() {
        @Override
        public UserSocialNetwork createFromParcel(Parcel in) {
            return new UserSocialNetwork(in);
        }

        @Override
        public UserSocialNetwork[] newArray(int size) {
            return new UserSocialNetwork[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mSocialType);
        parcel.writeString(mAccountId);
        parcel.writeString(mUrl);
        parcel.writeString(mAppUri);
    }
}
