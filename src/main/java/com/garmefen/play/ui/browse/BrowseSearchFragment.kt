/*
 * Hosts a browse screen that switches between an explore area and a search area, based on what is
 * typed in a search field. The explore area holds the home carousel plus the continue-listening
 * and continue-watching rows; the search area holds station and channel results. onViewCreated
 * looks up and wires the views, themes them from UIResources, and re-themes whenever a ChangeTheme
 * event arrives on the UI event bus. onDestroyView tears down the bus subscription, the repository
 * and the rows. Events can also be held until the fragment is resumed.
 */
package com.garmefen.play.ui.browse

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.station.IStationsRepository
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Carousel
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.carousel.CarouselView
import com.garmefen.play.ui.main.carousel.search.SearchCarouselView
import com.garmefen.play.ui.main.home.ContinueListeningStreamsView
import com.garmefen.play.ui.main.home.ContinueWatchingVideoStreamsView
import com.garmefen.play.ui.views.HeaderLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class BrowseSearchFragment : ContentFragment() {

    private var didntFindAnythingButton: DidntFindAnythingButton? = null

    /**
     * Event held back by postEventWhenReady until the fragment is resumed. At most one is kept,
     * and onResume posts it and clears it.
     */
    private var eventToPostOnStart: UIEvent? = null

    lateinit var stationsRepository: IStationsRepository

    /**
     * Created in onCreateView, then disposed and nulled in onDestroyView. Because every use goes
     * through ?., anything added while it is null is silently skipped.
     */
    var subscriptions: CompositeDisposable? = null
    private var carousel: CarouselView? = null
    private var search_editText: EditText? = null
    private var continueListening: ContinueListeningStreamsView? = null
    private var continueWatching: ContinueWatchingVideoStreamsView? = null
    private var headerLayout: HeaderLayout? = null
    private var explore_layout: ViewGroup? = null
    private var search_layout: ViewGroup? = null
    private var stationsCarouselSearchView: SearchCarouselView? = null
    private var podcastsCarouselSearchView: SearchCarouselView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // A fresh container is made for each view lifetime, since an RxJava CompositeDisposable
        // that was already disposed disposes anything added to it later.
        subscriptions = CompositeDisposable()
        // Obtained for each view and released with onCleared in onDestroyView.
        stationsRepository = IStationsRepository.Factory.getStationsRepository()
        val root: View = inflater.inflate(
            R.layout.browse_search, container, false
        )
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Profiler.getInstance().start("BrowseFragment:onViewCreated")
        stationsCarouselSearchView = view.findViewById(R.id.stationsCarouselSearchView)
        podcastsCarouselSearchView = view.findViewById(R.id.podcastsCarouselSearchView)
        search_editText = view.findViewById<EditText>(R.id.search_editText)
        headerLayout = view.findViewById(R.id.headerLayout)
        didntFindAnythingButton = view.findViewById(R.id.didntFindAnythingButton)
        continueListening = view.findViewById(R.id.continueListening)
        continueWatching = view.findViewById(R.id.continueWatching)
        search_layout = view.findViewById(R.id.search_layout)
        explore_layout = view.findViewById(R.id.explore_layout)
        carousel = view.findViewById<CarouselView>(R.id.carousel)
        // Delivered on the main thread because applyTheme touches views. An error is logged and
        // ends the subscription, after which later theme changes no longer reach this fragment.
        subscriptions?.add(
            UIEventBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ event: UIEvent? ->
                    if (event is ChangeTheme) {
                        applyTheme()
                    }
                }) { error: Throwable? ->
                    Log.e(TAG, "Could not retrieve bus event", error)
                })
        setupViews()
        // Initial theming; the bus subscription above only reacts to ChangeTheme events that
        // arrive afterwards.
        applyTheme()
        Profiler.getInstance().end("BrowseFragment:onViewCreated")
    }


    override fun onDestroyView() {
        // Bus callbacks are stopped before the rows are cleaned, so applyTheme cannot run against
        // views being torn down.
        subscriptions?.dispose()
        subscriptions = null
        stationsRepository.onCleared()
        continueListening?.clean()
        continueWatching?.clean()
        carousel?.clean()
        super.onDestroyView()
    }

    private fun setupViews() {
        // The !! throws if getCarousels returns null for the HOME context.
        carousel?.initialize(
            this, getCarousels(Carousel.ContextEnum.HOME.toString())!!, Event.ScreenEnum.CAROUSEL
        )
        continueListening?.initialize(this)
        continueWatching?.initialize(this)
        stationsCarouselSearchView?.initialize(this, Carousel.TypeEnum.STATIONS)
        stationsCarouselSearchView?.showSeeAll(true)
        podcastsCarouselSearchView?.initialize(this, Carousel.TypeEnum.CHANNELS)
        podcastsCarouselSearchView?.showSeeAll(true)
        search_editText?.setHint(
            StringsManager.getInstance().getString(R.string.an_explore_search_placeholder)
        )
        // Only afterTextChanged does any work; the other two callbacks are required by
        // TextWatcher.
        search_editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence, start: Int, count: Int, after: Int
            ) {
                // Noop
            }

            override fun onTextChanged(
                charSequence: CharSequence, start: Int, before: Int, count: Int
            ) {
                // Noop
            }

            override fun afterTextChanged(editable: Editable?) {
                Log.v(TAG, "afterTextChanged " + editable)
                // Empty text shows explore and hides search, which also happens when onBackPressed
                // clears the field. Any character, even a single space, shows the search results
                // instead.
                if(editable.isNullOrEmpty()) {
                    Log.v(TAG, "visible")
                    search_layout?.visibility = View.GONE
                    explore_layout?.visibility = View.VISIBLE
                }else{
                    search_layout?.visibility = View.VISIBLE
                    explore_layout?.visibility = View.GONE
                }
                // Both search views receive every change, including the empty string when the
                // field is cleared.
                stationsCarouselSearchView?.performSearch(editable?.toString())
                podcastsCarouselSearchView?.performSearch(editable?.toString())
            }
        })
        didntFindAnythingButton?.initialize()
    }

    fun applyTheme() {
        // The cast throws if the host is not an AppCompatActivity or the fragment is detached.
        val actionbar = (activity as AppCompatActivity).getSupportActionBar()
        val arrow = resources.getDrawable(R.drawable.ic_back)
        arrow.setColorFilter(
            UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP
        )
        actionbar?.setHomeAsUpIndicator(arrow)
        view?.setBackgroundColor(UIResources.getInstance().colorB1)
        view?.setBackgroundColor(UIResources.getInstance().colorB1)

        headerLayout?.applyTheme()

        search_editText?.background?.setTint(UIResources.getInstance().colorB2)
        search_editText?.setHintTextColor(UIResources.getInstance().colorT)
        search_editText?.setTextColor(UIResources.getInstance().colorT)
        // compoundDrawables has four slots (left, top, right, bottom), and any slot without a
        // drawable is null, hence the ?. on each entry.
        search_editText?.compoundDrawables?.let { drawables ->
            for (tint in drawables) {
                tint?.setTint(UIResources.getInstance().colorA)
            }
        }
    }

    fun onBackPressed(): Boolean {
        // Returns false for blank text, including text of only spaces, leaving back handling to
        // the caller.
        if(!search_editText?.text.isNullOrBlank()) {
            // Setting empty text fires afterTextChanged, which swaps back to the explore layout
            // and sends an empty query to both search views.
            search_editText?.setText("")
            search_editText?.clearFocus()
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()

        // Cleared before posting so the stored event goes out exactly once.
        eventToPostOnStart?.let {
            eventToPostOnStart = null
            UIEventBus.getInstance().post(it)
        }
    }

    /**
     * Posts at once only when the fragment is resumed, visible and added; otherwise the event is
     * stored for onResume. Each call overwrites the stored one: posting A then B while paused
     * leaves only B. A null event, or one posted immediately, clears any pending event.
     */
    fun postEventWhenReady(event: UIEvent?) {
        var event = event
        if (event != null && isResumed && isVisible && isAdded) {
            UIEventBus.getInstance().post(event)
            event = null
        }
        eventToPostOnStart = event
    }
}
