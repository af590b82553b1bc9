package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.support.v4.widget.SwipeRefreshLayout
import kotlin.math.abs

/**
 * Pull to refresh that leaves a mainly horizontal drag to the child lists it holds (the horizontal
 * rows of the home screen), so swiping a row never starts a refresh.
 */
class ZenoSwipeToRefresh
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f
    private var horizontalDrag = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                horizontalDrag = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.x - startX)
                if (horizontalDrag || (dx > touchSlop && dx > abs(ev.y - startY))) {
                    horizontalDrag = true
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
