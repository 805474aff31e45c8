/*
 * Maps the JSON key result onto a list of FavoriteWrapper objects, exposed through
 * getFavoriteWrappers.
 */
package com.zenratra.battleme.v2.model.rest.response;

import com.zenratra.battleme.v2.model.record.FavoriteWrapper;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class GetFavoritesResponse {

    @SerializedName("result") public List<FavoriteWrapper> mFavoriteWrappers;

    public List<FavoriteWrapper> getFavoriteWrappers() {
        return mFavoriteWrappers;
    }
}
