/*
 * Receives the result of the beat metrics API call and ignores both success and error, so the
 * request is fire-and-forget.
 */
package com.zenratra.battleme.fragment.studio

import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback

class BeatMetricsCallback : ApiCallback<Void>() {
    override fun onSuccess2(v: Void?, response: Response) {
    }

    override fun onError(error: ErrorResponse?, retrofitError: RetrofitError?) {
    }
}
