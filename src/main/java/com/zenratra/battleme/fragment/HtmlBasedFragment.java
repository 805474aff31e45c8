/*
 * Shows a web page in a WebView: onCreateView inflates the layout, finds the WebView, then loads
 * the URL taken from the fragment arguments.
 */
package com.zenratra.battleme.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenratra.battleme.R;
import com.zenratra.battleme.v2.base.BillingFragment;

public class HtmlBasedFragment extends BillingFragment {

    public WebView webView;
    public String url;

    /**
     * Must run after webView is assigned. Without arguments nothing is loaded and url stays null.
     */
    public final void loadUrlFromArguments() {
        if (getArguments() != null) {
            url = getArguments().getString("EXTRA_HTML_LINK");
            getArguments().getInt("EXTRA_HTML_TITLE", -1);
            getArguments().getInt("EXTRA_HTML_TITLE_ICON", -1);
            webView.loadUrl(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_html_based, container, false);

        webView = (WebView) rootView.findViewById(R.id.webview_html_based);

        loadUrlFromArguments();

        return rootView;
    }
}
