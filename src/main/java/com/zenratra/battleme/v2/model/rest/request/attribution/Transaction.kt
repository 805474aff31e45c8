/*
 * Purchase details nested in MagnusSubTrackRequest as its transaction property.
 */
package com.zenratra.battleme.v2.model.rest.request.attribution

import com.google.gson.annotations.SerializedName

/**
 * countryCode defaults to null and may be omitted, but currency must be passed.
 */
class Transaction(
        val productId: String,
        @SerializedName("purchaseToken") val purchaseToken: String,
        val orderId: String,
        val isOneTimePayment: Boolean,
        val revenue: Float,
        val currency: String?,
        val countryCode: String? = null
)
