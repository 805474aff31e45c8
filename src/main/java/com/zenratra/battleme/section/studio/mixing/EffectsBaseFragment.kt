/*
 * Binds effect screens to a host activity implementing FxEffectController and manages one nested
 * detail screen per fragment. The controller is captured in onAttach and cleared in onDetach, so
 * it is non-null only while attached. Nested screens go into the child fragment manager under one
 * shared tag with a back stack entry, and are found by that tag and removed by popping.
 */
package com.zenratra.battleme.section.studio.mixing

import android.content.Context

import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

import com.zenratra.battleme.v2.base.BaseFragment

import unnamed.FxEffectController
import unnamed.Logger

open class EffectsBaseFragment : BaseFragment() {

    var listener: FxEffectController? = null
        private set
    val effectController: FxEffectController?
        get() = listener

    override fun getScreenName(): String? = null

    fun findInnerFragment(): EffectsBaseFragment? {
        var innerFragment: EffectsBaseFragment? = null
        if (isAdded) {
            val fragment = childFragmentManager.findFragmentByTag("tagInnerFragment")
            if (fragment is EffectsBaseFragment) {
                innerFragment = fragment
            }
        }
        return innerFragment
    }

    @CallSuper
    open fun popInnerFragment(animate: Boolean = false): Boolean {
        return childFragmentManager.popBackStackImmediate()
    }

    fun showInnerFragment(fragment: Fragment, @IdRes containerId: Int, tag: String?) {
        if (isAdded) {
            val transaction = childFragmentManager.beginTransaction()
            // Every nested fragment gets the same fixed tag so findInnerFragment can locate it;
            // the caller's tag only names the back stack entry.
            transaction.add(containerId, fragment, "tagInnerFragment")
            transaction.addToBackStack(tag)
            transaction.commit()
        }
    }

    @CallSuper
    open fun onInnerContentReady() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the hosting activity does not implement
        // FxEffectController.
        listener = context as FxEffectController
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onPageShow(isVisibleToUser: Boolean) {
        super.onPageShow(isVisibleToUser)
        Logger.log("### onResumedForUser " + javaClass.name)
    }
}
