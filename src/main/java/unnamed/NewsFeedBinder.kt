/*
 * Fills a news feed item view from a News object: caption, optional footer, and a media area that
 * shows either a web page or an image. The web page is used only for a valid content URL, and web
 * loading errors swap it for the image through the shared showImage lambda. One click listener,
 * attached to both media views, opens the redirect URL or a locale-based fallback.
 */
package unnamed

import android.view.View
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.zenratra.battleme.R
import com.zenratra.battleme.section.feed.view.FeedFooterView
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.news.News

object NewsFeedBinder {

    @JvmStatic
    fun bindNewsView(
            rootView: View,
            news: News,
            linkClickListener: ClickableLinkMovement.LinkClickListener?
    ) {
        // A null or empty header falls back to the default news caption string.
        if (news.header.isNullOrEmpty()) {
            rootView.findViewById<TextView>(R.id.tvNewsCaption).setText(R.string.feed_caption_news)
        } else {
            rootView.findViewById<TextView>(R.id.tvNewsCaption).text = news.header
        }

        val feedFooterView = rootView.findViewById<FeedFooterView>(R.id.viewFeedFooter)

        // A hidden footer is only set GONE; otherwise it receives the link listener and is bound
        // to this news item.
        if (news.isHideFooter) {
            feedFooterView.visibility = View.GONE
        } else {
            feedFooterView.visibility = View.VISIBLE
            feedFooterView.setLinkClickListener(linkClickListener)
            feedFooterView.bindFeed(news, false)
        }

        val containerIvWv = rootView.findViewById<View>(R.id.includedContainerIvWv)

        val wvFeedNews = containerIvWv.findViewById<WebView>(R.id.wvFeedNews)
        val webSettings = wvFeedNews.settings
        // JavaScript is enabled before any page loads in this view.
        webSettings.javaScriptEnabled = true

        // Shows the image view, hides the web view and loads news.img through Picasso with a
        // placeholder, fit to the view size and center-cropped.
        val showImage: () -> Unit = {
            containerIvWv.findViewById<ImageView>(R.id.ivFeedNews).visibility = View.VISIBLE
            containerIvWv.findViewById<WebView>(R.id.wvFeedNews).visibility = View.GONE
            val inflater = Picasso.with(rootView.context)
                    .load(news.img)
            inflater.placeholder(com.zenratra.battleme.R.drawable.ic_placeholder_feed_general)
            inflater.centerCrop()
            inflater.fit()
            inflater.into(containerIvWv.findViewById<ImageView>(R.id.ivFeedNews))
        }

        // Both a non-empty contentUrl and URLUtil acceptance are needed; otherwise the image is
        // shown at once.
        if (!news.contentUrl.isNullOrEmpty() && URLUtil.isValidUrl(news.contentUrl)) {
            wvFeedNews.visibility = View.VISIBLE
            containerIvWv.findViewById<ImageView>(R.id.ivFeedNews).visibility = View.GONE
            // Both onReceivedError overloads switch to the image. The older one serves older API
            // levels. The newer one also fires for subresource errors, so it switches only for the
            // main page.
            wvFeedNews.webViewClient = object: WebViewClient() {
                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    showImage.invoke()
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    if (request?.isForMainFrame == true) {
                        showImage.invoke()
                    }
                }
            }
            // Loading after the client is set lets load errors reach the handlers above.
            containerIvWv.findViewById<WebView>(R.id.wvFeedNews).loadUrl(news.contentUrl)
        } else {
            showImage.invoke()
        }

        val clickListener = object: View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty or null redirectUrl falls back to a social URL string chosen by locale:
                // "ru" gets one string, every other locale the other.
                val url = if (news.redirectUrl.isNullOrEmpty()) {
                    if (UserSession.getUserLocale() == "ru") {
                        TextUtils2.getString2(com.zenratra.battleme.R.string.battleme_news_social_url_ru)
                    } else {
                        TextUtils2.getString2(com.zenratra.battleme.R.string.battleme_news_social_url_en)
                    }
                } else {
                    news.redirectUrl
                }

                // A null URL leaves the click without effect.
                if (url != null) {
                    BattleMeIntent.openUrl(rootView.context, url)
                }
            }
        }

        // Both views share one listener, so whichever is visible behaves the same.
        containerIvWv.findViewById<ImageView>(R.id.ivFeedNews).setOnClickListener(clickListener)
        containerIvWv.findViewById<WebView>(R.id.wvFeedNews).setOnClickListener(clickListener)
    }
}
