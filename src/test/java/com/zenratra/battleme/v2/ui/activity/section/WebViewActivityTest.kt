/*
 * Opens WebViewActivity with different intents and reads the URL its web view loaded last. Pages
 * are picked by number through createIntent, or from a link whose last path segment is a number or
 * is not one. The page helper expects exactly one fragment whose view is a WebView, and single
 * throws otherwise.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.zenratra.battleme.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    private fun page(intent: Intent): String? {
        val activity = AppHost.launch(WebViewActivity::class.java, intent)
        val web = activity.supportFragmentManager.fragments.mapNotNull { it.view as? WebView }.single()
        return shadowOf(web).lastLoadedUrl
    }

    @Test
    fun openPages() {
        val context = RuntimeEnvironment.getApplication()
        // Page number 2 opens the privacy policy and 5 the community rules.
        assertEquals("https://www.company.example/privacy-policy", page(WebViewActivity.createIntent(context, 2)))
        assertEquals("http://app.example/rules/community_rules.html", page(WebViewActivity.createIntent(context, 5)))
        // a link to the page by number
        assertEquals("http://app.example/thanks.html",
            page(Intent(context, WebViewActivity::class.java).setData(Uri.parse("http://app.example/page/3"))))
    }

    @Test
    fun linkWithoutPageNumberOpensTerms() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).setData(Uri.parse("battleme://page/faq"))
        // A last path segment that is not a number, here faq, falls back to the terms of use.
        assertEquals("https://www.company.example/terms-of-use", page(intent))
    }
}
