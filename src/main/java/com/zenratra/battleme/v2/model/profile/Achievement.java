/*
 * Achievement record filled by Gson from the JSON keys in its annotations and passed between
 * Android components as a Parcelable. Id and type are kept as raw strings and only turned into the
 * Id and Type enums when read, so an unrecognised value still survives parceling and the string
 * getter. Parceling writes and reads the five strings in one fixed order.
 */
package com.zenratra.battleme.v2.model.profile;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.EnumUtils;
import com.google.gson.annotations.SerializedName;

public class Achievement implements Parcelable {
    /**
     * Each annotation ties a field to its JSON key, so the m-prefixed Java names can differ from
     * the keys.
     */
    @SerializedName("id") public String mId;
    @SerializedName("type") public String mType;
    @SerializedName("title") public String mTitle;
    @SerializedName("subtitle") public String mSubtitle;
    @SerializedName("image") public String mImageUrl;

    /**
     * Constant names are what getId matches the stored mId string against.
     */
    public enum Id {
        BATTLE_WIN_COUNT,
        TOUR_WIN_COUNT,
        TRACK_COUNT,
        BATTLE_COUNT,
        COLLAB_COUNT,
        PROFILE_VIEW_COUNT,
        PLAY_COUNT,
        LIKE_COUNT,
        SOLO_TOP_RANK,
        BATTLE_TOP_RANK,
        BENJI_TOP_RANK,
        MAKE_FIRST_BATTLE,
        TOURNAMENT_COUNT,
        UNKNOWN,
    }

    public enum Type {
        DEFAULT,

        DETAIL,

        UNKNOWN
    }

    public Achievement() {
    }

    public Achievement(String pId, String pType, String pTitle, String pSubtitle, String pImageUrl) {
        mId = pId;
        mType = pType;
        mTitle = pTitle;
        mSubtitle = pSubtitle;
        mImageUrl = pImageUrl;
    }

    /**
     * Resolves the stored string through EnumUtils.fromString with Id.UNKNOWN passed as the
     * default, so callers get an enum constant while mId keeps the original text.
     */
    public Id getId() {
        return EnumUtils.fromString(Id.class, mId, Id.UNKNOWN);
    }

    public String getIdStringValue() {
        return mId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Same conversion as getId, applied to mType with Type.UNKNOWN passed as the default.
     */
    public Type getType() {
        return EnumUtils.fromString(Type.class, mType, Type.UNKNOWN);
    }

    public void setId(String pId) {
        mId = pId;
    }

    public void setImageUrl(String pImageUrl) {
        mImageUrl = pImageUrl;
    }

    public void setSubtitle(String pSubtitle) {
        mSubtitle = pSubtitle;
    }

    public void setTitle(String pTitle) {
        mTitle = pTitle;
    }

    public void setType(String pType) {
        mType = pType;
    }

    /**
     * PARCELABLE
     */
    public Achievement(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; since all five are
        // strings, reordering either side would put values into the wrong fields without any
        // error.
        mId = in.readString();
        mType = in.readString();
        mTitle = in.readString();
        mSubtitle = in.readString();
        mImageUrl = in.readString();
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<Achievement> CREATOR = new Creator<Achievement>() {
        @Override
        public Achievement createFromParcel(Parcel in) {
            return new Achievement(in);
        }

        @Override
        public Achievement[] newArray(int size) {
            return new Achievement[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mType);
        parcel.writeString(mTitle);
        parcel.writeString(mSubtitle);
        parcel.writeString(mImageUrl);
    }
}
