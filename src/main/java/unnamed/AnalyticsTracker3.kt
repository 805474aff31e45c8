/*
 * Turns user actions, playback, recording, upload, auth and failure events into named analytics
 * events with string parameters and hands them to AnalyticsLogger. The object holds no fields;
 * each method builds an event name and its parameters from its arguments plus state read at call
 * time from UserSession, AppSettings, AudioConfig, NetworkUtil and similar holders, and most enum
 * values are sent by their name. The time.active.* methods work in pairs: a call with active =
 * true starts a timed event and a later call with active = false cancels the event under the same
 * name. The feed helpers at the bottom classify feed items for several of the tracking methods.
 */
package unnamed

import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Effect
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.TabSection
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.news.FeedSection
import com.zenratra.battleme.v2.model.news.News
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.top.TopSection
import retrofit.RetrofitError
import java.net.URL
import java.util.Locale

object AnalyticsTracker3 {

    /**
     * Buckets the scroll count by its highest threshold reached, separately for the user's own
     * profile and other profiles; for example, own = false and count = 12 gives OTHER_OVER_10. A
     * count of zero or less returns before anything is logged.
     */
    fun trackProfileScroll(own: Boolean, count: Int) {
        val type = when {
            count >= 15 -> if (own) MilestoneLevel.OWN_OVER_15 else MilestoneLevel.OTHER_OVER_15
            count >= 10 -> if (own) MilestoneLevel.OWN_OVER_10 else MilestoneLevel.OTHER_OVER_10
            count >= 5 -> if (own) MilestoneLevel.OWN_OVER_5 else MilestoneLevel.OTHER_OVER_5
            count >= 1 -> if (own) MilestoneLevel.OWN_OVER_1 else MilestoneLevel.OTHER_OVER_1
            else -> return
        }.name

        AnalyticsLogger.logEventWithParams("profile.items.scroll", "Scroll Type" to type)
    }

    /**
     * The purchase type comes from the current AppSettings.layout and not from the sku;
     * subscriptions always report SUBSCRIPTION, whatever the layout.
     */
    fun trackPurchase(sku: String, isSubscription: Boolean) {
        val type = when {
            isSubscription -> PurchaseType.SUBSCRIPTION
            else -> when (AppSettings.layout) {
                // These four layouts count as consumable purchases; every other layout reports
                // NON_CONSUME.
                ProductType.TO_HOT,
                ProductType.BENJIS,
                ProductType.EXPERT,
                ProductType.EXTRA_TRACK -> PurchaseType.CONSUME
                else -> PurchaseType.NON_CONSUME
            }
        }.name

        // The layout name is also sent as the purchase group, so group and type both depend on the
        // same setting.
        val group = AppSettings.layout.name

        AnalyticsLogger.logEventWithParams("purchase", "Product Id" to sku, "Group" to group, "Type" to type)
    }

    /**
     * A null item, or an item with no feed, returns at once. Only Track and Battle feeds are
     * logged; any other feed type sends nothing.
     */
    fun trackListen(isComplete: Boolean, playbackItem: PlaybackItem?) {
        when (val feed = playbackItem?.feedFromItem ?: return) {
            is Track -> {
                AnalyticsLogger.logEventWithParams(
                    event = if (isComplete) "listen.actual" else "listen.attempt",
                    params = arrayOf(
                        "Media Type" to (if (feed.isVideo) MediaType.VIDEO else MediaType.AUDIO).name,
                        "Content Type" to AnalyticsEvent.SOLO.name
                    )
                )
            }
            is Battle -> {
                // A featured battle is reported as a collaboration and not as a battle.
                val isCollab = feed.isFeat
                AnalyticsLogger.logEventWithParams(
                    event = if (isComplete) "listen.actual" else "listen.attempt",
                    params = arrayOf(
                        "Media Type" to (if (feed.isVideo) MediaType.VIDEO else MediaType.AUDIO).name,
                        "Content Type" to if (isCollab) AnalyticsEvent.COLLAB.name else AnalyticsEvent.BATTLE.name
                    )
                )
            }
        }
    }

    /**
     * Own Item? is N_A only when no feed is passed, because isOwnFeed always returns true or
     * false. A missing section falls back to the app's current sort order.
     */
    fun trackShare(contentType: ScreenSource, section: AppScreen?, feed: Feed?) {
        val ownState = when (feed?.let { isOwnFeed(it) }) {
            true -> Owner.OWN
            false -> Owner.OTHERS
            else -> Owner.N_A
        }.name
        AnalyticsLogger.logEventWithParams(
            "share",
            "Region" to UserSession.getUserLocale(),
            "Content Type" to contentType.name,
            "Section" to (section ?: AppSettings.sortOrder).name,
            "Own Item?" to ownState
        )
    }

    fun trackProfileAction(own: Boolean, action: ProfileAction) {
        val event = if (own) "ownProfile.action.click" else "userProfile.action.click"
        AnalyticsLogger.logEventWithParams(event, "Action" to action.name)
    }

    fun trackReport(withDescription: Boolean, feature: ComplaintHelper.ComplaintType) {
        // withDescription = true gives "report.intention" and false gives "report.sent".
        val event = "report" + if (withDescription) ".intention" else ".sent"
        AnalyticsLogger.logEventWithParams(
            event,
            "Region" to UserSession.getUserLocale(),
            "Section" to AppSettings.sortOrder.name,
            "Type" to feature.name
        )
    }

    /**
     * Only Track and Battle feeds are tracked; other feed types return without logging. Paid? is
     * BENJIS when coins were spent and MONEY otherwise.
     */
    fun trackToHot(feed: Feed, withCoins: Boolean, afterUpload: Boolean) {
        val contentType = when (feed) {
            is Track -> AnalyticsEvent.SOLO
            is Battle -> if (feed.isFeat) AnalyticsEvent.COLLAB else AnalyticsEvent.BATTLE
            else -> return
        }
        val paid = when (withCoins) {
            true -> RewardType.BENJIS
            false -> RewardType.MONEY
        }
        AnalyticsLogger.logEventWithParams(
            "toHot", "Region" to UserSession.getUserLocale(),
            "Section" to AppSettings.sortOrder.name,
            "Content Type" to contentType.name,
            "Paid?" to paid.name,
            "After Upload?" to if (afterUpload) YesNo4.YES.name else YesNo4.NO.name
        )
    }

    fun trackRateUs(positiveFeedback: Boolean, userAgreed: Boolean) {
        val event = if (positiveFeedback) "rateUs.like" else "rateUs.post"
        AnalyticsLogger.logEventWithParams(event, "Action" to (if (userAgreed) YesNo3.YES else YesNo3.NO).name)
    }

    fun trackEditProfileClick() {
        AnalyticsLogger.logEvent("editProfile.click")
    }

    fun trackInviteAction(incoming: Boolean, action: ItemAction) {
        // Builds names such as "invite.incoming.action" or "invite.outgoing.action".
        val event = "invite" + (if (incoming) ".incoming" else ".outgoing") + ".action"
        AnalyticsLogger.logEventWithParams(event, "Action" to action.name)
    }

    /**
     * Logs a like or an undo of a like, with region, content type, section and the ids of the
     * users involved.
     */
    fun trackLike(like: Boolean, feed: Feed, section: AppScreen?, track: Track?) {

        // A missing section falls back to AppSettings.sortOrder.
        fun sectionParam(): Pair<String, String> {
            return "Section" to (section ?: AppSettings.sortOrder).name
        }

        // The value is null for feed types that getContentType does not map.
        fun contentTypeParams(): Pair<String, String?> {
            return "Content Type" to feed.getContentType()?.name
        }

        val event = if (like) "like_actual.click" else "like.click"
        // A featured battle takes priority over the track argument and lists the authors of its
        // first two tracks; a missing track or user appears as "null" in the text. Without either,
        // the value is "N_A".
        val targetIds = when {
            feed is Battle && feed.isFeat -> {
                "Who: ${UserSession.getUserId()} - Whom: ${feed.tracks.getOrNull(0)?.user?.userId}, ${feed.tracks.getOrNull(1)?.user?.userId}"
            }
            track != null -> "Who: ${UserSession.getUserId()} - Whom: ${track.user?.userId}"
            else -> "N_A"
        }
        AnalyticsLogger.logEventWithParams(
            event = event,
            params = arrayOf("Region" to UserSession.getUserLocale(), contentTypeParams(), sectionParam(), "Target Ids" to targetIds)
        )
    }

    fun trackFollow() {
        AnalyticsLogger.logEventWithParams(
            event = "follow",
            params = arrayOf("Region" to UserSession.getUserLocale())
        )
    }

    /**
     * Sends three events for one save: a studio event, a generic media.save event and the
     * AnalyticsTracker2 call.
     */
    fun trackMediaSave(
        video: Boolean,
        contentType: AnalyticsEvent,
        beatId: Int,
        isCustomName: Boolean,
        isCustomDescription: Boolean,
        isCustomImage: Boolean,
        isHeadset: Boolean,
        effectResult: Byte?,
        containsSavedNotes: Boolean,
        containsBackingVocals: Boolean,
        durationMs: Int,
        beatDuration: Int,
        pausesCount: Int
    ) {
        // Audio and video saves share the first five keys and differ in the rest, so the two
        // studio events carry different parameter sets.
        val analytics = mutableMapOf<String, String>().apply {
            put("Beat Id", beatId.toString())
            put("Effect Applied?", Effect.getStringFromMask(effectResult))
            put("Name", (if (isCustomName) TopFilterMode.CUSTOM else TopFilterMode.EMPTY).name)
            // Integer division truncates, so 61500 ms is sent as "61".
            put("Track Length (sec)", (durationMs / 1000).toString())
            put("Mixing Length (sec)", (beatDuration / 1000).toString())

            if (!video) {
                put("Descrp", (if (isCustomDescription) TopFilterMode.CUSTOM else TopFilterMode.EMPTY).name)
                put("Pic", (if (isCustomImage) TopFilterMode.CUSTOM else TopFilterMode.EMPTY).name)
                put("With Notes?", containsSavedNotes.toString())
                put("With Back Vocal?", containsBackingVocals.toString())
                put("Number Pauses", pausesCount.toString())
            } else {
                put("Region", UserSession.getUserLocale())
                put("Content Type", contentType.name)
                put("Headset Used?", isHeadset.toString())
            }
        }

        // The studio event name depends on the media kind; the map built above goes out unchanged.
        AnalyticsLogger.logEventWithMap(eventName = if (video) "studio.video.save" else "studio.audio.save", paramNameValueMap = analytics)

        AnalyticsLogger.logEventWithParams(
            "media.save",
            "Region" to UserSession.getUserLocale(),
            "Content Type" to contentType.name,
            "Video?" to if (video) MediaType.VIDEO.name else MediaType.AUDIO.name
        )
        AnalyticsTracker2.logMediaSave(video, contentType)
    }

    fun trackUploadStudioTrack(section: AppScreen) {
        AnalyticsLogger.logEventWithParams("uploadStudioTrack.click", "Section" to section.name)
    }

    /**
     * Logs only when accepted differs from senior, which means an accept by a non-senior or an
     * invite by a senior. The rival id becomes part of the event name, for example
     * "whippingBoy.invite_42", or "_NOT_DEFINED" when it is null.
     */
    fun trackWhippingBoy(accepted: Boolean, senior: Boolean, rivalId: Int?) {
        if (accepted == senior) {
            return
        }

        AnalyticsLogger.logEvent("whippingBoy" + (if (accepted) ".accept_" else ".invite_") + "${rivalId ?: "NOT_DEFINED"}")
    }

    fun trackSettingsAction(action: SettingsAction) {
        AnalyticsLogger.logEventWithParams(
            event = "settings.action.click",
            params = arrayOf("Action" to action.name)
        )
    }

    /**
     * A scheduled call is reported as COLLAB. The section is PROFILE for the user's own call and
     * OPPONENTS_SCREEN otherwise.
     */
    fun trackCallToBattle(scheduled: Boolean, own: Boolean) {
        AnalyticsLogger.logEventWithParams(
            event = "callToBattle.click",
            params = arrayOf(
                "Content Type" to (if (scheduled) AnalyticsEvent.COLLAB else AnalyticsEvent.BATTLE).name,
                "Section" to (if (own) ScreenType.PROFILE else ScreenType.OPPONENTS_SCREEN).name
            )
        )
    }

    fun trackDraftsAction(video: Boolean, action: TrackAction) {
        AnalyticsLogger.logEventWithParams(
            if (video) "drafts.track.action.click" else "drafts.text.action.click",
            "Action" to action.name
        )
    }

    fun trackDraftsPlusClick(action: UploadSource) {
        AnalyticsLogger.logEventWithParams("drafts.plus.click", "Action" to action.name)
    }

    fun trackForgotPassword(action: InputAction) {
        AnalyticsLogger.logEventWithParams("forgotPassword.action", "Action" to action.name)
    }

    fun trackFeedItemAction(itemAction: PlayerItemType) {
        AnalyticsLogger.logEventWithParams(
            event = "feedItem.action.click",
            params = arrayOf("Action" to itemAction.name)
        )
    }

    /**
     * Only the four listed sections produce an event, such as "feedHot.items.scroll"; any other
     * section returns. A count below 1 also returns before logging, and a count of 7 reports
     * OVER_5.
     */
    fun trackFeedScroll(section: FeedSection, count: Int) {
        val event = when (section) {
            FeedSection.GENERAL -> "feedAudio"
            FeedSection.VIDEO -> "feedVideo"
            FeedSection.HOT -> "feedHot"
            FeedSection.MINE -> "feedMy"
            else -> return
        }.let { "$it.items.scroll" }

        val type = when {
            count >= 15 -> PlayCountBucket.OVER_15.name
            count >= 10 -> PlayCountBucket.OVER_10.name
            count >= 5 -> PlayCountBucket.OVER_5.name
            count >= 1 -> PlayCountBucket.OVER_1.name
            else -> return
        }

        AnalyticsLogger.logEventWithParams(
            event = event,
            params = arrayOf("Scroll Type" to type)
        )
    }

    fun trackAudioRecordingStart(superpowered: Boolean, channels: Int) {
        AnalyticsLogger.logEventWithParams(
            event = "audio.recording.start",
            params = arrayOf(
                "Number Channels" to (when (channels) {
                    // Only exactly one channel counts as mono; zero, two or any other value
                    // reports STEREO.
                    1 -> ChannelMode.MONO
                    else -> ChannelMode.STEREO
                }).name,
                "Superpowered?" to (if (superpowered) AudioEngineType.SUPERPOWERED else AudioEngineType.STANDARD).name
            )
        )
    }

    fun trackTournamentVideoWatch(attempt: Boolean) {
        AnalyticsLogger.logEventWithParams(
            event = if (attempt) "tournament.video.watch.attempt" else "tournament.video.watch.actual",
            params = arrayOf("Region" to UserSession.getUserLocale())
        )
    }

    /**
     * A null tab, or a tab with no mapping, logs nothing. DUMMY is reported as the ADD tab.
     */
    fun trackMenuClick(mainTab: TabSection?) {
        mainTab ?: return
        val pair = when (mainTab) {
            TabSection.DUMMY -> MainTab.ADD
            TabSection.MENTIONS -> MainTab.ACTIVITY
            TabSection.PROFILE -> MainTab.PROFILE
            TabSection.FEED -> MainTab.FEED
            TabSection.DISCOVER -> MainTab.DISCOVER
            else -> return
        }
        AnalyticsLogger.logEventWithStrings("menu.click", "Section", pair.name)
    }

    /**
     * Sends both the current user's id and the target id for a block action.
     */
    fun trackUser(target: Int) {
        AnalyticsLogger.logEventWithParams(
            "userProfile.block",
            "Region" to UserSession.getUserLocale(),
            "Blocked By" to UserSession.getUserId().toString(),
            "Blocked User" to target.toString()
        )
    }

    fun trackUserRequest(forCollab: Boolean) {
        AnalyticsLogger.logEventWithParams("user.request.click", "Content Type" to when (forCollab) {
            true -> AnalyticsEvent.COLLAB
            false -> AnalyticsEvent.BATTLE
        }.name)
    }

    fun trackPresetHelped(helped: Boolean) {
        AnalyticsLogger.logEventWithParams("preset.helped", "Helped?" to helped.toString())
    }

    /**
     * Only the first true flag counts, in the order interval, lastUpdated, itemClicked. When all
     * are false, the return inside the when expression leaves the function before logEvent runs.
     */
    fun trackHelp(interval: Boolean = false, lastUpdated: Boolean = false, itemClicked: Boolean = false) {
        AnalyticsLogger.logEvent("top_help" + when {
            interval -> "_interval"
            lastUpdated -> "_lastupd"
            itemClicked -> "_item"
            else -> return
        })
    }

    /**
     * Starting requires a content type: active with a null type returns early, and that guard
     * keeps the later non-null assertion from failing. Stopping ignores the type.
     */
    fun trackActiveVoters(active: Boolean, type: AnalyticsEvent?) {
        val event = "time.active.voters"
        if (active && type == null) return

        if (active) {
            AnalyticsLogger.logTimedEventWithMap(event, true, mapOf("Content Type" to type!!.name))
        } else {
            AnalyticsLogger.cancelTimedEvent(event)
        }
    }

    fun trackActiveTop(active: Boolean, type: TopSection) {
        val event = "time.active.top"
        if (active) {
            AnalyticsLogger.logTimedEventWithMap(event, true, mapOf("Type" to type.name))
        } else {
            AnalyticsLogger.cancelTimedEvent(event)
        }
    }

    /**
     * Starts or cancels a timed event under any name the caller passes; the same name must be used
     * for both calls.
     */
    fun trackActiveEvent(event: String, active: Boolean) {
        if (active) {
            AnalyticsLogger.logTimedEvent(event, true)
        } else {
            AnalyticsLogger.cancelTimedEvent(event)
        }
    }

    fun trackActiveContent(active: Boolean, type: AnalyticsEvent) {
        val event = "time.active.comments"
        if (active) {
            AnalyticsLogger.logTimedEventWithMap(event, true, mapOf("Content Type" to type.name))
        } else {
            AnalyticsLogger.cancelTimedEvent(event)
        }
    }

    fun trackActiveChat(active: Boolean, type: VisibilityType) {
        val event = "time.active.chat"
        if (active) {
            AnalyticsLogger.logTimedEventWithMap(event, true, mapOf("Type" to type.name))
        } else {
            AnalyticsLogger.cancelTimedEvent(event)
        }
    }

    /**
     * Content Type and Type fall back to N_A when the feed is null or is not a media item. The
     * stop call needs no feed.
     */
    fun trackActiveRadio(active: Boolean, feed: Feed?, fromPush: Boolean) {
        val event = "time.active.radio"
        if (active) {
            val contentType = (feed?.getContentType() ?: AnalyticsEvent.N_A).name
            val mode = (when (feed?.isVideoFeed()) {
                true -> MediaKind2.VIDEO
                false -> MediaKind2.AUDIO
                else -> MediaKind2.N_A
            }).name

            AnalyticsLogger.logTimedEventWithMap(
                event = event,
                timed = true,
                params = mapOf(
                        "Content Type" to contentType,
                        "From Push?" to (if (fromPush) NotificationChannelType.PUSH else NotificationChannelType.APP).name,
                        "Type" to mode
                )
            )
        } else {
            AnalyticsLogger.cancelTimedEvent(event)
        }
    }

    /**
     * Logs a network failure with the message prefixed by connection state, so the same error
     * splits into CONNECTED_ and NOT_CONNECTED_ variants.
     */
    fun trackApiFailure(retrofitError: RetrofitError?) {
        retrofitError ?: return
        val url = retrofitError.url
        val message = retrofitError.message

        try {
            // Numeric path segments are collapsed so that the same endpoint is reported once
            val url = URL(url).path.replace("/(\\d+)".toRegex(), "/")
            val connected = NetworkUtil.isConnected

            AnalyticsLogger.logEventWithParams(
                event = "apiFailure",
                params = arrayOf(
                    "Message" to (if (connected) "CONNECTED_" else "NOT_CONNECTED_") + message,
                    "Network Connected?" to connected.toString(),
                    "Url Path" to url
                )
            )
        } catch (e: Exception) { }
    }

    fun trackVolumeRecorded(dB: Float) {
        // Sends the magnitude truncated toward zero, so -23.7 dB is sent as "23".
        AnalyticsLogger.logEventWithParams("volumeRecorded", "Value dB" to Math.abs(dB).toInt().toString())
    }

    /**
     * Reports a sent message as a chat or comment event, depending on the kind of parent encoded
     * in the uid.
     */
    fun trackSendComment(parentUid: String) {
        // These vals are assigned exactly once in each branch below.
        val type: String
        var withSeniorId = true
        val targetId: Int?

        val pair = UidContentType.splitUid(parentUid)
        when (pair.first) {
            // A private chat is the only case that records a target id; the other chat kinds are
            // logged with "N_A" as the target.
            UidContentType.CHAT_PRIVATE -> {
                targetId = pair.second
                type = VisibilityType.PRIVATE.name
            }
            UidContentType.CHAT_GROUP -> {
                targetId = null
                type = VisibilityType.GROUP.name
            }
            UidContentType.CHAT_CLAN -> {
                targetId = null
                type = VisibilityType.CREW.name
            }
            UidContentType.CHAT_REGION -> {
                targetId = null
                type = VisibilityType.PUBLIC.name
            }
            // Tracks, profiles and unknown kinds turn off withSeniorId, which switches the event
            // to comment.send with a content type in place of a chat type.
            UidContentType.TRACK -> {
                targetId = null
                withSeniorId = false
                type = AnalyticsEvent.SOLO.name
            }
            UidContentType.USER -> {
                targetId = null
                withSeniorId = false
                type = AnalyticsEvent.PROFILE.name
            }
            else -> {
                targetId = null
                withSeniorId = false
                // Unmapped kinds send the raw enum name of the uid's content type.
                type = pair.first.name
            }
        }

        val targetIdValue = if (targetId != null) "Who: ${UserSession.getUserId()} - Whom: $targetId" else "N_A"

        val event = if (withSeniorId) "chat.send" else "comment.send"
        val map = if (withSeniorId) {
            mapOf("Chat Type" to type, "Target Ids" to targetIdValue)
        } else {
            mapOf("Content Type" to type)
        }

        AnalyticsLogger.logEventWithMap(eventName = event, paramNameValueMap = map)
    }

    /**
     * Logs an upload with its origin, content type, section, effects, beat, headset and metadata
     * state. Nullable flags report N_A when unknown.
     */
    fun trackUpload(video: Boolean, contentType: AnalyticsEvent, recorded: Boolean, beatId: Int?,
                    isCustomName: Boolean?, isCustomDescription: Boolean?, isCustomPicture: Boolean?, headsetUsed: Boolean?,
                    effectMask: Byte?, isDucked: Boolean?, isBackingTrackIncluded: Boolean?, trackDuration: Int?,
                    beatDuration: Int?, pausesCount: Int?, numberedWords: Int?) {

        val sectionValue = AppSettings.sortOrder.name

        val effectValue = Effect.getStringFromMask(effectMask)
        // Beat ids above 10000000, or a null id, are sent as "N_A".
        val beatValue = if (beatId != null && beatId <= 10000000) beatId.toString() else "N_A"
        val headsetValue = when (headsetUsed) {
            // Headset use reports BT only when a Bluetooth headset is connected at the moment of
            // logging. Otherwise it reports NORMAL.
            true -> if (AudioConfig.isBluetoothHeadsetConnected()) InputMode.BT else InputMode.NORMAL
            false -> InputMode.NOT_USED
            else -> InputMode.N_A
        }.name

        // Track length is whole seconds, for example 45999 ms becomes "45", or "N_A" when the
        // duration is null.
        val eventName = "upload"
        AnalyticsLogger.logEventWithParams(
                eventName,
                "Recorded?" to if (recorded) RecordingType.RECORDED.name else RecordingType.CUSTOM.name,
                "Content Type" to contentType.name,
                "Section" to sectionValue,
                "Effect Applied" to effectValue,
                "Beat Id" to beatValue,
                "Headset Used?" to headsetValue,
                "Name" to when (isCustomName) {true -> UploadFieldState.CUSTOM; false -> UploadFieldState.EMPTY; else -> UploadFieldState.N_A}.name,
                "Descrp" to when (isCustomDescription) {true -> UploadFieldState.CUSTOM; false -> UploadFieldState.EMPTY; else -> UploadFieldState.N_A}.name,
                "Pic" to when (isCustomPicture) {true -> UploadFieldState.CUSTOM; false -> UploadFieldState.EMPTY; else -> UploadFieldState.N_A}.name,
                "Track Length (sec)" to (if (trackDuration != null) trackDuration / 1000 else "N_A").toString()
        )
    }

    /**
     * Missing device identifiers are sent as "N_A", and the Uid parameter is always "N_A".
     */
    fun trackLogout() {
        val userId = UserSession.getUserId().toString()
        val androidId = DeviceUtil.getAndroidId() ?: "N_A"
        val serialNumber = DeviceUtil.getSerialNumber() ?: "N_A"
        AnalyticsLogger.logEventWithParams(
            event = "logout",
            params = arrayOf("Region" to UserSession.getUserLocale(), "User Id" to userId,
                "Uid" to "N_A", "Android Id" to androidId, "S/N" to serialNumber)
        )
    }

    /**
     * Logs the outcome of an auth step under a provider-specific event name.
     */
    fun trackAuth(provider: AuthProvider, attempt: Boolean, success: Boolean? = null, signUp: Boolean? = null,
                  exception: Exception? = null, errorResponse: ErrorResponse? = null) {

        // Builds names such as "fb.auth.attempt". attempt wins over success, and success being
        // false or null gives ".error".
        val event = provider.name + ".auth" + when {
            attempt -> ".attempt"
            success == true -> ".success"
            else -> ".error"
        }

        // Only keys that apply are added: the Facebook check only for fb, and the sign-up mode
        // only when it is known.
        val params = mutableMapOf<String, Any?>().apply {
            if (provider == AuthProvider.fb) {
                put("FB app Exists?", BattleMeIntent.isFacebookInstalled().toString())
            }
            if (signUp != null) {
                put("Sign up or Log in?", (if (signUp) AuthMode.SIGN_UP else AuthMode.LOG_IN).name)
            }
            exception?.let {
                put("Reason", it.toString())
                put("Exception", it.javaClass.simpleName)
            }
            // When both an exception and a server error are given, these puts overwrite the
            // exception's Reason and Exception values.
            errorResponse?.let {
                put("Reason", "Server: $it")
                put("Exception", "ServerError")
            }
        }

        AnalyticsLogger.logEventWithMap(event, params)
    }

    fun trackRecordingSurvey(feedback: SurveyReason) {
        AnalyticsLogger.logEventWithParams(
            "recordingSurvey",
            "Superpowered?" to AudioConfig.isUseForRecordingEnabled().toString(),
            "Feedback" to feedback.name)
    }

    fun trackSaveToMemoryClick(contentType: AnalyticsEvent) {
        AnalyticsLogger.logEventWithParams(
            event = "saveToMemory.click",
            params = arrayOf("Section" to AppSettings.sortOrder.name, "Content Type" to contentType.name)
        )
    }

    fun trackSaveToMemory(attempt: Boolean) {
        AnalyticsLogger.logEvent("saveToMemory" + (if (attempt) ".attempt" else ".success"))
    }

    /**
     * The state pairs app visibility with playback: if the activity is resumed and audio is
     * playing, the click reports FOREGROUND_PAUSE; if it is in the background and paused, it
     * reports BACKGROUND_PLAY.
     */
    fun trackNotificationPlayerClick(isPlaying: Boolean) {
        val state = when {
            AppForegroundTracker.checks.isResumed() -> if (isPlaying) PlaybackState.FOREGROUND_PAUSE else PlaybackState.FOREGROUND_PLAY
            else -> if (isPlaying) PlaybackState.BACKGROUND_PAUSE else PlaybackState.BACKGROUND_PLAY
        }.name

        AnalyticsLogger.logEventWithStrings("notification.player.click", "State", state)
    }

    fun trackNotepadRhymePicked() {
        AnalyticsLogger.logEvent("notepad.rhyme.picked")
    }

    /**
     * Builds an event such as "signUp.attempt", "signIn.success", "signIn.error.email" or
     * "signUp.error.social". Reason and Error Info are added only for errors.
     */
    fun trackAuthResult(provider: AuthProvider, signUp: Boolean, attempt: Boolean, errorResponse: ErrorResponse? = null, exception: String? = null) {
        val state = if (signUp) "signUp" else "signIn"
        var reason: String? = null
        val result = if (attempt) {
            ".attempt" to null
        } else {
            // Without an error response or an exception, a non-attempt call counts as success.
            val isError = errorResponse != null || exception != null
            val event = if (isError) {
                var errorInfo = "Server: ${errorResponse?.errorCode}"
                // Known server codes map to specific reasons whatever the provider, so a social
                // sign-in that gets 5003 still reports NAME_OR_PASS.
                val error = when (errorResponse?.errorCode) {
                    5003 -> AuthError.NAME_OR_PASS
                    5011 -> AuthError.USER_EXISTS
                    5012 -> AuthError.EMAIL_EXISTS
                    5038 -> AuthError.REGISTRATION_LIMIT
                    5104 -> AuthError.TOKEN_NOT_VALID
                    else -> if (provider != AuthProvider.plain) {
                        errorInfo = "$provider: $exception"
                        AuthError.SOCIAL_AUTH_ERROR
                    } else {
                        // A plain sign-in with only an exception reports "Server: <exception>".
                        // With an unknown server code it keeps "Server: <code>".
                        if (errorResponse == null && exception != null) {
                            errorInfo = "Server: $exception"
                        }
                        AuthError.OTHER
                    }
                }
                // The suffix depends only on whether the provider is plain, not on which error was
                // found.
                reason = error.name
                ".error" + (if (provider == AuthProvider.plain) ".email" else ".social") to errorInfo
            } else {
                ".success" to null
            }
            event
        }

        val event = state + result.first

        // When the session has no locale, the device's default language is sent instead.
        var region: CharSequence = UserSession.getUserLocale()
        if (region.isEmpty()) {
            region = Locale.getDefault().language
        }

        val mutableParams = mutableMapOf<String, Any?>(
            "Type" to provider.provider.name,
            "Region" to region
        )
        // Attempt and success events carry only Type and Region, because both values stay null on
        // those paths.
        reason?.let { mutableParams["Reason"] = it }
        result.second?.let { mutableParams["Error Info"] = it }

        AnalyticsLogger.logEventWithMap(event, mutableParams)
    }

    /**
     * The section here comes from AppSettings.filter, not from the sortOrder used by the other
     * section parameters.
     */
    fun trackBecomePremium(productId: String) {
        AnalyticsLogger.logEventWithParams(
            event = "becomePremium",
            params = arrayOf("Region" to UserSession.getUserLocale(), "Product Id" to productId,
                "Section" to AppSettings.filter.name)
        )
    }

    fun trackUpdateApp(payment: Boolean) {
        AnalyticsLogger.logEventWithParams("app.update", "Action" to (if (payment) YesNo3.YES else YesNo3.NO).name)
    }

    /**
     * Collapses feed subclasses to an analytics content type, with featured battles as COLLAB.
     * Other feed types give null, which callers either send as is or replace with N_A.
     */
    fun Feed.getContentType(): AnalyticsEvent? = when (this) {
        is Track -> AnalyticsEvent.SOLO
        is Battle -> if (isFeat) AnalyticsEvent.COLLAB else AnalyticsEvent.BATTLE
        is News -> AnalyticsEvent.NEWS
        is Photo -> AnalyticsEvent.PHOTO
        else -> null
    }

    // True when the current user is an author of the feed item
    fun isOwnFeed(feed: Feed?): Boolean {
        // A battle counts as own if any of its tracks belongs to the current user. Tracks and
        // photos compare their single author. Every other type, and null, gives false.
        val userId = UserSession.getUserId()
        when (feed) {
            is Track -> return feed.user?.userId == userId
            is Battle -> feed.tracks.forEach { if (it.user?.userId == userId) return true }
            is Photo -> return feed.user?.userId == userId
        }
        return false
    }

    // Null for feed items that carry no media
    fun Feed.isVideoFeed(): Boolean? = when (this) {
        is Track -> isVideo
        is Battle -> isVideo
        else -> null
    }
}
