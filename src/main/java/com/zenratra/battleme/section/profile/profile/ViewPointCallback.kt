/*
 * Callback passed to the setViewPoint request. On success it only logs the increment, and errors
 * are ignored, so failed view recording is neither reported nor retried.
 */
package com.zenratra.battleme.section.profile.profile

import com.zenratra.battleme.v2.model.ViewPoint
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.Logger

class ViewPointCallback : ApiCallback<ViewPoint>() {

    override fun onSuccess2(viewPoint: ViewPoint?, response: Response) {
        Logger.log("Views incremented successfully")
    }

    override fun onError(errorResponse: ErrorResponse?, error: RetrofitError?) {}
}
