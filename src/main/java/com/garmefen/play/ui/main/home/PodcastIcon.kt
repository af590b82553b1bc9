/*
 * Round podcast icon: a circle-cropped logo inside a StreamProgressIndicator, on a white circle
 * tinted by the theme. The progress and colour setters only pass the value to the indicator and
 * never store it, so reading them back gives 0. playColor sets the indicator's progressColor, and
 * progressColor sets its borderColor.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.ui.resize
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.channel.StreamProgressIndicator
import com.garmefen.play.ui.views.Themable

class PodcastIcon @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), Themable {

    private var imageView: ImageView? = null
    private var progressIndicator : StreamProgressIndicator? = null

    var stream : Stream? = null
        set(value) {
            field = value
            // Loads the logo at 0.3 scale and crops it to a circle; it needs imageView, which init
            // assigns.
            GlideManager.getGlide(context, value?.logo?.resize(0.3f)).circleCrop().into(imageView!!)
        }

    var progress: Float = 0.0f
        set(value) {
            progressIndicator?.progress = value
        }
    var playColor : Int = 0
        set(value) {
            progressIndicator?.progressColor = value
        }
    var progressColor : Int = 0
        set(value) {
            progressIndicator?.borderColor = value
        }

    init {
        // Attaches the layout to this view, so the two lookups below find its children.
        LayoutInflater.from(context).inflate(R.layout.podcast_icon, this, true)
        imageView = findViewById(R.id.imageView)
        progressIndicator = findViewById(R.id.progressIndicator)
        setBackgroundResource(R.drawable.white_circle)
        applyTheme()
    }

    override fun applyTheme() {
        // SRC_ATOP tints only the drawn circle with colorB2; PodcastEntry later clears this
        // background.
        background?.setColorFilter(UIResources.instance.colorB2, PorterDuff.Mode.SRC_ATOP)
    }

    enum class State {
        PLAYING, LOADING, PAUSED
    }
}
