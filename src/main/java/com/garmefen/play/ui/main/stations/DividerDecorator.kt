/*
 * Leaves a gap of mDelimiterSize pixels after each list item and paints the theme's listDivider
 * drawable into it. The drawable is read once from the context's styled attributes when the
 * decorator is built. getItemOffsets makes room for the gap, and onDrawOver then paints over the
 * children inside that room. mOrientation decides whether the gap goes below each item (vertical)
 * or to its right (horizontal). It starts as horizontal, and nothing in the class changes it.
 */
package com.garmefen.play.ui.main.stations

import android.content.Context
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class DividerDecorator(
    var context: Context,
    var mDelimiterSize: Int
) : RecyclerView.ItemDecoration() {

    private var HORIZONTAL_LIST = 0

    private val VERTICAL_LIST = 1

    private var mOrientation = HORIZONTAL_LIST

    private val ATTRS = intArrayOf(android.R.attr.listDivider)

    private var mDivider: Drawable?

    init {
        // The TypedArray is recycled right after the drawable is taken, as TypedArray requires.
        val array = context.obtainStyledAttributes(ATTRS)
        mDivider = array.getDrawable(0)
        mDivider?.setColorFilter(0, PorterDuff.Mode.MULTIPLY)
        array.recycle()
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent)
        } else {
            drawHorizontal(c, parent)
        }

    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter
        if (adapter != null) {
            val itemCount = adapter.itemCount
            if (parent.getChildAdapterPosition(view) == itemCount + 1) {
                return
            }
        }
        if (mOrientation == VERTICAL_LIST) {
            // Vertical lists get the gap under each item and horizontal lists get it to the right,
            // the same sides that drawVertical and drawHorizontal paint.
            outRect.set(0, 0, 0, mDelimiterSize)
        } else {
            outRect.set(0, 0, mDelimiterSize, 0)
        }
    }

    private fun drawVertical(c: Canvas, parent: RecyclerView) {
        // Dividers span the list's width inside its padding, one under each attached child.
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0..childCount - 1) {
            val child = parent.getChildAt(i)
            val params = child
                .layoutParams as RecyclerView.LayoutParams
            // A child ending at y=400 with a bottom margin of 8 and mDelimiterSize 2 gets a
            // divider from y=408 to y=410.
            val top = child.bottom + params.bottomMargin
            val bottom = top + mDelimiterSize
            mDivider?.setBounds(left, top, right, bottom)
            mDivider?.draw(c)
        }
    }

    private fun drawHorizontal(c: Canvas, parent: RecyclerView) {
        // Dividers span the list's height inside its padding, one to the right of each attached
        // child and its right margin.
        val top = parent.paddingTop
        val bottom = parent.height - parent.paddingBottom
        val childCount = parent.childCount
        for (i in 0..childCount - 1) {
            val child = parent.getChildAt(i)
            val params = child
                .layoutParams as RecyclerView.LayoutParams
            val left = child.right + params.rightMargin
            val right = left + mDelimiterSize
            // If the theme gives no listDivider drawable, mDivider is null and nothing is painted,
            // but the gaps are still reserved.
            mDivider?.setBounds(left, top, right, bottom)
            mDivider?.draw(c)
        }
    }
}
