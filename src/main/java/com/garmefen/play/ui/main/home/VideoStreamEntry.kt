/*
 * Shows one stream as a tappable row with its logo, its name and an optional badge. Construction
 * inflates the layout, caches the child views, applies the theme colour and installs the click
 * handler. setStream binds a stream, loads its logo with Glide, shows or hides the name, refreshes
 * the badge and subscribes to the UI event bus so a ChangeTheme event re-applies the colour on the
 * main thread. Because every bind opens a bus subscription, clean must be called when the row is
 * discarded.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.resize

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class VideoStreamEntry @JvmOverloads constructor(context: Context,
                       attrs: AttributeSet? = null,
                       defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val TAG = "VideoStreamEntry"

    /**
     * This is the stream that the click handler and the badge read; while it is null, a tap does
     * nothing and the badge stays hidden.
     */
    var currentStream: Stream? = null
    private var streamId: String? = null

    private var name: TextView? = null
    private var station_logo: ImageView? = null
    private var duration_cardView: CardView? = null
    private var duration_textView: TextView? = null

    private var subscription : Disposable? = null
    /**
     * This holds the bus subscription from the latest setStream call and is replaced on every
     * bind.
     */
    private var uiSubscription : Disposable? = null



    init {
        val view = LayoutInflater.from(context).inflate(R.layout.recent_video_stream, this, true)
        name = view.findViewById(R.id.name)

        station_logo = view.findViewById(R.id.station_logo)
        duration_cardView = view.findViewById(R.id.duration_cardView)
        duration_textView = view.findViewById(R.id.duration_textView)

        // The theme is applied once here, so the text is coloured before any ChangeTheme event
        // arrives.
        applyTheme()
        addOnCLickListener()
    }

    private fun addOnCLickListener(){
        // A tap records the press for the RECENT screen first and then passes the same stream to
        // the player.
        setOnClickListener { view ->
            currentStream?.let {
                StatisticsManager.instance.trackStreamPress(it, Event.ScreenEnum.RECENT)
                PlayerManager.instance.onStreamSelected(it)
            }

        }
    }

    /**
     * showDuration defaults to false, so the badge appears only when the caller asks for it.
     */
    fun setStream(stream: Stream?, showDuration: Boolean = false){
        this.currentStream = stream
        this.streamId = stream?.id

        stream?.let {
            // The request loads it.logo?.resize(0.3f) and is tied to the logo ImageView through
            // Glide.with.
            Glide.with(station_logo!!)
                    .load(it.logo?.resize(0.3f))
                    .into(station_logo!!)

            name?.text = it.name
            name?.visibility = View.VISIBLE
        } ?: run{
            // A null stream hides only the name; refreshDuration below then hides the badge,
            // because currentStream is null.
            name?.visibility = View.GONE
        }

        refreshDuration(showDuration)


        // The previous subscription is disposed before a new one is made, so rebinding the same
        // row does not stack theme listeners.
        uiSubscription?.dispose()
        uiSubscription = UIEventBus.instance.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (event is ChangeTheme) {
                        applyTheme()
                    }
                }
    }

    // Live streams get a red "LIVE" badge, recorded ones their duration; otherwise the badge is hidden
    private fun refreshDuration(showDuration: Boolean){
        // For example, showDuration=true with a non-live stream shows the badge on a translucent
        // background with the formatted duration; showDuration=false always hides it.
        if (showDuration && this.currentStream != null){
            duration_cardView?.visibility = View.VISIBLE
            this.currentStream?.let {
                if (it.live){
                    duration_cardView?.setCardBackgroundColor(Color.RED)
                    // The label is upper-cased with the default locale.
                    duration_textView?.text = StringsManager.instance.getString(R.string.an_live).toUpperCase()
                }else{
                    // The colour is parsed as #AARRGGBB, which makes it partly transparent black.
                    duration_cardView?.setCardBackgroundColor(Color.parseColor("#99000000"))
                    duration_textView?.text = Utils.formatStreamDuration(false, this.currentStream!!.duration)
                }
            }
        } else{
            duration_cardView?.visibility = View.GONE
        }

    }


    /**
     * Disposing both subscriptions and setting them to null lets clean run safely more than once.
     */
    fun clean(){
        subscription?.dispose()
        subscription = null
        uiSubscription?.dispose()
        uiSubscription = null
    }

    /**
     * Only the name colour follows the theme.
     */
    fun applyTheme(){
        name?.setTextColor(UIResources.instance.colorT)
    }
}
