/*
 * Turns a discovery-section JSON object into a DiscoverySection whose item type follows the
 * object's "type" field. deserialize reads that field, maps it through
 * DiscoverySectionType.getTypeByNameSafe to a TypeToken for the matching generic type, and hands
 * the whole object to a private Gson. That Gson has FeedDeserializer registered, so Feed items in
 * the collection sections come out as their concrete classes. Any type the when does not list
 * falls back to DiscoverySection<Any>.
 */
package com.zenratra.battleme.v2.model.rest.deserializer

import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.HashTag
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.discovery.DiscoverySection
import com.zenratra.battleme.v2.model.discovery.DiscoverySectionType
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.playlist.Playlist
import com.zenratra.battleme.v2.model.top.TopCrewOld
import com.zenratra.battleme.v2.model.tournament.Contest
import java.lang.reflect.Type
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class DiscoverySectionDeserializer : JsonDeserializer<DiscoverySection<*>> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DiscoverySection<*> {
        // Casts without a check, so a null or non-object element throws instead of yielding a
        // section.
        val typeElement = (json as JsonObject).get("type")
        // A JSON null becomes an empty string and an absent key leaves typeName null; both still
        // go through getTypeByNameSafe and, unless it maps them to a listed type, end in the Any
        // fallback.
        val typeName = if (typeElement is JsonNull) "" else typeElement?.asString
        // The section's "type" field decides the item type of the section
        return gsonObject.fromJson<DiscoverySection<*>>(json, when (DiscoverySectionType.getTypeByNameSafe(typeName)) {
            // Four sections (featured users, top artists, top battlers, top rappers) share the
            // User item type.
            DiscoverySectionType.FEATURED_USERS -> object : TypeToken<DiscoverySection<User>>() {

            }.type
            DiscoverySectionType.TOP_ARTISTS -> object : TypeToken<DiscoverySection<User>>() {

            }.type
            DiscoverySectionType.TOP_BATTLERS -> object : TypeToken<DiscoverySection<User>>() {

            }.type
            DiscoverySectionType.TOP_RAPPERS -> object : TypeToken<DiscoverySection<User>>() {

            }.type
            DiscoverySectionType.HOT_CREWS -> object : TypeToken<DiscoverySection<TopCrewOld>>() {

            }.type
            DiscoverySectionType.TRENDING_TAGS -> object : TypeToken<DiscoverySection<HashTag>>() {

            }.type
            DiscoverySectionType.BEATS -> object : TypeToken<DiscoverySection<Beat>>() {

            }.type
            // All four collection types hold Feed items, and the inner Gson's FeedDeserializer
            // picks each item's class from its uid.
            DiscoverySectionType.TRACKS_COLLECTION, DiscoverySectionType.COLLAB_COLLECTION, DiscoverySectionType.BATTLE_COLLECTION, DiscoverySectionType.VIDEO_COLLECTION -> object : TypeToken<DiscoverySection<Feed>>() {

            }.type
            DiscoverySectionType.CONTESTS -> object : TypeToken<DiscoverySection<Contest>>() {

            }.type
            DiscoverySectionType.PLAYLISTS -> object : TypeToken<DiscoverySection<Playlist>>() {

            }.type
            else -> object : TypeToken<DiscoverySection<Any>>() {

            }.type
        })
    }

    companion object {

        /**
         * Built on first use and shared by every instance; only FeedDeserializer is registered, so
         * item types other than Feed use Gson's default reflection.
         */
        private val gsonObject by lazy {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.registerTypeAdapter(Feed::class.java, FeedDeserializer())
            gsonBuilder.create()
        }
    }

}
