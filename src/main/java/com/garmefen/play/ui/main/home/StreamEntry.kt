/*
 * Base row for a recently played stream: it inflates the shared layout, shows the stream's name
 * and circle-cropped logo, and starts playback on click. Subclasses supply the logo ImageView and
 * recolour their own parts through customizeUI, which applyTheme calls at the end of each theming
 * pass. Each setStream replaces a theme-change subscription on the UI event bus, and clean must be
 * called to release it.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.resize
import com.garmefen.play.ui.UIResources
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

abstract class StreamEntry @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr){

    private var name: TextView? = null
    private var streamId: String? = null
    private var bg: View? = null
    private val TAG = "PodcastEntry"
    private var uiSubscription: Disposable? = null
    var currentStream: Stream? = null


    /**
     * Called from loadLogoImage, so it must return a view inside the inflated layout.
     */
    abstract fun getIcon() : ImageView
    abstract fun customizeUI(startColor: Int)

    init {
        LayoutInflater.from(context).inflate(R.layout.recent_stream, this, true)
        name = findViewById(R.id.name)
        bg = findViewById(R.id.bg)
        // Runs during construction, before subclass properties are assigned, so subclass overrides
        // of customizeUI see them unset here.
        applyTheme()
        addOnCLickListener()
    }

    private fun addOnCLickListener() {
        setOnClickListener {
            // Any throwable from tracking or selecting the stream is caught and ignored; a null
            // stream does nothing.
            try {
                currentStream?.run {
                    StatisticsManager.getInstance().trackStreamPress(this, Event.ScreenEnum.RECENT)
                    PlayerManager.instance.onStreamSelected(this)
                }
            }
            catch (e: Throwable){
            }

        }
    }

    open fun setStream(stream: Stream?) {
        currentStream = stream
        streamId = stream?.id

        if (stream != null) {
            // A null logo or resize result skips loading, so the icon keeps its previous image.
            stream.logo?.resize(0.3f)?.let {
                loadLogoImage(it)
            }
            name?.text = stream.name
            name?.visibility = View.VISIBLE
        } else {
            name?.visibility = View.GONE
        }
        // Disposing first keeps one bus subscription per entry, however often the entry is
        // rebound.
        uiSubscription?.dispose()
        uiSubscription = UIEventBus.instance.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    when (it) {
                        is ChangeTheme -> {
                            applyTheme()
                        }
                    }
                }
    }

    open fun loadLogoImage(url : String) {
        GlideManager.getGlide(context, url).circleCrop().into(getIcon())
    }

    open fun clean() {
        uiSubscription?.run {
            dispose()
        }
        uiSubscription = null
    }

    fun applyTheme() {
        name?.setTextColor(UIResources.instance.colorT)
        val startColor = UIResources.instance.colorB2
        // An alpha of 60 out of 255 makes the gradient fade from solid colorB2 at the bottom left
        // to mostly transparent at the top right.
        val endColor = ColorUtils.setAlphaComponent(UIResources.instance.colorB2, 60)
        bg?.background = GradientDrawable(GradientDrawable.Orientation.BL_TR, intArrayOf(startColor, endColor))
        customizeUI(startColor)
    }
}
