/*
 * Shows one station's podcast channels as a list, keeping either the audio or the video channels.
 * newInstance stores the station id and the audio flag in the arguments, and onViewCreated reads
 * them back. onViewCreated then sets the toolbar as the action bar, listens on the UI bus for
 * theme changes, applies the theme and starts loading the station. Each station emission is stored
 * and triggers renderUi, which fills the RecyclerView with the filtered channels. Subscriptions
 * are created only while their field is null, and onDestroyView disposes and clears them so a
 * recreated view subscribes again.
 */
package com.garmefen.play.ui.station.podcasts

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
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

class PodcastsListFragment : ContentFragment() {

    /**
     * The false default is replaced in onViewCreated by the argument value.
     */
    private var onlyAudio: Boolean = false
    private var recyclerView: RecyclerView? = null
    private var backArrow: Drawable? = null
    var stationId: String? = null
    var station: Station? = null
    private var toolbar: Toolbar? = null
    var subscription: Disposable? = null
    var uiSubscription: Disposable? = null
    var playerSubscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutResId, container, false)
    }

    private val layoutResId: Int
        get() = R.layout.podcasts_recordings_list_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        recyclerView = view.findViewById(R.id.recyclerView)


        // Throws if the fragment was built without arguments or without an "id", so instances must
        // come from newInstance.
        stationId = arguments?.getString("id")!!
        // A missing flag means audio only.
        onlyAudio = arguments?.getBoolean(KEY_ONLY_AUDIO,true) ?: true

        (activity!! as AppCompatActivity).setSupportActionBar(this.toolbar)
        this.backArrow = resources.getDrawable(R.drawable.ic_back)
        Profiler.instance.start("BaseStationFragmentPage:onViewCreated")

        // The null guard keeps a single bus subscription while this view lives.
        if (uiSubscription == null) {

            uiSubscription = UIEventBus.instance.observe()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {

                        if (it is ChangeTheme) {
                            applyTheme()
                        }
                    }
        }
        // Applies the current theme right away instead of waiting for a ChangeTheme event.
        applyTheme()
        updateStatusBarMargin()
        loadStation()
        Profiler.instance.end("BaseStationFragmentPage:onViewCreated")
    }

    private fun loadStation() {
        Profiler.instance.start("BaseStationFragmentPage:loadStation")
        if (this.subscription == null) {
            val observable = getStationObservable(stationId!!)

            // Every emission replaces the station and rebuilds the list, while a failure is only
            // logged and leaves the list unset.
            this.subscription = observable?.subscribe({
                this.station = it
                renderUi()
            }, {
                Log.e(TAG, "Failed to load station", it)
            })
        }
        Profiler.instance.end("BaseStationFragmentPage:loadStation")
    }

    fun applyTheme() {
        (activity!! as AppCompatActivity).setSupportActionBar(this.toolbar)
        val actionBar = (activity!! as AppCompatActivity).supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(this.backArrow)
        // The filter tints the same drawable object that was just set as the up indicator.
        backArrow?.setColorFilter(UIResources.instance.colorT, PorterDuff.Mode.SRC_ATOP)
        toolbar?.setTitleTextColor( UIResources.instance.colorT)
        // The gradient is only adjusted once a station has loaded, and the !! throws if the
        // activity has no gradient_view.
        if(station != null) {
            val gradientView = activity?.findViewById<VerticalLinearGradientView>(R.id.gradient_view)!!
            // Keeps the first color and swaps the second for the theme background, but only if a
            // first color is set and the second differs. For example, a nonzero color1 with an old
            // background as color2 becomes color1 fading to colorB1.
            if (gradientView.color1 != 0 && gradientView.color2 != UIResources.instance.colorB1) {
                gradientView.setGradientColors(gradientView.color1, UIResources.instance.colorB1)
            }
        }
        view?.setBackgroundColor(UIResources.instance.colorB1)
    }

    private fun updateStatusBarMargin() {
        // The cast requires the toolbar to exist and to have margin layout params.
        val params = (this.toolbar?.layoutParams as ViewGroup.MarginLayoutParams)
        // Pushes the toolbar down by the status bar height so it sits below the status bar.
        params.topMargin = Utils.getStatusBarHeight(activity)
        this.toolbar?.layoutParams = params
        this.toolbar?.invalidate()
    }

    fun renderUi() {
        Profiler.instance.start("BaseStationFragmentPage:renderUi")
        toolbar?.title = StringsManager.instance.getString(R.string.an_podcasts)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // A new adapter is built on every render, and the !! throws if the station or its channels
        // are null.
        recyclerView?.adapter = PodcastsEpisodesAdapter(filterChannels(this.station?.channels!!))
    }

    // Keeps audio channels when onlyAudio is set, otherwise video channels
    private fun filterChannels(existingChannels: RealmList<Channel>): RealmList<Channel> {
        // Builds a new list. A channel with both content types passes in either mode, and a
        // channel with neither is dropped.
        val rv = realmListOf<Channel>()
        for( c in existingChannels){
            if(onlyAudio && c.hasAudioContentType()){
                rv.add(c)
            } else if(onlyAudio.not() && c.hasVideoContentType()) {
                rv.add(c)
            }
        }
        return rv
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the fields lets the null guards in onViewCreated and loadStation subscribe
        // again for a new view.
        if (this.subscription != null) {
            this.subscription?.dispose()
            this.subscription = null
        }
        if (this.uiSubscription != null) {
            this.uiSubscription?.dispose()
            this.uiSubscription = null
        }
        if (this.playerSubscription != null) {
            this.playerSubscription?.dispose()
            this.playerSubscription = null
        }
    }


    companion object{

        private const val KEY_ONLY_AUDIO = "only_audio"

        /**
         * This factory supplies the "id" argument that onViewCreated requires.
         */
        fun newInstance(id: String, onlyAudio:Boolean): PodcastsListFragment {
            val result = PodcastsListFragment()
            val bundle = Bundle()
            bundle.putString("id", id)
            bundle.putBoolean(KEY_ONLY_AUDIO, onlyAudio)
            result.arguments = bundle
            return result
        }
    }
}
