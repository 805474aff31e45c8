/*
 * Describes a settings response whose fields are either nullable or given defaults, with popup,
 * in-app purchase and privacy options grouped into nested data classes.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.shop.PurchaseDto
import com.zenratra.battleme.v2.model.shop.trial.TrialPopup
import com.google.gson.annotations.SerializedName

/**
 * SerializedName binds the JSON names chatUid, amplitude and regionName to differently named properties.
 */
data class GetSettingsResponse(
    @SerializedName("chatUid")
    val regionChatUid: String? = null,
    var uploadBeatFormUrl: String? = null,
    var addToHotCostInBenjis: Int = 0,
    var androidAddToHotSKU: String? = null,
    @SerializedName("amplitude")
    var isAmplitude: Boolean = false,
    var votingPower: Int = 1,
    var whippingBoys: List<Int>? = null,
    var onboarding: SettingsOnboardingResponse? = null,
    val popupConfigs: PopupConfigs?,
    val inApps: InAppItems?,
    val privacy: Privacy?,
    val crewFaqUrl: String?,
    val premiumExpiresAt: Long?,
    val faqUrl: String?,
    val communityRulesUrl: String?,
    @SerializedName("regionName")
    val region: String?
) {

    /**
     * Both popup entries are nullable, so either one may be missing on its own.
     */
    data class PopupConfigs(
        val benjisPack: BenjisPack?,
        val trialPopup: TrialPopup?
    )

    /**
     * Unlike most outer fields, both pack purchases are declared as non-null types.
     */
    data class BenjisPack(
        val purchase1: PurchaseDto,
        val purchase2: PurchaseDto
    )

    /**
     * Both hot-list purchase entries are declared as non-null types.
     */
    data class InAppItems(
        val addTrackToHot: PurchaseDto,
        val addPhotoToHot: PurchaseDto
    )

    /**
     * showPopupPrivacy is a nullable Boolean, so an absent value stays distinct from false.
     */
    data class Privacy(
        val showPopupPrivacy: Boolean?
    )
}
