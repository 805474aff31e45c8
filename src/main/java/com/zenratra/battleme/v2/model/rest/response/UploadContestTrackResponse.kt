/*
 * Maps the JSON result flag onto isSuccess, a mutable Boolean property.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.google.gson.annotations.SerializedName

data class UploadContestTrackResponse(@SerializedName("result") var isSuccess: Boolean)
