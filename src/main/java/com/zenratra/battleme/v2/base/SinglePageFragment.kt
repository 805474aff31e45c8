/*
 * Turns the lifecycle and the user-visible hint into onPageShow and onPageHide calls. A page
 * counts as shown only while it is both resumed and marked visible, and a change in either
 * triggers the matching call. pendingVisible records whether the page has been shown yet and is
 * passed to onPageShow.
 */
package com.zenratra.battleme.v2.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

open class SinglePageFragment : Fragment() {

    private var viewCache:MutableMap<Int, View>? = null
    /**
     * Stays true until the base onPageShow runs, so overrides that skip super keep hasShown false.
     */
    private var pendingVisible = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // Only a page marked visible was shown, so only it gets a hide.
        if (userVisibleHint) {
            onPageHide()
        }
    }

    override fun onResume() {
        super.onResume()

        if (userVisibleHint) {
            // The first resume passes true and later resumes pass false.
            onPageShow(pendingVisible)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    fun hidePage() {
        onPageHide()
    }

    open fun onPageHide() {
    }

    /**
     * When not resumed this only stores the hint; onResume and onPause then act on it. Setting the
     * same value again triggers nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        val old: Boolean = userVisibleHint
        super.setUserVisibleHint(isVisibleToUser)

        if (isResumed) {
            when {
                isVisibleToUser && !old -> showPage(pendingVisible)
                !isVisibleToUser && old -> hidePage()
            }
        }

    }

    fun showPage(visible: Boolean) {
        onPageShow(visible)
    }

    /**
     * Called when the page is shown to the user; the argument is true
     * until the page has been shown once.
     */
    open fun onPageShow(visible: Boolean) {
        // From here on hasShown returns true and later shows pass false.
        pendingVisible = false
    }

    fun hasShown():Boolean = !pendingVisible

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

}
