/*
 * Builds a round download badge: it inflates a layout holding one ImageView, fills it with the
 * iconImage drawable from the styled attributes, and sets the download-circle background tinted
 * with colorA via SRC_ATOP.
 */
package com.garmefen.play.ui.channel

import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import com.garmefen.play.R
import com.garmefen.play.ui.UIResources

class StreamDownloadIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.stream_download_icon, this, true)
        var array: TypedArray? = null
        try {
            array = context.theme.obtainStyledAttributes(attrs, R.styleable.StreamDownloadIcon, defStyleAttr, defStyleAttr)
            val image = array!!.getDrawable(R.styleable.StreamDownloadIcon_iconImage)
            findViewById<ImageView>(R.id.icon).setImageDrawable(image)
            background = resources.getDrawable(R.drawable.zn_download_circle, context.theme)
            background.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)
        } finally {
            // The recycle runs in finally, so the TypedArray is released even when the drawable
            // lookup or the inflation steps throw.
            array?.recycle()
        }
    }
}
