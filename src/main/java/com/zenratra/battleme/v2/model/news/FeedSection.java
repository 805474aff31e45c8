/*
 * Fixed set of feed sections, each pairing a URL path segment with the name of the table that
 * holds that section's metadata; both values are set once per constant and read through the
 * getters or the public fields.
 */
package com.zenratra.battleme.v2.model.news;

public enum  FeedSection {
    HOT("hot", "feeds_hot_metadata"),
    GENERAL("common", "feeds_common_metadata"),
    VIDEO("video", "feeds_video_metadata"),
    MINE("my", "feeds_my_metadata");


    public final String mSectionUrlPath;
    public final String mSectionTableName;

    FeedSection(String pSectionUrlPath, String pSectionTableName) {
        mSectionUrlPath = pSectionUrlPath;
        mSectionTableName = pSectionTableName;
    }

    public String getSectionTableName() {
        return mSectionTableName;
    }

    public String getSectionUrlPath() {
        return mSectionUrlPath;
    }
}
