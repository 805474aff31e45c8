/*
 * Receives the result of the privacy-agreement request and ignores both success and error, so the
 * request's outcome changes nothing on screen.
 */
package com.zenratra.battleme.section.main

import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback

class PrivacyPostCallback : ApiCallback<Void>() {

    override fun onSuccess2(response: Void?, response2: Response) {
        // Do nothing by default
    }

    override fun onError(error: ErrorResponse?, e: RetrofitError?) {
        // Do nothing by default
    }
}
