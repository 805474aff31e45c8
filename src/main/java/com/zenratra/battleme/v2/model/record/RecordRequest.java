/*
 * Parcelable description of one audio recording job: an id, an output file path, a recording
 * interval in milliseconds, a sample rate, a buffer size and a stereo flag. It is built with the
 * constructor, changed through setters, and moved across component boundaries by writing the six
 * values to a Parcel and reading them back in the same order.
 */
package com.zenratra.battleme.v2.model.record;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordRequest implements Parcelable {
    public static final String TAG = "RecordRequest";

    public String mRequestId;
    public String mDestinationPath;
    public long mRecordingTimeIntervalMs;
    public int mSampleRate;
    public boolean mStereo;
    public int mBufferSize;

    /**
     * The argument order puts bufferSize before stereo, while the parcel order puts stereo first;
     * callers must follow this signature.
     */
    public RecordRequest(String mRequestId, String mDestinationPath,
                         long mRecordingTimeIntervalMs, int mSampleRate, int mBufferSize, boolean mStereo) {
        super();
        this.mRequestId = mRequestId;
        this.mDestinationPath = mDestinationPath;
        this.mRecordingTimeIntervalMs = mRecordingTimeIntervalMs;
        this.mSampleRate = mSampleRate;
        this.mStereo = mStereo;
        this.mBufferSize = mBufferSize;
    }

    public int getBufferSize() {
        return mBufferSize;
    }

    public String getDestinationPath() {
        return mDestinationPath;
    }

    public long getRecordingTimeIntervalMs() {
        return mRecordingTimeIntervalMs;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public boolean isStereo() {
        return mStereo;
    }

    public void setBufferSize(int mBufferSize) {
        this.mBufferSize = mBufferSize;
    }

    public void setDestinationPath(String mDestinationPath) {
        this.mDestinationPath = mDestinationPath;
    }

    public void setRecordingTimeIntervalMs(long mRecordingTimeIntervalMs) {
        this.mRecordingTimeIntervalMs = mRecordingTimeIntervalMs;
    }

    public void setRequestId(String mRequestId) {
        this.mRequestId = mRequestId;
    }

    public void setStereo(boolean mStereo) {
        this.mStereo = mStereo;
    }

    /**
     * PARCELABLE
     */

    public RecordRequest(Parcel in) {
        mRequestId = in.readString();
        mDestinationPath = in.readString();
        // readLong and readInt must match the writeLong and writeInt calls in type and position;
        // reading an int where a long was written would misalign every later value.
        mRecordingTimeIntervalMs = in.readLong();
        mSampleRate = in.readInt();
        // Stereo travels as an int, so 1 reads back as true and any other value as false.
        mStereo = in.readInt() == 1;
        mBufferSize = in.readInt();
    }

    public static final Creator<RecordRequest> CREATOR = new Creator<RecordRequest>() {
        @Override
        public RecordRequest createFromParcel(Parcel in) {
            return new RecordRequest(in);
        }

        @Override
        public RecordRequest[] newArray(int size) {
            return new RecordRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mRequestId);
        parcel.writeString(mDestinationPath);
        parcel.writeLong(mRecordingTimeIntervalMs);
        parcel.writeInt(mSampleRate);
        // Written as 1 or 0 to match the readInt() == 1 check in the Parcel constructor.
        parcel.writeInt(mStereo ? 1 : 0);
        parcel.writeInt(mBufferSize);
    }

}
