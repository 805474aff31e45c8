package unnamed

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.zenratra.battleme.section.discover.hashtag.HashTagDetailsActivity
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Movement method of texts with links (the "@user", "#hashtag" and web links that TextUtils2 turns
 * into URL spans). A tap on a link goes to the [LinkClickListener] with the span's url; a tap
 * elsewhere on the text goes to the [LinkTapCallback], when one is set (e.g. to open the comment).
 */
class ClickableLinkMovement(private val listener: LinkClickListener) : LinkMovementMethod() {

    var linkTapCallback: LinkTapCallback? = null

    fun setTapCallback(callback: LinkTapCallback?) {
        linkTapCallback = callback
    }

    @JvmName("assignLinkTapCallback")
    fun setLinkTapCallback(callback: LinkTapCallback?) {
        linkTapCallback = callback
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event)
        }
        val layout = widget.layout ?: return super.onTouchEvent(widget, buffer, event)
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val line = layout.getLineForVertical(y)
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        val link = buffer.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull()
        return when {
            link is URLSpan -> {
                listener.onLinkClicked(widget, link.url)
                true
            }
            link != null -> {
                link.onClick(widget)
                true
            }
            linkTapCallback != null -> {
                linkTapCallback?.onTap(widget)
                true
            }
            else -> super.onTouchEvent(widget, buffer, event)
        }
    }

    /**
     * Opens a link: "@name" the profile of that user (looked up by name on the server), "#tag" the
     * hashtag screen, anything else in the browser. Screens override it to handle links their way.
     */
    open class LinkClickListener {

        open fun onLinkClicked(widget: TextView, url: String) {
            val context = widget.context
            when {
                url.startsWith("@") -> WebApiManager.getApi().getUserInfoByUsername(url.substring(1), object : ApiCallback<User>() {
                    override fun onSuccess2(t: User?, response: Response) {
                        ProfileNavigator.openProfile(context, t ?: return)
                    }

                    override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                        ErrorHandler2.handleError(response)
                    }
                })
                url.startsWith("#") -> BattleMeIntent.startIntent(context, HashTagDetailsActivity.createIntent(context, url.substring(1)))
                else -> BattleMeIntent.openUrl(context, url)
            }
        }
    }

    /** A tap on the text outside its links; onTap hands it to onLinkTap unless overridden. */
    interface LinkTapCallback {
        fun onTap(view: View) = onLinkTap(view)

        fun onLinkTap(view: View) {}
    }
}
