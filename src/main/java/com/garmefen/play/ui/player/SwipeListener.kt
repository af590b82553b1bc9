package com.garmefen.play.ui.player

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Turns touches on a view into swipe callbacks. Only onSwipeBottom has to be implemented.
 */
abstract class SwipeListener(val ctx: Context) : View.OnTouchListener {


    companion object {
        //Used to detect a swipe
        private const val SWIPE_THRESHOLD = 60
        /**
         * A fling counts as a swipe only if it travels more than 60 px and moves faster than 100
         * px/s along its dominant axis.
         */
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }

    //Used to detect any touch event (mostly used in detecting swipes gesture)
    private val gestureDetector: GestureDetector
    private var lastSwipeMillis = System.currentTimeMillis()

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    open fun onSwipeLeft() {}
    open fun onSwipeRight() {}
    open fun onSwipeTop() {}
    abstract fun onSwipeBottom()

    /**
     * This class is used to detect a swipe gesture by checking a onFling event in a range specified
     * by the constant vars above.
     */
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // distanceY is the previous y minus the current y, so a negative value means the
            // finger moved down. lastSwipeMillis is updated on every scroll event. So
            // onSwipeBottom fires only on the first event after a pause of more than 200 ms, not
            // on every step of a drag.
            if(System.currentTimeMillis() - lastSwipeMillis > 200) {
                if (distanceY < -10) {
                    onSwipeBottom()
                }
            }
            lastSwipeMillis = System.currentTimeMillis()
            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        override fun onDown(e: MotionEvent): Boolean {
            return super.onDown(e)
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            var result = false
            try {
                // A null e1 counts as 0, so the difference then equals e2's raw coordinate.
                val diffY = e2.y - (e1?.y ?: 0f)
                val diffX = e2.x - (e1?.x ?: 0f)
                // The larger displacement decides whether this is a horizontal or a vertical
                // swipe.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    //Check if it is a right to left swipe or vice versa
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {

                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                        result = true
                    }

                } else {
                    //Check if it is a bottom to up swipe or vice versa
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {

                        // Screen y grows downward, so a positive diffY is a downward swipe.
                        if (diffY > 0) {
                            onSwipeBottom()
                        } else {
                            onSwipeTop()
                        }
                        result = true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
                    // True only when a swipe callback was called.
                    return result
                }
            }

    init {
        gestureDetector = GestureDetector(ctx, GestureListener())
    }
}
