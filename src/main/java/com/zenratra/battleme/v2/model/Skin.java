/*
 * Skin record with a free flag, font color, id, numeric type, url and user id. It can be passed
 * through a Parcel or Java serialization. writeToParcel and the Parcel constructor must keep the
 * same field order, and getType turns the stored int into a PackType by ordinal.
 */
package com.zenratra.battleme.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Skin implements Parcelable, Serializable {
    public static final Parcelable.Creator<Skin> CREATOR = new Parcelable.Creator<Skin>() {
        @Override
        public Skin createFromParcel(Parcel source) {
            return new Skin(source);
        }

        @Override
        public Skin[] newArray(int size) {
            return new Skin[size];
        }
    };
    public boolean free;
    public String fontColor;
    public int id;
    public int type;
    public String url;
    public int userId;

    public Skin() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. free travels as a string, and
     * parseBoolean turns anything except "true" (ignoring case), including null, into false.
     */
    public Skin(Parcel source) {
        this.free = Boolean.parseBoolean(source.readString());
        this.url = source.readString();
        this.fontColor = source.readString();
        this.id = source.readInt();
        this.type = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFontColor() {
        return this.fontColor;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Linear search by ordinal: type 1 returns the second PackType constant, while a negative
     * value or one at or past the number of constants returns null.
     */
    public PackType getType() {
        for (PackType packType : PackType.values()) {
            if (packType.ordinal() == this.type) {
                return packType;
            }
        }
        return null;
    }

    public String getUrl() {
        return this.url;
    }

    public int getUserId() {
        return this.userId;
    }

    public boolean isFree() {
        return this.free;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Any change to this order must be mirrored in the Parcel constructor, or the fields will be
     * read back shifted.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(String.valueOf(this.free));
        parcel.writeString(this.url);
        parcel.writeString(this.fontColor);
        parcel.writeInt(this.id);
        parcel.writeInt(this.type);
    }
}
