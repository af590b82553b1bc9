/*
 * When the animation ends, puts iconAnim back at translationY viewStartXPos with full opacity and
 * re-enables view.
 */
package com.garmefen.play.ui.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class ContentRatingPopAnimatorListener(private val iconAnim: View, private val viewStartXPos: Float, private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        iconAnim.translationY = viewStartXPos
        iconAnim.alpha = 1f
        view.isEnabled = true
    }
}
