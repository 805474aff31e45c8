/*
 * Fills one feed row from a Feed item: a when over its subtype picks an HTML caption template
 * filled with user ids and names, a header icon, optional comment text and the row's click action.
 * Battle and track comments and likes queue the item with FeedAdapter.playFeed and open the
 * preview screen. Mentions open their content by uid, invites open the profile invites section,
 * and the other types get no row action. After the branch, shared code sets the icon, the relative
 * time and the caption, and shows or hides the comment text. Link taps handled inside the caption
 * and comment are passed on to the row's own click.
 */
package unnamed

import android.text.Spannable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.zenratra.battleme.R
import com.zenratra.battleme.section.feed.FeedPreviewActivity
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.getTrackNameSafe
import com.zenratra.battleme.v2.model.news.BattleComment
import com.zenratra.battleme.v2.model.news.BattleLike
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.news.Following
import com.zenratra.battleme.v2.model.news.MentionComment
import com.zenratra.battleme.v2.model.news.Social
import com.zenratra.battleme.v2.model.news.TrackComment
import com.zenratra.battleme.v2.model.news.TrackLike
import com.zenratra.battleme.v2.model.profile.ProfileSection

/**
 * linkClickListener is handed to both ClickableLinkMovement instances built in bind, so caption
 * links and comment links share one handler.
 */
class FeedItemViewHolder2(binding: FeedItemBinding, val linkClickListener: ClickableLinkMovement.LinkClickListener) : BaseFeedViewHolder<FeedItemBinding>(binding)
{
    override fun bind(position: Int, feed: Feed)
    {
        // Only the three comment types set contentText; for every other type it stays null and the
        // comment view is hidden.
        var contentText: String? = null
        val timeStamp: CharSequence
        val iconResId: Int
        var caption: CharSequence?
        binding.getRoot().setOnClickListener(null)
        when (feed)
        {
            is BattleComment -> {
                // getOrNull keeps a battle with fewer than two tracks from throwing. A missing
                // track gives an empty name, and its id renders as "null" because toString is
                // called on a null value.
                val battle1 = feed.battle?.tracks?.getOrNull(0)
                val battle2 = feed.battle?.tracks?.getOrNull(1)
                // A null battle or a null flag counts as not feat.
                val id = if (feed.battle?.isFeat == true)
                    R.string.feed_caption_comment_battle_feat_template
                else
                    R.string.feed_caption_comment_battle_template
                // Arguments go in id/name pairs: the commenter, then the first track's owner, then
                // the second track's owner.
                caption = TextUtils2.getHtmlFormatted(id, feed.user?.userId.toString(), feed.user?.displayName ?: "", battle1?.user?.userId.toString(), battle1?.user?.displayName ?: "", battle2?.user?.userId.toString(), battle2?.user?.displayName ?: "")
                val commentText = feed.text
                // The preview intent carries no item, so the item is handed over through
                // FeedAdapter.playFeed before the activity starts.
                binding.getRoot().setOnClickListener(object : View.OnClickListener
                {
                    override fun onClick(view: View)
                    {
                        FeedAdapter.playFeed(feed)
                        BattleMeIntent.startIntent(context, FeedPreviewActivity.buildIntent(context))
                    }
                })
                iconResId = R.drawable.ic_head_comment

                contentText = commentText
            }
            is TrackComment -> {
                val id = if (feed.track?.isVideo == true) R.string.feed_caption_comment_track_video_template else R.string.feed_caption_comment_track_template
                caption = TextUtils2.getHtmlFormatted(id, feed.user?.userId.toString(), feed.user?.displayName ?: "", feed.track?.user?.userId.toString(), feed.track?.user?.displayName ?: "", feed.track.getTrackNameSafe())
                val commentText = feed.text
                binding.getRoot().setOnClickListener(object : View.OnClickListener
                {
                    override fun onClick(view: View)
                    {
                        FeedAdapter.playFeed(feed)
                        BattleMeIntent.startIntent(context, FeedPreviewActivity.buildIntent(context))
                    }
                })
                iconResId = R.drawable.ic_head_comment

                contentText = commentText
            }
            is MentionComment -> {
                caption = TextUtils2.getHtmlFormatted(R.string.feed_caption_comment_mention_template, feed.user?.userId.toString(), feed.user?.displayName ?: "")
                val commentText = feed.text
                binding.getRoot().setOnClickListener(object : View.OnClickListener
                {
                    override fun onClick(view: View)
                    {
                        // Mentions do not go through playFeed; the content is looked up by its
                        // parent uid and its own uid instead.
                        BattleMeIntent.openContentByUid(context, feed.parentUid, feed.uid)
                    }
                })
                iconResId = R.drawable.ic_head_comment

                contentText = commentText
            }
            is BattleLike -> {
                val battle1 = feed.battle?.tracks?.getOrNull(0)
                val battle2 = feed.battle?.tracks?.getOrNull(1)
                val id = if (feed.battle?.isFeat == true)
                    R.string.feed_caption_like_battle_feat_template
                else
                    R.string.feed_caption_like_battle_template
                caption = TextUtils2.getHtmlFormatted(id, feed.user?.userId.toString(), feed.user?.displayName ?: "", battle1?.user?.userId.toString(), battle1?.user?.displayName ?: "", battle2?.user?.userId.toString(), battle2?.user?.displayName ?: "")
                binding.getRoot().setOnClickListener(object : View.OnClickListener
                {
                    override fun onClick(view: View)
                    {
                        FeedAdapter.playFeed(feed)
                        BattleMeIntent.startIntent(context, FeedPreviewActivity.buildIntent(context))
                    }
                })
                iconResId = R.drawable.ic_head_like
            }
            is TrackLike -> {
                val me = feed.user
                val track = feed.track
                // When the liked track belongs to the current user, the yours template takes three
                // arguments: liker id, liker name and track name. Otherwise the owner's id and
                // name follow the track name, for five arguments in total.
                if (UserSession.isCurrentUser(track?.user))
                {
                    // A null track falls back to the non-video template.
                    val id = if (track != null && track.isVideo) R.string.feed_caption_like_track_video_yours_template else R.string.feed_caption_like_track_yours_template
                    caption = TextUtils2.getHtmlFormatted(id, me?.userId.toString(), me?.displayName ?: "", track.getTrackNameSafe())
                }
                else
                {
                    val id = if (track != null && track.isVideo) R.string.feed_caption_like_track_video_template else R.string.feed_caption_like_track_template
                    caption = TextUtils2.getHtmlFormatted(id, me?.userId.toString(), me?.displayName ?: "", track.getTrackNameSafe(), track?.user?.userId.toString(), track?.user?.displayName ?: "")
                }
                binding.getRoot().setOnClickListener(object : View.OnClickListener
                {
                    override fun onClick(view: View)
                    {
                        FeedAdapter.playFeed(feed)
                        BattleMeIntent.startIntent(context, FeedPreviewActivity.buildIntent(context))
                    }
                })
                iconResId = R.drawable.ic_head_like

            }
            is Following -> {
                // Formats the resource string directly and parses it with fromHtml. The arguments
                // are the follower's id and name, then the followed user's id and name.
                caption = TextUtils2.fromHtml(context.getResources().getString(R.string.feed_caption_following_template, feed.follower?.userId.toString(), feed.follower?.displayName ?: "", feed.followed?.userId.toString(), feed.followed?.displayName ?: ""))
                iconResId = R.drawable.ic_head_follow
            }
            is Social -> {
                caption = TextUtils2.getHtmlFormatted(R.string.feed_caption_social_template, feed.user?.userId.toString(), feed.user?.displayName ?: "")
                iconResId = R.drawable.ic_head_vk
            }
            is Invite -> {
                binding.getRoot().setOnClickListener(object : View.OnClickListener
                {
                    override fun onClick(view: View)
                    {
                        ProfileNavigator.openSection(context, ProfileSection.INVITES)
                    }
                })
                val id = if (feed.isFeat) R.string.feed_caption_invite_feat_template else R.string.feed_caption_invite_template
                // The caption names the owner of the invite's track; isFeat only switches the
                // template.
                caption = TextUtils2.getHtmlFormatted(id, feed.track?.user?.userId.toString(), feed.track?.user?.displayName ?: "")
                iconResId = R.drawable.ic_head_vyzov
            }
            else -> {
                // Unrecognized feed types get the star icon and no caption or click action. With a
                // null caption, the caption view is not updated below.
                caption = null
                iconResId = R.drawable.ic_head_star
            }
        }
        timeStamp = TextUtils2.formatTimeAgo(feed.ts)
        binding.ivIcon.setImageResource(iconResId)
        if (caption != null)
        {
            // The caption is copied into a Spannable so replaceUrlSpansNoUnderline can swap its
            // URL spans in place.
            val spannedText = Spannable.Factory.getInstance().newSpannable(caption)
            TextUtils2.replaceUrlSpansNoUnderline(spannedText)
            binding.tvFeedCaption.setText(spannedText)
            // A new movement method is built on each bind, wrapping the current linkClickListener.
            val movementMethod = ClickableLinkMovement(linkClickListener)
            //пробрасываем тап по ссылке выше
            movementMethod.setLinkTapCallback(object : ClickableLinkMovement.LinkTapCallback
            {
                override fun onTap(v: View)
                {
                    // performClick runs the root listener set earlier in this bind; for types
                    // whose listener was cleared, the tap triggers no row action.
                    binding.getRoot().performClick()
                }
            })
            binding.tvFeedCaption.setMovementMethod(movementMethod)
        }
        binding.tvTimeSince.setText(timeStamp)

        // isEmpty treats null and empty text alike, so items without a comment hide the view and
        // free its space.
        if (TextUtils.isEmpty(contentText))
        {
            binding.tvFeedTextContent.visibility = View.GONE
        }
        else
        {
            // contentText is non-null here because isEmpty returned false. Hashtags and mentions
            // become link spans.
            val str = TextUtils2.linkifyHashtagsAndMentions(contentText!!)
            val movementMethod = ClickableLinkMovement(linkClickListener)
            //пробрасываем тап по ссылке выше
            movementMethod.setLinkTapCallback(object : ClickableLinkMovement.LinkTapCallback
            {
                override fun onTap(v: View)
                {
                    binding.getRoot().performClick()
                }
            })
            binding.tvFeedTextContent.setMovementMethod(movementMethod)
            // Visibility is set back explicitly because an earlier bind may have hidden this view.
            binding.tvFeedTextContent.setVisibility(View.VISIBLE)
            // BufferType.SPANNABLE stores the text as a Spannable, the form the link movement
            // method works with.
            binding.tvFeedTextContent.setText(str, TextView.BufferType.SPANNABLE)
        }
    }

}
