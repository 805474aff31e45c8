package com.zenratra.battleme.v2.model.rest.response

/**
 * The version code of the newest Android build; null when absent.
 */
data class GetVersResponse(val result: Int? = null)
