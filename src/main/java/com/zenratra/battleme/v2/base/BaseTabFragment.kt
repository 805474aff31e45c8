package com.zenratra.battleme.v2.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import com.zenratra.battleme.R

/**
 * Base Fragment that inflates its content into a stub and may have its own toolbar.
 */
abstract class BaseTabFragment : BillingFragment() {

    /**
     * Cleared in onDestroyView, so views from a destroyed hierarchy are not returned.
     */
    private var viewCache:MutableMap<Int, View>? = null

    /**
     * Layout inflated into the content stub, 0 for none
     */
    @LayoutRes
    abstract fun getContentLayoutId(): Int

    open fun hasToolbar(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_tab, container, false)?.apply {
            // 0 means no content, and the stub stays uninflated. The layout resource must be set
            // before inflate().
            if (getContentLayoutId() != 0) {
                findViewById<ViewStub?>(R.id.stubTabFragmentContent)?.run { layoutResource = getContentLayoutId() }
                findViewById<ViewStub?>(R.id.stubTabFragmentContent)?.inflate()
            }
        }
    }

    override fun onPageShow(visible: Boolean) {
        super.onPageShow(visible)

        // Each time the page shows, its toolbar becomes the activity's action bar. The Toolbar
        // casts throw if toolbarTabFragment is absent.
        if (hasToolbar()) {
            (findTabView(R.id.toolbarTabFragment) as Toolbar).run { visibility = View.VISIBLE }

            (activity as? BaseActivity)?.setSupportActionBar(findTabView(R.id.toolbarTabFragment) as Toolbar?)

            (findTabView(R.id.toolbarTabFragment) as Toolbar).run { onToolbarReady(this) }
        }
    }

    /**
     *  Override this to customize toolbar
     */
    open fun onToolbarReady(toolbar: Toolbar) {
    }

    /**
     * Set fragment title (if it has own toolbar).
     * Otherwise - set activity action bar title
     *
     * @param title title to be set
     */
    open fun setTabTitle(title: CharSequence) {
        if (hasToolbar()) {
            (findTabView(R.id.toolbarTabFragment) as Toolbar).title = title
        } else {
            // Without its own toolbar, the title goes to the activity's action bar. The activity
            // must be a BaseActivity, or this cast throws.
            val supportActionBar = (activity as BaseActivity).supportActionBar
            supportActionBar?.setTitle(title)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    open fun findTabView(@IdRes id:Int): View? {
        val cacheBuiltin = (viewCache ?: mutableMapOf<Int, View>().also { viewCache = it })
        // The non-local return skips caching when there is no view or no match, so null is never
        // stored and later calls retry.
        return cacheBuiltin.getOrPut(id) { view?.findViewById(id) ?: return null }
    }

}
