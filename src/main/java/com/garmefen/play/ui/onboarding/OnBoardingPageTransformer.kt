/*
 * Animates the title and the floating icon of a ViewPager page while the page is being swiped.
 * Pages at or beyond ±1 and the centred page at exactly 0 are left untouched. For any position in
 * between, both views fade, the title slides sideways faster than the page, and the icon shrinks
 * as the page moves away.
 */
package com.garmefen.play.ui.onboarding

import android.view.View

import androidx.viewpager.widget.ViewPager

import com.garmefen.play.R

import java.util.Objects

class OnBoardingPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val pageWidth = page.width
        val pageWidthTimesPosition = pageWidth * position
        val absPosition = Math.abs(position)
        if (position <= -1.0f || position >= 1.0f) {

        } else if (position == 0.0f) {

        } else {
            val titleTextView = page.findViewById<View>(R.id.title_textView)
            Objects.requireNonNull(titleTextView)
            // Alpha falls twice as fast as the offset: position 0.25 gives 0.5, and 0.5 gives 0.
            titleTextView.setAlpha(1.0f - absPosition * 2)
            // The title moves further than the page itself: at position 0.25 it shifts 1.2 × width
            // × 0.25, which is 0.3 of the page width.
            titleTextView.setTranslationX(pageWidthTimesPosition * 1.2f)
            val fabImageView = page.findViewById<View>(R.id.fab_imageView)
            fabImageView.setScaleX(1.0f - absPosition * 2)
            fabImageView.setScaleY(1.0f - absPosition * 2)
            fabImageView.setAlpha(1.0f - absPosition * 2)
        }
    }
}
