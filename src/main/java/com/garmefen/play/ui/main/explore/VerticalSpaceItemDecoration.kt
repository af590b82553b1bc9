package com.garmefen.play.ui.main.explore

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts height (px) of space below every row of a vertical list but the last.
 */
class VerticalSpaceItemDecoration(private val height: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && position != (parent.adapter?.itemCount ?: 0) - 1) {
            outRect.bottom = height
        }
    }
}
