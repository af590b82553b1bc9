/*
 * A themed card with a bar whose width is a fraction of its container, a text label and a tinted
 * play icon. Init inflates the layout and looks up the children, then calls applyTheme, which
 * needs those children to be present. After construction, bindProgress updates the bar width and
 * the label text.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.garmefen.play.R
import com.garmefen.play.ui.UIResources

class ProgressIndicatorView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CardView(context, attrs, defStyleAttr), Themable {
    private val cardView: CardView
    private val progress_view: View
    private val progressPlay_imageView: ImageView
    private val progress_text: TextView

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.progress_indicator_layout, this, true)
        cardView = findViewById(R.id.cardView)
        progress_view = findViewById(R.id.progress_view)
        progressPlay_imageView = findViewById(R.id.progressPlay_imageView)
        progress_text = findViewById(R.id.progress_text)
        // Zero elevation removes the card's shadow.
        elevation = 0.0f
        applyTheme()
    }

    fun bindProgress(progress: Double, text: String) {
        /*
    progress: in the range 0.0 - 1.0
     */
        val vParams = progress_view.layoutParams as ConstraintLayout.LayoutParams
        // A progress of 0.25 makes the bar a quarter of its constrained width; the value is used
        // as given, with no clamping.
        vParams.matchConstraintPercentWidth = progress.toFloat()
        // Changing the params object in place does not trigger a layout pass by itself, so one is
        // requested here.
        progress_view.requestLayout()
        progress_text.text = text
    }

    /**
     * Apply theme colors to this view
     */
    override fun applyTheme() {
        // The inner card and this outer card get the same color and corner radius, so their edges
        // line up.
        cardView.setCardBackgroundColor(UIResources.getInstance().colorB2)
        cardView.radius = resources.getDimensionPixelSize(R.dimen.new_podcasts_radius).toFloat()
        setCardBackgroundColor(UIResources.getInstance().colorB2)
        radius = resources.getDimensionPixelSize(R.dimen.new_podcasts_radius).toFloat()
        // SRC_ATOP paints the text color over the icon's visible pixels and keeps its shape.
        progress_text.setTextColor(UIResources.getInstance().colorT)
        progressPlay_imageView.setColorFilter(
            UIResources.getInstance().colorT,
            PorterDuff.Mode.SRC_ATOP
        )
    }
}
