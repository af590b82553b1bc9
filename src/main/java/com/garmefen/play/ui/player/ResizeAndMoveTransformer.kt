package com.garmefen.play.ui.player

import android.view.View
import android.view.ViewGroup

/**
 * Resizes a view between the size it had when wrapped and a target size, and moves its top margin
 * towards a target margin. Progress 0 is the original size and margin, 1 the target ones.
 */
class ResizeAndMoveTransformer(private val view: View) {

    private val originalWidth = view.width
    private val originalHeight = view.height
    private val originalMarginTop = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    private var targetWidth = originalWidth
    private var targetHeight = originalHeight
    private var targetMarginTop = originalMarginTop

    fun setTargetWidth(width: Int) {
        targetWidth = width
    }

    fun setTargetHeight(height: Int) {
        targetHeight = height
    }

    fun setTargetMarginTop(marginTop: Int) {
        targetMarginTop = marginTop
    }

    fun updateScale(progress: Float) {
        val params = view.layoutParams ?: return
        params.width = interpolate(originalWidth, targetWidth, progress)
        params.height = interpolate(originalHeight, targetHeight, progress)
        view.layoutParams = params
    }

    fun updatePosition(progress: Float) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin = interpolate(originalMarginTop, targetMarginTop, progress)
        view.layoutParams = params
    }

    private fun interpolate(from: Int, to: Int, progress: Float): Int =
        (from + (to - from) * progress.coerceIn(0f, 1f)).toInt()
}
