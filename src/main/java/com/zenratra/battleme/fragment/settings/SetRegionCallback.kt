/*
 * Handles the server reply to a region change. On success it stores the region as the user's
 * locale and reloads settings; on error it only logs, so the locale stays unchanged.
 */
package com.zenratra.battleme.fragment.settings

import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.SetUsersRegionsResponse
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.Logger
import unnamed.SettingsManager
import unnamed.UserSession

class SetRegionCallback(
        private val mRegion: String
) : ApiCallback<SetUsersRegionsResponse>() {

    override fun onError(response: ErrorResponse?, e: RetrofitError?) {
        Logger.log("setUsersRegions error")
    }

    override fun onSuccess2(uploadResponse: SetUsersRegionsResponse?, response: Response) {
        UserSession.setUserLocale(mRegion)
        Logger.log("setUsersRegions success true")

        SettingsManager.loadSettings(null, true)
    }
}
