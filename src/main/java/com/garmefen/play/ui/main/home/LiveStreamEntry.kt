/*
 * Live-station form of StreamEntry: hides the podcast logo container, returns the station logo as
 * its icon, and tints both outer circles with the given color.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.garmefen.play.R

class LiveStreamEntry @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StreamEntry(context, attrs, defStyleAttr) {

    init {
        findViewById<View>(R.id.podcast_logo_container)?.visibility = View.GONE
    }

    override fun getIcon(): ImageView {
        return findViewById(R.id.station_logo)!!
    }

    /**
     * Both circle backgrounds must be GradientDrawables; a missing circle view makes the cast of
     * null throw.
     */
    override fun customizeUI(startColor: Int) {
        (findViewById<View>(R.id.outer_circle_large)
            ?.background as GradientDrawable)
            .setColor(startColor)
        (findViewById<View>(R.id.outer_circle_small)
            ?.background as GradientDrawable)
            .setColor(startColor)
    }
}
