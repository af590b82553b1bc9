/*
 * Shows one station as a pager of audio, video and chat pages, with a row of up to three tab
 * buttons above it. A new instance gets the station id and a flag for which page to open first
 * through its arguments. onViewCreated binds the views, subscribes to theme changes on the UI
 * event bus and starts loading the station. Each station emission from the refresh callback sets
 * station and contentType, and renderUi rebuilds the pager only when the content type differs from
 * the last one built. onPageSelected is the one place that colours the tabs, and the pager
 * listener, renderViewPager and applyTheme all call it.
 */
package com.garmefen.play.ui.station

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.ShareEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Application
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.onFragmentChanged
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.realm.kotlin.types.RealmObject

/**
 * Implements the pager listener and the click listener itself, so one instance handles tab swipes
 * and clicks on the close, tab and share views.
 */
open class StationFragment : ContentFragment(), ViewPager.OnPageChangeListener, View.OnClickListener {

    private var close_imageView: View? = null
    private var closeBg_imageView: View? = null
    private var firstButton_bg: View? = null
    private var secondButton_bg: View? = null
    private var firstButton: TextView? = null
    private var secondButton: TextView? = null
    private var thirdButton_bg: View? = null
    private var thirdButton: TextView? = null
    private var share: View? = null
    private var tabs_layout: View? = null
    private var viewPager: ViewPager? = null
    private var toolbar: Toolbar? = null
    private var loadingView: ProgressBar? = null

    /**
     * Holds the UI event bus subscription; each onViewCreated disposes the old one before making a
     * new one, and onDestroy disposes it.
     */
    var subscriptions: CompositeDisposable? = null
    /**
     * Subscription to the station observable, kept apart from subscriptions; each refresh callback
     * disposes the previous one before subscribing again, so at most one is live.
     */
    var loadStationDisposable: Disposable? = null

    var stationId: String? = null
    /**
     * When false and there is more than one page, the pager opens on index 1 instead of 0;
     * newInstance stores it under KEY_IS_FROM_AUDIO.
     */
    var isAudioFirst: Boolean = true

    var pageAdapter: StationPageAdapter? = null

    var contentType: Application.ContentTypeEnum? = null
    /**
     * Content type the pager was last built for; null means no pager has been built for the
     * current view.
     */
    var lastContentType: Application.ContentTypeEnum? = null

    var station: Station? = null

    /**
     * Index of the highlighted tab, replayed by applyTheme so tab colours follow a theme change.
     */
    var selectedPage: Int = 0

    companion object {
        private const val KEY_IS_FROM_AUDIO: String = "isFromAudioScreen"

        /**
         * Packs the id and the audio-first flag into the arguments bundle that onViewCreated reads
         * back; the id uses the literal key "id" while the flag uses KEY_IS_FROM_AUDIO.
         */
        fun newInstance(id: String, isAudioFirst: Boolean = true): ContentFragment {
            val fragment: StationFragment = StationFragment()

            val bundle: Bundle = Bundle()
            bundle.putBoolean(KEY_IS_FROM_AUDIO, isAudioFirst)
            bundle.putString("id", id)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.station, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)

        // Both arguments are read with !!, so the fragment expects to be created through
        // newInstance with a bundle that holds an id.
        this.stationId = arguments?.getString("id")!!
        this.isAudioFirst = arguments?.getBoolean(KEY_IS_FROM_AUDIO, this.isAudioFirst)!!

        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        Profiler.getInstance().start("StationFragment:onViewCreated")

        // Disposing any earlier composite first keeps a view recreated from the back stack from
        // holding a second theme subscription.
        subscriptions?.dispose()
        subscriptions = CompositeDisposable()

        val busSubscription: Disposable? = UIEventBus.getInstance().observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { event -> if (event is ChangeTheme) {
                    // Events are observed on the main thread, so the views can be tinted directly
                    // here.
                    applyTheme()
                }
                }, { throwable -> Log.e(TAG, "Could not handle events on bus event", throwable) }
            )
        if (busSubscription != null && subscriptions != null) {
            subscriptions!!.add(busSubscription)
        }

        // applyTheme runs both before and after loadStation; each pass ends in
        // onPageSelected(selectedPage), which recolours the tabs for the current index.
        applyTheme()

        loadStation()

        applyTheme()

        setupClickListeners()
    }

    private fun bindViews(view: View) {
        close_imageView = view.findViewById(R.id.close_imageView)
        closeBg_imageView = view.findViewById(R.id.closeBg_imageView)
        firstButton_bg = view.findViewById(R.id.firstButton_bg)
        secondButton_bg = view.findViewById(R.id.secondButton_bg)
        firstButton = view.findViewById(R.id.firstButton)
        secondButton = view.findViewById(R.id.secondButton)
        thirdButton = view.findViewById(R.id.thirdButton)
        thirdButton_bg = view.findViewById(R.id.thirdButton_bg)
        share = view.findViewById(R.id.share)
        tabs_layout = view.findViewById(R.id.tabs_layout)
        viewPager = view.findViewById(R.id.viewPager)
        toolbar = view.findViewById(R.id.toolbar)
        loadingView = view.findViewById(R.id.loadingView)
    }

    private fun setupClickListeners() {
        close_imageView?.setOnClickListener(this)
        firstButton?.setOnClickListener(this)
        secondButton?.setOnClickListener(this)
        thirdButton?.setOnClickListener(this)
        share?.setOnClickListener(this)
    }

    private fun updateStatusBarMargin() {
        // Example: a mixed station with chat gives count 3, so tabs_layout gets the status bar
        // height as top margin; one page, or no adapter yet (count null, size 1), puts that margin
        // on viewPager instead, since the tab row is hidden then.
        val count: Int? = pageAdapter?.getCount()
        val size: Int = count ?: 1

        if (size >= 2) {
            val params: ViewGroup.MarginLayoutParams =
                tabs_layout?.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = Utils.getStatusBarHeight(activity)
            tabs_layout?.layoutParams = params
            tabs_layout?.invalidate()
        } else {
            val params: ViewGroup.MarginLayoutParams =
                viewPager?.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = Utils.getStatusBarHeight(activity)
            viewPager?.layoutParams = params
            viewPager?.invalidate()
        }
    }

    private fun loadStation() {
        Profiler.getInstance().start("StationFragment:loadStation")

        // Without a realm or a stationId the method returns before showing the spinner or
        // subscribing to anything.
        val realm = this.realm
        if (realm == null || stationId == null) {
            Log.e(TAG, "loadStation: realm or stationId is null")
            return
        }

        // On a first load station is still null, so this shows the spinner; renderUi hides it once
        // a station arrives.
        updateLoadingVisibility()

        // Once the station is refreshed, (re)subscribe to its updates on the UI thread
        StationsManager.getInstance()
            .refreshStationOnUIThread(stationId!!, realm) {
                Log.d(TAG, "refreshStationOnUIThread " + this)
                val stationActivity: FragmentActivity? = this@StationFragment.activity
                // If the fragment has been detached by the time the refresh finishes, activity is
                // null and no station subscription is made.
                if (stationActivity != null) {
                    stationActivity.runOnUiThread(Runnable {
                        // Each refresh callback replaces the previous subscription, so repeated
                        // refreshes do not stack observers.
                        if (this@StationFragment.loadStationDisposable != null) {
                            this@StationFragment
                                .loadStationDisposable!!.dispose()
                        }

                        this@StationFragment.loadStationDisposable = getStationObservable(stationId!!)
                            ?.subscribe(
                                { station ->
                                    val hasAudio = station.hasAudioContentType()
                                    val hasVideo = station.hasVideoContentType()
                                    this@StationFragment.station = station
                                    // Example: audio and video gives MIXED, audio only gives
                                    // AUDIO, and any other case, including neither, falls to
                                    // VIDEO.
                                    this@StationFragment.contentType = if (hasAudio && hasVideo)
                                        Application.ContentTypeEnum.MIXED
                                    else if (hasAudio) Application.ContentTypeEnum.AUDIO else Application.ContentTypeEnum.VIDEO

                                    // The pager is rebuilt only when the content type changes.
                                    // lastContentType is null for each new view, so its first
                                    // emission always renders. Later emissions with the same type
                                    // only replace station.
                                    if (this@StationFragment.lastContentType != this@StationFragment.contentType) {
                                        this@StationFragment.renderUi()
                                    }

                                    this@StationFragment
                                        .lastContentType = this@StationFragment
                                        .contentType
                                },
                                { throwable: Throwable? ->
                                    Log.e(this@StationFragment.TAG, "loadStation", throwable)
                                }
                            )
                    })
                }
            }

        Profiler.getInstance().end("StationFragment:loadStation")
    }

    /**
     * Order matters: renderViewPager creates pageAdapter, whose count updateStatusBarMargin reads,
     * and station is already set, so updateLoadingVisibility hides the spinner.
     */
    fun renderUi() {
        Log.d(this.TAG, "StationFragment renderUi")

        renderViewPager()

        updateStatusBarMargin()

        viewPager?.isEnabled = true

        updateLoadingVisibility()
    }

    private fun renderViewPager() {
        // Pages are built fresh on each render; their order decides which tab button maps to which
        // pager index.
        val pages: MutableList<StationPage> = mutableListOf()

        firstButton?.text = StringsManager.getInstance().getString(R.string.an_tab_audio)
        secondButton?.text = StringsManager.getInstance().getString(R.string.an_tab_video)

        // MIXED and null both land in the else branch, giving AUDIO then VIDEO.
        when (this.contentType) {
            Application.ContentTypeEnum.VIDEO -> {
                pages.add(StationPage.VIDEO)
            }
            Application.ContentTypeEnum.AUDIO -> {
                pages.add(StationPage.AUDIO)
            }
            else -> {
                pages.add(StationPage.AUDIO)
                pages.add(StationPage.VIDEO)

                firstButton?.text = StringsManager.getInstance().getString(R.string.an_tab_audio)
                secondButton?.text = StringsManager.getInstance().getString(R.string.an_tab_video)
            }
        }

        // Chat is appended last, so with a single media type it becomes index 1 and with both it
        // becomes index 2.
        if (this.station != null && this.station!!.chatTopic != null) {
            pages.add(StationPage.CHAT)
        }

        pageAdapter = StationPageAdapter(
            this.getChildFragmentManager(), requireActivity(), this.stationId!!,
            pages
        )

        // Example: [AUDIO, CHAT] shows the tab row with two labels and hides the third button;
        // [VIDEO] alone hides the whole tab row.
        if (pages.size <= 1) {
            tabs_layout?.visibility = View.GONE
        } else {
            tabs_layout?.visibility = View.VISIBLE

            viewPager?.addOnPageChangeListener(this)

            firstButton?.text = StringsManager.getInstance().getString(pages[0].title)
            secondButton?.text = StringsManager.getInstance().getString(pages[1].title)
            if (pages.size > 2) {
                thirdButton_bg?.visibility = View.VISIBLE
                thirdButton?.visibility = View.VISIBLE
                thirdButton?.text = StringsManager.getInstance().getString(pages[2].title)
            } else {
                thirdButton_bg?.visibility = View.GONE
                thirdButton?.visibility = View.GONE
            }
        }

        viewPager?.visibility = View.VISIBLE

        viewPager?.setAdapter(pageAdapter)

        // The offscreen limit equals the page count, so every page fragment stays alive while
        // switching tabs.
        viewPager?.setOffscreenPageLimit(
            if (pageAdapter != null)
                pageAdapter!!.getCount()
            else
                1
        )

        // With isAudioFirst false the pager opens on index 1, which is VIDEO for a mixed station
        // or CHAT for a single-type station with chat; onPageSelected is called directly so tab
        // colours and selectedPage are set without relying on the pager listener.
        if (!this.isAudioFirst && pages.size > 1) {
            onPageSelected(1)
            viewPager?.setCurrentItem(1, false)
        } else {
            onPageSelected(0)
        }
    }

    /**
     * The spinner depends only on whether a station has been received, not on the state of the
     * pager.
     */
    private fun updateLoadingVisibility() {
        if (station == null) {
            loadingView?.visibility = View.VISIBLE
        } else {
            loadingView?.visibility = View.GONE
        }
    }

    /**
     * Colours are read from UIResources on each call, so a ChangeTheme event recolours the screen
     * without rebuilding the pager.
     */
    private fun applyTheme() {
        loadingView?.getIndeterminateDrawable()
            ?.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.MULTIPLY)

        view?.setBackgroundColor(UIResources.getInstance().colorB1)

        close_imageView?.background?.setColorFilter(
            UIResources.getInstance().colorB2,
            PorterDuff.Mode.SRC_ATOP
        )
        closeBg_imageView?.background?.setColorFilter(
            UIResources.getInstance().colorT,
            PorterDuff.Mode.SRC_ATOP
        )
        // The close background is reduced to a faint tint, matching the 0.05 alpha used for
        // unselected tabs.
        closeBg_imageView?.alpha = 0.05f

        firstButton_bg?.background?.setColorFilter(
            UIResources.getInstance().colorT,
            PorterDuff.Mode.SRC_ATOP
        )
        secondButton_bg?.background?.setColorFilter(
            UIResources.getInstance().colorT,
            PorterDuff.Mode.SRC_ATOP
        )
        thirdButton_bg?.background?.setColorFilter(
            UIResources.getInstance().colorT,
            PorterDuff.Mode.SRC_ATOP
        )

        // Tab text colours are set only in onPageSelected, so replaying the current index
        // completes the theme.
        onPageSelected(selectedPage)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        Log.v(
            TAG, "onPageSelected $position, " +
                    if (this.pageAdapter != null) this.pageAdapter!!.getCount() else null
        )

        selectedPage = position
        // Example: position 1 makes the second tab opaque with colorB2 text and dims the other two
        // to alpha 0.05 with colorT text; any index of 2 or more highlights the third tab.
        when (position) {
            0 -> {
                firstButton_bg?.alpha = 1f
                firstButton?.setTextColor(UIResources.getInstance().colorB2)
                secondButton_bg?.alpha = 0.05f
                secondButton?.setTextColor(UIResources.getInstance().colorT)
                thirdButton_bg?.alpha = 0.05f
                thirdButton?.setTextColor(UIResources.getInstance().colorT)
            }

            1 -> {
                firstButton_bg?.alpha = 0.05f
                firstButton?.setTextColor(UIResources.getInstance().colorT)
                secondButton_bg?.alpha = 1f
                secondButton?.setTextColor(UIResources.getInstance().colorB2)
                thirdButton_bg?.alpha = 0.05f
                thirdButton?.setTextColor(UIResources.getInstance().colorT)
            }

            else -> {
                firstButton_bg?.alpha = 0.05f
                firstButton?.setTextColor(UIResources.getInstance().colorT)
                secondButton_bg?.alpha = 0.05f
                secondButton?.setTextColor(UIResources.getInstance().colorT)
                thirdButton_bg?.alpha = 1f
                thirdButton?.setTextColor(UIResources.getInstance().colorB2)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.close_imageView -> {
                activity?.onBackPressed()
            }

            R.id.firstButton -> {
                // Tab clicks only move the pager; the registered page listener then calls
                // onPageSelected to update the highlight.
                viewPager?.setCurrentItem(0)
            }

            R.id.secondButton -> {
                viewPager?.setCurrentItem(1)
            }

            R.id.thirdButton -> {
                viewPager?.setCurrentItem(2)
            }

            R.id.share -> {
                // Sharing expects a loaded station, read with !! and cast to RealmObject for the
                // event; the share is tracked before the event is posted.
                StatisticsManager.getInstance().trackShareStation(this.station!!)

                UIEventBus.getInstance().post(ShareEvent(this.station as RealmObject))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A view from the back stack gets its pager again.
        lastContentType = null
    }

    override fun onDestroy() {
        super.onDestroy()

        // loadStationDisposable is not part of subscriptions, so it is disposed separately.
        subscriptions?.dispose()

        if (loadStationDisposable != null) loadStationDisposable?.dispose()

        // onFragmentChanged gets the hosting activity only while the fragment is still attached.
        activity?.let { onFragmentChanged(it) }
    }
}
