package com.zenratra.battleme.v2.model.rest.response

/**
 * Region names: all regions, or the ones the user chose. Null when absent.
 */
data class GetRegionsResponse(val result: List<String>? = null)
