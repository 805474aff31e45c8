/*
 * Shows an optional empty view while the adapter has zero items and hides it otherwise. One
 * AdapterDataObserver is created in each constructor and kept registered with the current adapter.
 * setAdapter moves it from the old adapter to the new one, a detach unregisters and drops it, and
 * the next attach creates and registers a fresh one. Every data change the observer receives, and
 * every swap of adapter or empty view, rechecks the item count.
 */
package com.zenratra.battleme.v2.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewWithEmptyView : RecyclerView {

    private var emptyView: View? = null

    /**
     * Applies the current state at once, so an empty view set after the adapter already matches
     * the item count.
     */
    fun setEmptyView(view: View?) {
        emptyView = view
        toggleEmptyView()
    }

    private var observer: AdapterDataObserver? = null

    constructor(context: Context) : super(context) {
        initObserver()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initObserver()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initObserver()
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * With no adapter, null is compared to 0 and the view is set to GONE. It is shown only when an
     * adapter reports exactly 0 items.
     */
    private fun toggleEmptyView() {
        emptyView?.run {
            visibility = when {
                adapter?.itemCount == 0 -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    /**
     * Each callback runs the default handling and then rechecks the count. Moves are not
     * overridden, since they leave the count unchanged.
     */
    private fun createDataObserver() = object : AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            toggleEmptyView()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            toggleEmptyView()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            toggleEmptyView()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            toggleEmptyView()
        }
    }

    /**
     * The observer is created in constructors, and again when the list is attached after a detach
     * cleared it.
     */
    private fun initObserver() {
        observer = createDataObserver()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Unregisters from the current adapter so that it stops calling back into this view while
        // it is off the window.
        observer?.let { oldObserver -> adapter?.unregisterAdapterDataObserver(oldObserver) }
        observer = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A null observer means a detach happened. On the first attach, the observer from the
        // constructor is kept as it is.
        if (observer == null) {
            initObserver()
            observer?.let { newObserver -> adapter?.registerAdapterDataObserver(newObserver) }
            toggleEmptyView()
        }
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Unregister from old adapter before setting new adapter

        observer?.let { oldObserver -> this.adapter?.unregisterAdapterDataObserver(oldObserver) }
        super.setAdapter(adapter)

        // Registers with the parameter, which is the new adapter. If a detach has cleared the
        // observer, nothing is registered until the next attach.
        observer?.let { newObserver -> adapter?.registerAdapterDataObserver(newObserver) }
        toggleEmptyView()
    }
}
