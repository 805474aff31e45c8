/*
 * Extends LinearLayoutManager with the same three constructors and wraps child layout in a try
 * block. Any Exception from the base implementation is caught, and that layout pass ends without
 * rethrowing it.
 */
package com.zenratra.battleme.section.feed.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class LinearLayoutManagerWrapper : LinearLayoutManager {

    constructor(context: Context?) : super(context)

    constructor (context : Context?, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    constructor (context : Context?, attrs : AttributeSet?, defStyleAttr : Int, defStyleRes : Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
        }
    }

}
