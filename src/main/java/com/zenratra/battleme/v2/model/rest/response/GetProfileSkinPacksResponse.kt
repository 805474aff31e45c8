/*
 * Carries nullable skin packs and an optional custom background purchase for a profile.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.SkinPack
import com.zenratra.battleme.v2.model.shop.PurchaseDto

data class GetProfileSkinPacksResponse(
    val result: List<SkinPack>?,
    val customBackground: PurchaseDto?,
)
