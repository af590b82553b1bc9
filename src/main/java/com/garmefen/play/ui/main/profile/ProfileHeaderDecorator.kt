package com.garmefen.play.ui.main.profile

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Moves the first row of the profile list down by the status bar height (px).
 */
class ProfileHeaderDecorator(private val statusBarHeight: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = statusBarHeight
        }
    }
}
