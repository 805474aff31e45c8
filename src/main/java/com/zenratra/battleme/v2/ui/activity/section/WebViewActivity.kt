package com.zenratra.battleme.v2.ui.activity.section

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.settings.WebviewFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import unnamed.TextUtils2

class WebViewActivity : BaseSecondLevelActivity() {

    companion object {
        fun createIntent(context: Context, type: Int): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("WEBVIEW_TYPE", type)
            intent.putExtra("EXTRA_FRAGMENT_TOP_ARGS", bundle)
            return intent
        }
    }

    override fun createContentFragment2(): BaseFragment {
        // Top args are empty when the activity was not started through createIntent. A missing
        // data URI or path segment, or a non-numeric segment, gives type 0.
        if (topArgs.isEmpty) {
            // Without arguments the type is taken from the last path segment of the intent data
            topArgs.putInt("WEBVIEW_TYPE", intent.data?.lastPathSegment?.toIntOrNull() ?: 0)
        }
        return BaseFragment.newInstance(this, WebviewFragment::class.java, topArgs)
    }

    override fun getScreenTitle() = TextUtils2.getString(R.string.settings)

    override fun onContentReady() {
        super.onContentReady()
        // Playback is stopped after the base class has set up the content.
        stopMediaPlayer()
    }
}
