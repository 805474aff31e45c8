/*
 * Discovery sections under result, each a DiscoverySection with any type argument.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.discovery.DiscoverySection

data class GetDiscoveryContentResponse(
        val result: List<DiscoverySection<*>>
)
