/*
 * Fills one feed row from a Feed entry and wires its taps. bind checks the entry's runtime type
 * (comment, like, following, battle-status mention, invite-status mention, judge-invite mention)
 * and sets a shared group of locals: title, body text, up to two preview URLs, visibility flags,
 * the avatar user and a placeholder. A common tail then applies those locals to the views, calling
 * loadPreviewImages only when the top preview is shown. The follow button reaches toggleFollow
 * through FollowClickListener, which reads the same user reference that bind fills.
 */
package unnamed

import android.content.Context
import android.text.Spannable
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Comment
import com.zenratra.battleme.v2.model.ImageSection
import com.zenratra.battleme.v2.model.Like
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.getTrackNameSafe
import com.zenratra.battleme.v2.model.mention.BattleFinishedMention
import com.zenratra.battleme.v2.model.mention.BattleJudgeInviteMention
import com.zenratra.battleme.v2.model.mention.BattleStatusMention
import com.zenratra.battleme.v2.model.mention.InviteAcceptedMention
import com.zenratra.battleme.v2.model.mention.InviteStatusMention
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.news.Following
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import com.zenratra.battleme.v2.ui.activity.chat.MessagesActivity
import kotlin.jvm.internal.Ref
import retrofit.RetrofitError
import retrofit.client.Response

class FeedItemViewHolder(binding: ItemFeedBinding, val linkClickListener: ClickableLinkMovement.LinkClickListener) : BaseFeedViewHolder<ItemFeedBinding>(binding) {

    /**
     * Logged-out users are sent to auth and no request is made. Otherwise user must be non-null,
     * or the !! throws. The request sent is the opposite of the current isFollowed, and the
     * callback applies that target state.
     */
    fun toggleFollow(user: User?, view: View) {
        if (!UserSession.isLoggedIn()) {
            NavigationHelper.startAuth(context)
            return
        }
        // followed is the target state, computed before the request. Example: isFollowed false
        // gives followed true, so followUser is sent, and on success isFollowed and the view's
        // selected state both become true.
        val followed = !user!!.isFollowed
        val callback = object : ApiCallback<Any>() {
            override fun onSuccess2(result: Any?, response: Response) {
                // Applies the state the request asked for, whatever isFollowed holds when the
                // response arrives.
                user!!.isFollowed = followed
                view.isSelected = followed
                if (followed) {
                    // Analytics are recorded only for a successful follow, not for an unfollow.
                    Analytics2.trackEvent(null, NotificationFlag.FOLLOW_SOMEONE, context)
                }
            }

            // Errors change neither the model flag nor the view's selected state, so the button
            // keeps showing the state it had before the tap.
            override fun onError(errorResponse: ErrorResponse?, error: RetrofitError?) {
            }
        }
        if (!user!!.isFollowed) {
            WebApiManager.getApi().followUser(user.userId, callback)
        } else {
            WebApiManager.getApi().unfollowUser(user.userId, callback)
        }
    }

    /**
     * Each feed branch assigns only the locals it needs and may replace the row's click listener.
     * The shared tail below then sets visibility, images, avatar, title and body. Branches that
     * return early skip that tail.
     */
    public override fun bind(@Suppress("UNUSED_PARAMETER") position: Int, feed: Feed) {
        // With no context the body is skipped, and the views keep whatever the previous bind left.
        val context: Context? = binding.root.context
        if (context != null) {
            // The user is boxed in a Ref so that FollowClickListener, OpenUserProfileClickListener
            // and OpenAvatarClickListener read element when clicked, not when created.
            val userRef = Ref.ObjectRef<User?>()
            var titleText: Spanned? = null
            // An empty message keeps the body hidden unless a branch sets text.
            var messageText: String? = ""
            var topImageUrl: String? = null
            var bottomImageUrl: String? = null
            var showTopImage = true
            var showBottomImage = false
            var placeholderResId = 0
            var isVideo = false
            // The follow button is reset on every bind because holders are reused; only the
            // Following branch shows it again.
            binding.ivFollowing.visibility = View.GONE
            // Restores full height, since the unsupported-like branch shrinks the row to 1 pixel.
            binding.root.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            if (feed is Comment) {
                val commentToOpen = feed
                userRef.element = feed.user
                val commentedItem = feed.commentedItem
                var topTrack: Track? = null
                var bottomTrack: Track? = null
                // The commented item's type picks the caption template and which previews are
                // shown.
                when (commentedItem) {
                    is Battle -> {
                        val battle = commentedItem
                        // getOrNull lets battles with fewer than two tracks render. A missing
                        // track's userId.toString() gives the string "null" and its name falls
                        // back to "".
                        topTrack = battle.tracks?.getOrNull(0)
                        bottomTrack = battle.tracks?.getOrNull(1)
                        val templateResId = if (battle.isFeat) R.string.feed_caption_comment_battle_feat_template else R.string.feed_caption_comment_battle_template
                        titleText = TextUtils2.getHtmlFormatted(templateResId, userRef.element?.userId.toString(),
                                userRef.element?.displayName ?: "",
                                topTrack?.user?.userId.toString(),
                                topTrack?.user?.displayName ?: "",
                                bottomTrack?.user?.userId.toString(),
                                bottomTrack?.user?.displayName ?: "")
                        isVideo = battle.isVideo
                        // Video battles use the videoPreview URLs, which loadPreviewImages loads
                        // as GIFs; other battles use imgUrl.
                        if (isVideo) {
                            topImageUrl = topTrack?.videoPreview
                            bottomImageUrl = bottomTrack?.videoPreview
                        } else {
                            topImageUrl = topTrack?.imgUrl
                            bottomImageUrl = bottomTrack?.imgUrl
                        }
                        showBottomImage = true
                    }
                    is Track -> {
                        val track = commentedItem
                        val templateResId = if (track.isVideo) R.string.feed_caption_comment_track_video_template else R.string.feed_caption_comment_track_template
                        // This branch uses !! on the comment's author, so a comment with no user
                        // throws a NullPointerException here.
                        titleText = TextUtils2.getHtmlFormatted(templateResId, userRef.element!!.userId.toString(),
                                userRef.element!!.displayName,
                                track.user?.userId.toString(),
                                track.user?.displayName,
                                track.getTrackNameSafe())
                        isVideo = track.isVideo
                        if (isVideo) {
                            topImageUrl = track.videoPreview
                        } else {
                            topImageUrl = track.imgUrl
                        }
                        showBottomImage = false
                    }
                    is Photo -> {
                        titleText = TextUtils2.getHtmlFormatted(R.string.feed_caption_comment_photo_template, userRef.element?.userId.toString(),
                                userRef.element?.displayName ?: "")
                        showBottomImage = false
                        topImageUrl = commentedItem.img
                    }
                    else -> {
                        // Any other commented item uses the mention caption and shows no preview
                        // at all.
                        titleText = TextUtils2.getHtmlFormatted(R.string.feed_caption_comment_mention_template, userRef.element?.userId.toString(),
                                userRef.element?.displayName ?: "")
                        showBottomImage = false
                        showTopImage = false
                    }
                }
                messageText = commentToOpen.text
                // A row tap opens the commented item's uid together with this comment's uid.
                binding.root.setOnClickListener(OpenCommentTargetClickListener(context, commentedItem, feed))
            } else if (feed is Like) {
                val likeToOpen = feed
                userRef.element = likeToOpen.user
                val likedItem = likeToOpen.likedItem
                when (likedItem) {
                    is Battle -> {
                        val battle = likedItem
                        // Here battle.tracks is dereferenced without ?., so the like branch
                        // assumes the track list is non-null.
                        val topTrack = battle.tracks.getOrNull(0)
                        val bottomTrack = battle.tracks.getOrNull(1)
                        val templateResId = if (battle.isFeat) R.string.feed_caption_like_battle_feat_template else R.string.feed_caption_like_battle_template
                        titleText = TextUtils2.getHtmlFormatted(templateResId, userRef.element?.userId.toString(),
                                userRef.element?.displayName ?: "",
                                topTrack?.user?.userId.toString(),
                                topTrack?.user?.displayName ?: "",
                                bottomTrack?.user?.userId.toString(),
                                bottomTrack?.user?.displayName ?: "")
                        isVideo = battle.isVideo
                        if (isVideo) {
                            topImageUrl = topTrack?.videoPreview
                            bottomImageUrl = bottomTrack?.videoPreview
                        } else {
                            topImageUrl = topTrack?.imgUrl
                            bottomImageUrl = bottomTrack?.imgUrl
                        }
                        showBottomImage = true
                    }
                    is Track -> {
                        val track = likedItem
                        val trackOwner = track.user
                        // If the liked track belongs to the session user, the "yours" template is
                        // used, which takes three arguments. Otherwise the template also names the
                        // track owner, for five arguments.
                        if (UserSession.isCurrentUser(trackOwner)) {
                            val templateResId = if (track.isVideo) R.string.feed_caption_like_track_video_yours_template else R.string.feed_caption_like_track_yours_template
                            titleText = TextUtils2.getHtmlFormatted(templateResId, userRef.element?.userId.toString(),
                                    userRef.element?.displayName ?: "",
                                    track.getTrackNameSafe())
                        } else {
                            val templateResId = if (track.isVideo) R.string.feed_caption_like_track_video_template else R.string.feed_caption_like_track_template
                            titleText = TextUtils2.getHtmlFormatted(templateResId, userRef.element?.userId.toString(),
                                    userRef.element?.displayName ?: "",
                                    track.getTrackNameSafe(),
                                    trackOwner?.userId.toString(),
                                    trackOwner?.displayName ?: "")
                        }
                        isVideo = track.isVideo
                        if (isVideo) {
                            topImageUrl = track.videoPreview
                        } else {
                            topImageUrl = track.imgUrl
                        }
                        showBottomImage = false
                    }
                    is Photo -> {
                        val photo = likedItem
                        val photoOwner = photo.user
                        val templateResId = if (UserSession.isCurrentUser(photoOwner)) R.string.feed_caption_like_photo_yours_template else R.string.feed_caption_like_photo_template
                        titleText = TextUtils2.getHtmlFormatted(templateResId, userRef.element?.userId.toString(),
                                userRef.element?.displayName ?: "")
                        topImageUrl = photo.img
                        showBottomImage = false
                    }
                    is Comment -> {
                        val comment = likedItem
                        titleText = TextUtils2.getHtmlFormatted(R.string.feed_caption_like_comment_template, userRef.element?.userId.toString(),
                                userRef.element?.displayName ?: "")
                        // A liked comment shows the comment text as the body and no previews.
                        messageText = comment.text
                        showBottomImage = false
                        showTopImage = false
                        val commentedItem = comment.commentedItem
                        // The row opens the chat for the comment's parent item and the liked
                        // comment. If there is no parent, the row listener is cleared so a stale
                        // one from a reused holder cannot fire.
                        if (commentedItem != null) {
                            binding.root.setOnClickListener(OpenChatClickListener(commentedItem, this, context, comment))
                        } else {
                            binding.root.setOnClickListener(null)
                        }
                    }
                    else -> {
                        // Unsupported liked content: collapse the item
                        binding.root.layoutParams.height = 1
                        // Returning here skips the shared tail, so the collapsed row keeps the
                        // title, images and listeners of its previous bind.
                        return
                    }
                }
                binding.root.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Liked comments already set their own row listener above; this check keeps it
                // from being overwritten.
                if (likedItem !is Comment) {
                    binding.root.setOnClickListener(OpenLikedItemClickListener(context, likedItem))
                }
            } else if (feed is Following) {
                userRef.element = feed.user
                // The caption names the follower and the session user as the one being followed.
                titleText = TextUtils2.getHtmlFormatted(R.string.feed_caption_following_template, userRef.element?.userId.toString(),
                        userRef.element?.displayName ?: "",
                        UserSession.getUserId().toString(),
                        UserSession.getDisplayName())
                binding.ivFollowing.setVisibility(View.VISIBLE)
                // The selected state mirrors isFollowed. toggleFollow updates it after a
                // successful request.
                binding.ivFollowing.setSelected(userRef.element?.isFollowed == true)
                binding.ivFollowing.setOnClickListener(FollowClickListener(this, userRef, context))
                binding.root.setOnClickListener(OpenUserProfileClickListener(context, userRef))
                // Follow entries show no preview images.
                showTopImage = false
            } else if (feed is BattleStatusMention) {
                // A mention with no battle returns early. Only the reset follow button and height
                // from the top of bind apply; the rest of the view stays as before.
                val battle = feed.battle ?: return
                val topTrack = battle.tracks.getOrNull(0)
                val bottomTrack = battle.tracks.getOrNull(1)
                // Show the participant who is not the current user
                userRef.element = if (topTrack?.user?.userId == UserSession.getUserId()) bottomTrack?.user else topTrack?.user
                // A BattleStatusMention that matches none of the three checks below leaves
                // titleText null, so the tail clears the title.
                if (feed is InviteAcceptedMention) {
                    val templateResId = if (battle.isFeat) R.string.feed_caption_mention_collab_invite_accepted_template else R.string.feed_caption_mention_battle_invite_accepted_template
                    titleText = TextUtils2.getHtmlFormatted(templateResId, userRef.element?.userId.toString(),
                            userRef.element?.displayName ?: "")
                } else if (feed is BattleFinishedMention) {
                    // Only victory == 1 selects the "won" template. Any other value, including 0
                    // or negatives, gets the general finished template.
                    if (feed.victory != 1) {
                        titleText = TextUtils2.getHtmlFormatted(R.string.feed_caption_mention_battle_finished_general_template, userRef.element?.userId.toString(),
                                userRef.element?.displayName ?: "")
                    } else {
                        titleText = TextUtils2.getHtmlFormatted(R.string.feed_caption_mention_battle_won_template, userRef.element?.userId.toString(),
                                userRef.element?.displayName ?: "")
                    }
                } else if (feed is BattleJudgeInviteMention) {
                    // A judge invite names both participants, so there is no single avatar user.
                    // Clearing element makes the tail show the placeholder instead.
                    userRef.element = null
                    titleText = TextUtils2.getHtmlFormatted(R.string.feed_caption_mention_battle_invite_to_judge, topTrack?.user?.userId.toString(),
                            topTrack?.user?.displayName ?: "",
                            bottomTrack?.user?.userId.toString(),
                            bottomTrack?.user?.displayName ?: "")
                }
                isVideo = battle.isVideo
                if (isVideo) {
                    topImageUrl = topTrack?.videoPreview
                    bottomImageUrl = bottomTrack?.videoPreview
                } else {
                    topImageUrl = topTrack?.imgUrl
                    bottomImageUrl = bottomTrack?.imgUrl
                }
                // Only judge invites get a placeholder. A 0 value means the tail leaves the avatar
                // image untouched when there is no user.
                placeholderResId = if (feed is BattleJudgeInviteMention) R.drawable.ic_placeholder_battle_first else 0
                binding.root.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                showBottomImage = true
                binding.root.setOnClickListener(OpenBattleClickListener(context, battle))
            } else if (feed is InviteStatusMention) {
                val inviteStatusMention = feed
                userRef.element = inviteStatusMention.user
                titleText = TextUtils2.getHtmlFormatted(R.string.feed_caption_mention_invite_declined_template, userRef.element?.userId.toString(),
                        userRef.element?.displayName ?: "")
                // isVideo is false when the invite or its track is missing.
                isVideo = inviteStatusMention.invite?.track?.isVideo == true
                if (isVideo) {
                    topImageUrl = inviteStatusMention.invite?.track?.videoPreview
                } else {
                    topImageUrl = inviteStatusMention.invite?.track?.imgUrl
                }
                // Hides the preview when the URL is null. This also covers a video track whose
                // videoPreview is null.
                if (topImageUrl == null) {
                    showTopImage = false
                }
                binding.root.setOnClickListener(OpenInviteClickListener(context, feed))
            } else if (feed is BattleJudgeInviteMention) {
                val battle = feed.battle ?: return
                val topTrack = battle.tracks.getOrNull(0)
                val bottomTrack = battle.tracks.getOrNull(1)
                userRef.element = null
                titleText = TextUtils2.getHtmlFormatted(R.string.feed_caption_mention_battle_invite_to_judge, topTrack?.user?.userId.toString(),
                        topTrack?.user?.displayName ?: "",
                        bottomTrack?.user?.userId.toString(),
                        bottomTrack?.user?.displayName ?: "")
                isVideo = battle.isVideo
                if (isVideo) {
                    topImageUrl = topTrack?.videoPreview
                    bottomImageUrl = bottomTrack?.videoPreview
                } else {
                    topImageUrl = topTrack?.imgUrl
                    bottomImageUrl = bottomTrack?.imgUrl
                }
                placeholderResId = R.drawable.ic_placeholder_battle_first
                showBottomImage = true
                binding.root.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // The judge opener does the same as OpenBattleClickListener: it opens the battle's
                // uid with no second argument.
                binding.root.setOnClickListener(OpenJudgeBattleClickListener(context, battle))
            } else {
                // Unknown feed types get no body and no preview. Their title is cleared, and the
                // row listener from the previous bind is not replaced.
                messageText = ""
                showTopImage = false
            }
            binding.ivFeedPreview1.visibility = if (showTopImage) View.VISIBLE else View.GONE
            // The second preview appears only when both flags are true, so hiding the top image
            // also hides the bottom one.
            binding.ivFeedPreview2.visibility = if (showTopImage && showBottomImage) View.VISIBLE else View.GONE
            if (showTopImage) {
                loadPreviewImages(isVideo, showBottomImage, topImageUrl, bottomImageUrl)
            }
            // The avatar listener is cleared first, so entries without a user don't keep a stale
            // listener from a reused holder.
            binding.ivAvatar.setOnClickListener(null)
            if (userRef.element != null) {
                ImageLoader.loadUserAvatar(context, binding.ivAvatar, userRef.element, ImageSection.ICON, true)
                binding.ivAvatar.setOnClickListener(OpenAvatarClickListener(context, userRef))
            } else if (placeholderResId != 0) {
                binding.ivAvatar.setImageResource(placeholderResId)
            }
            if (titleText != null) {
                // The Spanned is copied into a Spannable so that replaceUrlSpansNoUnderline can
                // swap its URL spans in place.
                val titleSpannable = Spannable.Factory.getInstance().newSpannable(titleText)
                TextUtils2.replaceUrlSpansNoUnderline(titleSpannable)
                binding.tvTitle.text = titleSpannable
                val tvTitleMovementMethod = ClickableLinkMovement(linkClickListener)
                // When the movement method calls the tap callback, it performs a click on the row,
                // running whichever row listener this bind left in place.
                tvTitleMovementMethod.setTapCallback(object : ClickableLinkMovement.LinkTapCallback {
                    override fun onTap(view: View) {
                        binding.root.performClick()
                    }
                })
                binding.tvTitle.setMovementMethod(tvTitleMovementMethod)
            } else {
                binding.tvTitle.text = ""
            }
            // isEmpty is true for both null and "", so either hides the body.
            if (TextUtils.isEmpty(messageText)) {
                binding.tvBody.visibility = View.GONE
            } else {
                // The !! cannot fail here because the isEmpty check above has already ruled out
                // null.
                val txtBodySpannable = TextUtils2.linkifyHashtagsAndMentions(messageText!!)
                val tvBodyMovementMethod = ClickableLinkMovement(linkClickListener)
                tvBodyMovementMethod.setTapCallback(object : ClickableLinkMovement.LinkTapCallback {
                    override fun onTap(view: View) {
                        binding.root.performClick()
                    }
                })
                binding.tvBody.movementMethod = tvBodyMovementMethod
                binding.tvBody.visibility = View.VISIBLE
                binding.tvBody.setText(txtBodySpannable, TextView.BufferType.SPANNABLE)
            }
        }
    }

    /**
     * Non-video URLs get the ICON section suffix; video previews are passed unchanged and loaded
     * as GIFs. With two images, the top one gets CornerTriangleTransformation(true) and the bottom
     * one gets false. A single image is loaded with no transform.
     */
    fun loadPreviewImages(isVideo: Boolean, showBottomImage: Boolean, preview1: String?, preview2: String?) {
        var topImageUrl = preview1
        var bottomImageUrl = preview2
        if (!isVideo) {
            topImageUrl = ImageLoader.applySectionSuffix(topImageUrl, ImageSection.ICON)
            bottomImageUrl = ImageLoader.applySectionSuffix(bottomImageUrl, ImageSection.ICON)
        }
        if (showBottomImage) {
            if (isVideo) {
                // Glide is given the holder's context property here, not the local from bind.
                Glide.with(context)
                        .asGif()
                        .load(topImageUrl)
                        .apply(RequestOptions().transform(CornerTriangleTransformation(true)))
                        .into(binding.ivFeedPreview1)
                Glide.with(context)
                        .asGif()
                        .load(bottomImageUrl)
                        .apply(RequestOptions().transform(CornerTriangleTransformation(false)))
                        .into(binding.ivFeedPreview2)
            } else {
                Glide.with(context)
                        .load(topImageUrl)
                        .apply(RequestOptions().transform(CornerTriangleTransformation(true)))
                        .into(binding.ivFeedPreview1)
                Glide.with(context)
                        .load(bottomImageUrl)
                        .apply(RequestOptions().transform(CornerTriangleTransformation(false)))
                        .into(binding.ivFeedPreview2)
            }
        } else {
            // In single-image mode the bottom URL is ignored; bind has already hidden
            // ivFeedPreview2.
            if (isVideo) {
                Glide.with(context)
                        .asGif()
                        .load(topImageUrl)
                        .into(binding.ivFeedPreview1)
            } else {
                Glide.with(context)
                        .load(topImageUrl)
                        .into(binding.ivFeedPreview1)
            }
        }
    }

    /**
     * Holds the same Ref that bind filled, so the user is read when the button is tapped.
     */
    class FollowClickListener(private val holder: FeedItemViewHolder, private val userRef: Ref.ObjectRef<User?>, private val context: Context) : View.OnClickListener {
        /**
         * When onConfirmed is invoked, it calls toggleFollow with the user currently in the shared
         * reference and the tapped view.
         */
        class UnfollowConfirmListener(private val followListener: FeedItemViewHolder.FollowClickListener, private val view: View) : DialogCallback() {
            override fun onConfirmed(confirmed: Boolean) {
                followListener.holder.toggleFollow(followListener.userRef.element, view)
            }
        }

        override fun onClick(view: View) {
            // An already-followed user gets a confirmation dialog before unfollowing. Anyone else,
            // including a null user, goes straight to toggleFollow.
            if (userRef.element?.isFollowed == true) {
                DialogHelper.showResAlertNegative(context, R.string.unfollow_suggest, R.string.action_user_unfollow, R.string.cancel, UnfollowConfirmListener(this, view))
            } else {
                holder.toggleFollow(userRef.element, view)
            }
        }
    }

    /**
     * Opens the messages screen using the parent item's uid and the liked comment's uid.
     */
    class OpenChatClickListener(private val commentedItem: Feed, @Suppress("UNUSED_PARAMETER") holder: FeedItemViewHolder, private val context: Context, private val likedItem: Feed) : View.OnClickListener {
        override fun onClick(view: View) {
            BattleMeIntent.startIntent(context, MessagesActivity.createIntentForMessage(context, commentedItem.uid, likedItem.uid))
        }
    }

    class OpenCommentTargetClickListener(private val context: Context, private val commentedItem: Feed?, private val feed: Feed) : View.OnClickListener {
        override fun onClick(view: View) {
            // commentedItem may be null, and then a null uid is passed as the first argument.
            BattleMeIntent.openContentByUid(context, commentedItem?.uid, feed.uid)
        }
    }

    class OpenLikedItemClickListener(private val context: Context, private val feed: Feed) : View.OnClickListener {
        override fun onClick(view: View) {
            // Passes no second uid, so only the liked item itself is opened.
            BattleMeIntent.openContentByUid(context, feed.uid, null)
        }
    }

    class OpenUserProfileClickListener(private val context: Context, private val userRef: Ref.ObjectRef<User?>) : View.OnClickListener {
        override fun onClick(view: View) {
            // Reads element when clicked, so it opens whichever user the last bind stored.
            ProfileNavigator.openProfile(context, userRef.element)
        }
    }

    class OpenBattleClickListener(private val context: Context, private val battle: Battle) : View.OnClickListener {
        override fun onClick(view: View) {
            BattleMeIntent.openContentByUid(context, battle.uid, null)
        }
    }

    class OpenInviteClickListener(private val context: Context, private val feed: Feed) : View.OnClickListener {
        override fun onClick(view: View) {
            // The cast assumes an InviteStatusMention. bind creates this listener only in that
            // branch.
            NavigationHelper.openProfileInvites(context, (feed as InviteStatusMention).invite?.uid)
        }
    }

    class OpenJudgeBattleClickListener(private val context: Context, private val battle: Battle) : View.OnClickListener {
        override fun onClick(view: View) {
            BattleMeIntent.openContentByUid(context, battle.uid, null)
        }
    }

    class OpenAvatarClickListener(private val context: Context, private val userRef: Ref.ObjectRef<User?>) : View.OnClickListener {
        override fun onClick(view: View) {
            // Same behaviour as OpenUserProfileClickListener, attached to the avatar instead of
            // the row.
            ProfileNavigator.openProfile(context, userRef.element)
        }
    }
}
