/*
 * Describes a request's state as a Status plus optional error details, with shared LOADING and
 * LOADED instances and an error factory.
 */
package com.zenratra.battleme.v2.model.rest

import com.zenratra.battleme.v2.model.rest.response.ErrorResponse

data class ResourceState(
        val status : Status,
        val error: ErrorResponse? = null,
        val errorMessage : String? = null
) {
    companion object {
        val LOADING = ResourceState(Status.RUNNING)
        val LOADED = ResourceState(Status.SUCCESS)
        /**
         * Sets FAILED and the given response, leaving errorMessage null.
         */
        fun error(response: ErrorResponse?) = ResourceState(Status.FAILED, response)
    }
}
