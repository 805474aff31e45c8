/*
 * Holds one titled group of discovery items and keeps the raw JSON "type" string private, exposing
 * it as an enum through getType.
 */
package com.zenratra.battleme.v2.model.discovery

import com.google.gson.annotations.SerializedName

data class DiscoverySection<out T>(

    val title: String?,

    val subtitle: String?,

    val items: List<T>?,

    val collectionUid: String? = null,

    @SerializedName(JSON_FIELD_TYPE) private val _type: String? = null

) {

    fun getType() = DiscoverySectionType.getTypeByNameSafe(_type)

    companion object {

        const val JSON_FIELD_TYPE = "type"
    }
}
