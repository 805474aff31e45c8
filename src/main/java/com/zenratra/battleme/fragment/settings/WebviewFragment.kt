/*
 * Shows one of several web pages in a WebView, chosen by the integer argument "WEBVIEW_TYPE".
 * onCreate reads the type, and onCreateView loads the matching page and sets the header title from
 * string resources. The FAQ and community rules pages take their address from SettingsManager and
 * use a built-in one when it returns null. showCenterText is called before loading, and
 * resetActionBar is called when a page finishes.
 */
package com.zenratra.battleme.fragment.settings

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BillingFragment
import unnamed.SettingsManager
import unnamed.TextUtils2

/**
 * Currently used:
 * Privacy Policy
 * Terms Of Service
 * FAQ
 * Community Rules
 * Thanks
 */

class WebviewFragment : BillingFragment() {

    /**
     * Defaults to 1, which takes the else branch and shows the terms of use.
     */
    private var webViewType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle and a missing key both give 1.
        webViewType = arguments?.getInt("WEBVIEW_TYPE", 1) ?: 1
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val webView = inflater.inflate(R.layout.fragment_webview, container, false) as WebView

        showCenterText()

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Runs on every page finish, including pages reached through links inside the
                // view.
                resetActionBar()
            }
        }

        // Types 2 to 5 map to privacy, thanks, FAQ and community rules; 1 and any other value show
        // the terms of use.
        when (webViewType) {
            2 -> {
                webView.loadUrl("https://www.company.example/privacy-policy")
                setHeaderTitle(TextUtils2.getString(R.string.privacy_tab))
            }
            3 -> {
                webView.loadUrl("http://app.example/thanks.html")
                setHeaderTitle(TextUtils2.getString(R.string.thanks_tab))
            }
            4 -> {
                webView.loadUrl(SettingsManager.getFaqUrl() ?: "http://app.example/faq.html")
                setHeaderTitle(TextUtils2.getString(R.string.faq))
            }
            5 -> {
                webView.loadUrl(
                        SettingsManager.getCommunityRulesUrl() ?: "http://app.example/rules/community_rules.html")
                setHeaderTitle(TextUtils2.getString(R.string.settings_rules))
            }
            else -> {
                webView.loadUrl("https://www.company.example/terms-of-use")
                setHeaderTitle(TextUtils2.getString(R.string.terms_tab))
            }
        }

        webView.isVerticalScrollBarEnabled = true
        val webSettings = webView.settings
        // JavaScript is turned on for every page this view loads.
        webSettings.javaScriptEnabled = true

        return webView
    }

}
