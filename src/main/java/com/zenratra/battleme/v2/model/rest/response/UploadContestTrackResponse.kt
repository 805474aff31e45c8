package com.zenratra.battleme.v2.model.rest.response

import unnamed.JsonKey

/**
 * The JSON result key fills isSuccess, so renaming the property keeps that key.
 */
data class UploadContestTrackResponse(@JsonKey("result") var isSuccess: Boolean)
