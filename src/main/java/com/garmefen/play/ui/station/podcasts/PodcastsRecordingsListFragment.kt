/*
 * Shows one station's channels as a list, limited to podcasts or to recordings and to audio or
 * video content. newInstance stores the station id and the two flags as arguments, and
 * onViewCreated reads them back. It then makes the toolbar the action bar, listens on the UI event
 * bus for theme changes, applies the theme, pushes the toolbar below the status bar and starts
 * loading the station. Each station emission stores the station and rebuilds the toolbar title and
 * the adapter from the filtered channels. Both subscriptions are only created while their field is
 * null; onDestroyView disposes them and resets them to null, so a recreated view subscribes again.
 */
package com.garmefen.play.ui.station.podcasts

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.VerticalLinearGradientView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList

class PodcastsRecordingsListFragment : ContentFragment() {
    var stationId: String? = null
    /**
     * Set by each emission of the station observable; renderUi dereferences it, and applyTheme
     * only touches the gradient view once it is set.
     */
    var station: Station? = null
    /**
     * Null means no station subscription is live; loadStation checks this so repeated calls do not
     * subscribe twice.
     */
    var subscription: Disposable? = null
    var uiSubscription: Disposable? = null
    var playerSubscription: Disposable? = null
    private var backArrow: Drawable? = null
    private var toolbar: Toolbar? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Together with onlyAudio, this picks which channels filterChannels keeps; both are read from
     * the arguments in onViewCreated.
     */
    private var isPodcast = false
    private var onlyAudio = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(getLayoutResId(), container, /* attachToRoot= */false)
    }

    private fun getLayoutResId(): Int {
        return R.layout.podcasts_recordings_list_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        recyclerView = view.findViewById(R.id.recyclerView)
        // The "id" argument is required: newInstance always sets it, and the !! throws if it is
        // absent.
        stationId = arguments?.getString("id")!!
        isPodcast = arguments?.getBoolean(KEY_IS_PODCAST, false) ?: false
        // A missing flag means audio only, while a missing podcast flag means recordings.
        onlyAudio = arguments?.getBoolean(KEY_ONLY_AUDIO, true) ?: true
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        backArrow = resources.getDrawable(R.drawable.ic_back)
        Profiler.getInstance().start("BaseStationFragmentPage:onViewCreated")
        if (uiSubscription == null) {
            uiSubscription = UIEventBus.Companion.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event: UIEvent? ->
                    if (event is ChangeTheme) {
                        applyTheme()
                    }
                }
        }
        // Also applied right away, so the first layout is themed without waiting for a ChangeTheme
        // event.
        applyTheme()
        updateStatusBarMargin()
        // Loading comes last, so renderUi always finds the toolbar and recycler view already
        // looked up.
        loadStation()
        Profiler.getInstance().end("BaseStationFragmentPage:onViewCreated")
    }


    private fun loadStation() {
        Profiler.getInstance().start("BaseStationFragmentPage:loadStation")
        if (subscription == null) {
            // If the observable is null, nothing is subscribed and the field stays null, so a
            // later call can try again.
            subscription = getStationObservable(stationId!!)
                ?.subscribe({ station: Station? ->
                    this.station = station
                    renderUi()
                }) { e: Throwable? ->
                    Log.e(
                        TAG,
                        "Failed to load station",
                        e
                    )
                }
        }
        Profiler.getInstance().end("BaseStationFragmentPage:loadStation")
    }


    /**
     * Runs on view creation and on every ChangeTheme event, recolouring the arrow, title, gradient
     * and root background from the current UIResources values.
     */
    fun applyTheme() {
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        val actionBar: ActionBar? = (activity as AppCompatActivity).getSupportActionBar()
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backArrow)
        }
        if (backArrow != null) {
            // SRC_ATOP tints only the arrow's opaque pixels with colorT.
            backArrow!!.setColorFilter(
                UIResources.Companion.getInstance().colorT,
                PorterDuff.Mode.SRC_ATOP
            )
        }
        if (toolbar != null) {
            toolbar!!.setTitleTextColor(UIResources.Companion.getInstance().colorT)
        }
        if (station != null) {
            val view = if (activity == null) null else activity!!
                .findViewById<View>(R.id.gradient_view) as VerticalLinearGradientView
            // Keeps the gradient's top colour and swaps the bottom one for colorB1, but only when
            // a top colour is set and the bottom one differs.
            if (view!!.color1 != 0 && view.color2 != UIResources.Companion.getInstance().colorB1) {
                view.setGradientColors(
                    view.color1,
                    UIResources.Companion.getInstance().colorB1
                )
            }
        }
        // Here view is the fragment's root view, because the val above is scoped to the station
        // block.
        if (view != null) {
            view!!.setBackgroundColor(UIResources.Companion.getInstance().colorB1)
        }
    }

    private fun updateStatusBarMargin() {
        val lp = if (toolbar == null) null else toolbar!!
            .getLayoutParams() as ViewGroup.MarginLayoutParams
        lp!!.topMargin = Utils.Companion.getStatusBarHeight(activity)
        if (toolbar != null) {
            toolbar!!.setLayoutParams(lp)
        }
        if (toolbar != null) {
            toolbar!!.invalidate()
        }
    }

    /**
     * Called on every station emission, so the layout manager and adapter are rebuilt each time.
     */
    fun renderUi() {
        Profiler.getInstance().start("BaseStationFragmentPage:renderUi")
        if (toolbar != null) {
            toolbar!!.setTitle(
                StringsManager.Companion.getInstance()
                    .getString(if (isPodcast) R.string.an_podcasts else R.string.an_recordings)
            )
        }
        if (recyclerView != null) {
            recyclerView!!.setLayoutManager(LinearLayoutManager(context))
        }
        if (recyclerView != null) {
            recyclerView!!.setAdapter(
                PodcastsEpisodesAdapter(
                    filterChannels(
                        station!!.channels
                    )
                )
            )
        }
    }

    // Keeps podcast or recording channels, matching the audio/video content type
    private fun filterChannels(channels: RealmList<Channel>): RealmList<Channel> {
        // Built with realmListOf, so adding to it leaves the station's own channel list unchanged.
        val filteredChannels: RealmList<Channel> = realmListOf<Channel>()
        for (channel in channels) {
            // A channel is kept when its isPodcast matches the flag and its content type matches
            // onlyAudio; e.g. isPodcast true and onlyAudio false keeps a podcast channel with
            // video content and drops an audio-only one.
            if (isPodcast) {
                if (channel.isPodcast) {
                    if (onlyAudio && channel.hasAudioContentType()) {
                        filteredChannels.add(channel)
                    } else if (!onlyAudio && channel.hasVideoContentType()) {
                        filteredChannels.add(channel)
                    }
                }
            } else {
                if (!channel.isPodcast) {
                    if (onlyAudio && channel.hasAudioContentType()) {
                        filteredChannels.add(channel)
                    } else if (!onlyAudio && channel.hasVideoContentType()) {
                        filteredChannels.add(channel)
                    }
                }
            }
        }
        return filteredChannels
    }


    /**
     * Each subscription is disposed and reset to null so the next onViewCreated subscribes afresh.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (subscription != null) {
            subscription!!.dispose()
        }
        subscription = null
        if (uiSubscription != null) {
            uiSubscription!!.dispose()
        }
        uiSubscription = null
        if (playerSubscription != null) {
            playerSubscription!!.dispose()
        }
        playerSubscription = null
    }

    companion object {
        private const val KEY_IS_PODCAST = "is_podcast"
        private const val KEY_ONLY_AUDIO = "only_audio"

        /**
         * Fragments should be created here so that the required "id" argument and both flags are
         * always present.
         */
        fun newInstance(
            id: String,
            isPodcast: Boolean,
            onlyAudio: Boolean
        ): PodcastsRecordingsListFragment {
            val fragment: PodcastsRecordingsListFragment = PodcastsRecordingsListFragment()
            val args: Bundle = Bundle()
            args.putString("id", id)
            args.putBoolean(KEY_IS_PODCAST, isPodcast)
            args.putBoolean(KEY_ONLY_AUDIO, onlyAudio)
            fragment.setArguments(args)
            return fragment
        }
    }
}
