/*
 * A tab with no content layout and no toolbar of its own, whose screen name is its settable title.
 * It keeps a view cache separate from the superclass's and clears it when its view is destroyed.
 */
package com.zenratra.battleme.v2.base

import android.view.View
import androidx.annotation.IdRes

class DummyTabFragment : BaseTabFragment() {

    private var viewCache:MutableMap<Int, View>? = null

    var title:String? = null

    override fun getScreenName(): String? {
        return title
    }

    /**
     * A value of 0 makes the superclass skip inflating the content stub.
     */
    override fun getContentLayoutId(): Int {
        return 0
    }

    /**
     * Titles therefore go to the activity's action bar.
     */
    override fun hasToolbar(): Boolean = false

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun findTabView(@IdRes id:Int): View? {
        val cacheBuiltin = (viewCache ?: mutableMapOf<Int, View>().also { viewCache = it })
        // Returns null without caching it when there is no view yet or the id is missing.
        return cacheBuiltin.getOrPut(id) { view?.findViewById(id) ?: return null }
    }

}
