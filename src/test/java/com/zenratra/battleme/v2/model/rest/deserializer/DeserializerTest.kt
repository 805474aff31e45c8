/*
 * Parses JSON with a Gson that has the feed and discovery-section deserializers registered, and
 * checks which concrete class each element becomes. Feed items are typed by the prefix of their
 * uid; section items are typed by the section's type field.
 */
package com.zenratra.battleme.v2.model.rest.deserializer

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.discovery.DiscoverySection
import com.zenratra.battleme.v2.model.discovery.DiscoverySectionType
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.news.FeedImpl
import com.zenratra.battleme.v2.model.news.News
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The deserializers as WebApiManager registers them: each feed item and discovery section gets its concrete type. */
@RunWith(RobolectricTestRunner::class)
class DeserializerTest {

    private val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Feed::class.java, FeedDeserializer())
            .registerTypeAdapter(DiscoverySection::class.java, DiscoverySectionDeserializer())
            .create()

    @Test
    fun feedItemsTakeTheClassOfTheirUid() {
        // The prefixes tr, ba, nw and su pick Track, Battle, News and User; an unknown prefix and
        // a missing uid both fall back to FeedImpl.
        val json = """[{"uid":"tr:1","name":"Intro","voted":true},{"uid":"ba:2","finished":true},
            {"uid":"nw:3"},{"uid":"su:4"},{"uid":"nothing:5"},{"ts":7}]"""
        val items: List<Feed> = gson.fromJson(json, object : TypeToken<List<Feed>>() {}.type)
        assertEquals(listOf(Track::class.java, Battle::class.java, News::class.java, User::class.java,
                FeedImpl::class.java, FeedImpl::class.java), items.map { it.javaClass })
        val track = items[0] as Track
        assertEquals("Intro", track.name)
        assertTrue(track.isVoted)
        // The fallback still keeps the fields it knows, such as ts 7 on the item without a uid.
        assertEquals(7L, items[5].ts)
    }

    @Test
    fun sectionTypeDecidesItemType() {
        // Covers a known user section, a known track section, a null type and a type the enum
        // lacks.
        val json = """[{"type":"TOP_BATTLERS","title":"Top","items":[{"uid":"su:1"}]},
            {"type":"TRACKS_COLLECTION","items":[{"uid":"tr:9","name":"Nine"}]},
            {"type":null,"items":[{"uid":"tr:9"}]},
            {"type":"SOMETHING_NEW","items":[{"a":1}]}]"""
        // The TypeToken keeps the generic list type, which Gson would otherwise lose to erasure.
        val sections: List<DiscoverySection<*>> = gson.fromJson(json, object : TypeToken<List<DiscoverySection<*>>>() {}.type)
        assertEquals(DiscoverySectionType.TOP_BATTLERS, sections[0].getType())
        assertTrue(sections[0].items!![0] is User)
        // Track items keep their other fields, here the name.
        assertEquals("Nine", (sections[1].items!![0] as Track).name)
        // an unknown or null type keeps the items as plain JSON maps
        assertEquals(DiscoverySectionType.UNKNOWN, sections[2].getType())
        assertTrue(sections[2].items!![0] is Map<*, *>)
        assertEquals(DiscoverySectionType.UNKNOWN, sections[3].getType())
        assertTrue(sections[3].items!![0] is Map<*, *>)
    }
}
