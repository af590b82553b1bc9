/*
 * A ViewPager that starts disabled and handles touch only when enabled; it logs any exception from
 * the base handling and reports the event as not consumed.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class OnOffViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    init {
        // Swiping does nothing until a caller enables the pager.
        isEnabled = false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        var enabled = false
        try {
            // The event is passed on unless the pager is disabled or sits on item 0 with no
            // children; a Throwable from the base class yields false instead of propagating.
            if (this.isEnabled && (currentItem != 0 || childCount != 0)) {
                enabled = super.onTouchEvent(ev)
            }
        } catch (e: Throwable) {
            Log.e("OnOffViewPager", "onTouchEvent", e)
        }

        return enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var intercepted = false
        try {
            // Same guard as onTouchEvent, so a disabled pager never intercepts touches meant for
            // its children.
            if (this.isEnabled && (currentItem != 0 || childCount != 0)) {
                intercepted = super.onInterceptTouchEvent(ev)
            }
        } catch (e: Throwable) {
            Log.e("OnOffViewPager", "onInterceptTouchEvent", e)
        }

        return intercepted
    }
}
