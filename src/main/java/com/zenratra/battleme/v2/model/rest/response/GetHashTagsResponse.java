/*
 * Wraps the JSON result array as a list of HashTag objects, with a getter and a setter for it.
 */
package com.zenratra.battleme.v2.model.rest.response;

import com.zenratra.battleme.v2.model.HashTag;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class GetHashTagsResponse {

    @SerializedName("result") public List<HashTag> mResult;

    public List<HashTag> getResult() {
        return mResult;
    }

    public void setResult(List<HashTag> pResult) {
        mResult = pResult;
    }
}
