/*
 * A layout with a logo loaded from a URL and an optional premium label, both set by callers after
 * init inflates the layout.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager

class ShowImageView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.show_image_view, this, true)
    }

    fun setImageUrl(imageUrl: String?) {
        val view = findViewById<ImageView>(R.id.logo)
        // The URL may be null when passed to GlideManager, and into starts loading the image into
        // the logo view; the view is looked up again on each call.
        GlideManager.getGlide(context, imageUrl).into(view)
    }

    fun setIsPremium(isPremium: Boolean) {
        // GONE also removes the label's space from the layout, rather than only hiding it.
        findViewById<View>(R.id.premiumLabel).visibility =
            if (isPremium) View.VISIBLE else View.GONE
    }
}
