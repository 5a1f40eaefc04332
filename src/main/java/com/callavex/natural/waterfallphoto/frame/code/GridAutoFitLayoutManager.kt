/*
 * Picks the grid's column count at each layout from the space inside the padding, at least one.
 * For example, a 1080 px wide list with 20 px padding on each side and 300 px columns gets 1040 /
 * 300 = 3 spans. The companion check reports large or extra-large screen layouts.
 */
package com.callavex.natural.waterfallphoto.frame.code

import android.content.Context
import android.content.res.Configuration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridAutoFitLayoutManager(context: Context, private val columnWidth: Int) : GridLayoutManager(context, 1) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        if (width > 0 && columnWidth > 0) {
            // Integer division drops the remainder, so leftover width is shared out by the grid,
            // not filled by a partial column.
            spanCount = maxOf(1, (width - paddingRight - paddingLeft) / columnWidth)
        }
        super.onLayoutChildren(recycler, state)
    }

    companion object {
        fun isTablet(context: Context): Boolean {
            return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                    Configuration.SCREENLAYOUT_SIZE_LARGE
        }
    }
}
