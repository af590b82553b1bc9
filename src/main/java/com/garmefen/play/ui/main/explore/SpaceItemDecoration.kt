package com.garmefen.play.ui.main.explore

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing (px) for a single horizontal row: space between items, startSpace before the first,
 * endSpace after the last, and verticalSpace above and below each item.
 */
class SpaceItemDecoration(
    private val space: Int,
    private val startSpace: Int,
    private val endSpace: Int,
    private val verticalSpace: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val last = (parent.adapter?.itemCount ?: 0) - 1

        outRect.left = if (position == 0) startSpace else space
        outRect.right = if (position == last) endSpace else 0
        outRect.top = verticalSpace
        outRect.bottom = verticalSpace
    }
}
