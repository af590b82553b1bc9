/*
 * Shows a round stream icon whose child views switch between a paused, loading and playing look.
 * Callers set colour, progress, logo and image hiding through properties, and call setState with a
 * player event state, which is mapped onto the private State enum. Colour and progress values go
 * to the child views, mostly the StreamProgressIndicator. Child views are looked up once in init,
 * so the setters and onMeasure depend on that inflation having run.
 */
package com.garmefen.play.ui.channel

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.resize
import com.garmefen.play.ui.views.Themable

class StreamIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), Themable {

    private var playAnimationView: PlayAnimationView? = null
    private var progressIndicator: StreamProgressIndicator? = null
    private var imageView: ImageView? = null
    private var loadingView: ProgressBar? = null
    private var playImage: ImageView? = null

    var progress: Float = 0F
    set(value) {
        progressIndicator?.progress = value
    }

    /**
     * Sets the indicator's border colour, which is the full ring drawn under the progress arc, not
     * the arc itself.
     */
    var progressColor = 0
    set(value) {
        progressIndicator?.borderColor = value
    }

    /**
     * True hides imageView and shows playImage; false does the reverse.
     */
    var hideImage = false
    set(value) {
        if (value) {
            imageView?.visibility = View.GONE
            playImage?.visibility = View.VISIBLE
        } else {
            imageView?.visibility = View.VISIBLE
            playImage?.visibility = View.GONE
        }
        field = value
    }

    var stream: Stream? = null
    set(value) {
        // Loads the stream logo, passed through resize(0.3F), as a circle-cropped image;
        // imageView!! needs init to have run first.
        GlideManager.getGlide(context, value?.logo?.resize(0.3F)).circleCrop().into(imageView!!)
    }

    /**
     * One tint for the spinner, the play image, the animation and the indicator's progress arc.
     */
    var playColor = 0
    set(value) {
        loadingView?.indeterminateDrawable?.setColorFilter(value, PorterDuff.Mode.MULTIPLY)
        playImage?.setColorFilter(value)
        playAnimationView?.setColor(value)
        progressIndicator?.progressColor = value
    }

    enum class State {
        PLAYING, LOADING, PAUSED
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.stream_icon, this, true)
        playAnimationView = findViewById(R.id.playAnimationView)
        progressIndicator = findViewById(R.id.progressIndicator)
        imageView = findViewById(R.id.imageView)
        loadingView = findViewById(R.id.loadingView)
        playImage = findViewById(R.id.playImage)
        playAnimationView?.visibility = View.GONE
        setState(State.PAUSED)
        // The background must exist before applyTheme, which tints it.
        setBackgroundResource(R.drawable.white_circle)
        applyTheme()
    }

    override fun applyTheme() {
        // SRC_ATOP keeps the circle's shape and replaces its colour with colorB2.
        background?.setColorFilter(UIResources.instance.colorB2, PorterDuff.Mode.SRC_ATOP)
    }

    private fun setState(state: State) {
        when(state) {
            State.PAUSED -> {
                playAnimationView?.visibility = View.GONE
                playAnimationView?.stop()
                loadingView?.visibility = View.GONE
                // The paused look shows the play image only when hideImage is on and never hides
                // it, so the logo stays as hideImage left it.
                if (hideImage)
                    playImage?.visibility = View.VISIBLE
            }
            State.PLAYING -> {
                playAnimationView?.visibility = View.VISIBLE
                playAnimationView?.start()
                loadingView?.visibility = View.GONE
                playImage?.visibility = View.GONE
            }
            State.LOADING -> {
                playAnimationView?.visibility = View.GONE
                playAnimationView?.stop()
                loadingView?.visibility = View.VISIBLE
                playImage?.visibility = View.GONE
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        // Sizes the animation and spinner to a third of the width (90 px gives 30 px each) before
        // super.onMeasure measures the children with these params.
        playAnimationView!!.layoutParams.width = w / 3
        playAnimationView!!.layoutParams.height = w / 3
        loadingView!!.layoutParams.width = w / 3
        loadingView!!.layoutParams.height = w / 3
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setState(state: StreamEvent.State) {
        when(state) {
            StreamEvent.State.STARTED -> {
                setState(State.PLAYING)
            }
            StreamEvent.State.PREPARING -> {
                setState(State.LOADING)
            }
            else -> {
                setState(State.PAUSED)
            }
        }
    }
}
