/*
 * Retrofit method annotation that sends DELETE with a request body; value gives the endpoint path.
 */
package com.zenratra.battleme.v2.model.rest

import retrofit.http.RestMethod

/** Performs an HTTP DELETE request.  */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@RestMethod(
    value = "DELETE",
    hasBody = true
)
annotation class DELETEBODY(
    val value: String
)
