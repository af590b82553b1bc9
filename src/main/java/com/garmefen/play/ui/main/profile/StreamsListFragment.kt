/*
 * An abstract fragment that lists downloaded streams in a RecyclerView, or shows an empty-state
 * message and a card that opens channel search when there are none. onViewCreated finds the views,
 * builds the adapter from whatever `streams` holds at that moment, subscribes to theme-change
 * events and only then calls the subclass's loadStreams. renderUI copies `streams` into the
 * adapter again and switches between the list and the empty state. It also shows or hides the
 * toolbar and header according to showToolbar and showHeaderImage. The theme subscription lives
 * from onViewCreated to onDestroyView.
 */
package com.garmefen.play.ui.main.profile

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.garmefen.play.Profiler
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTabAndOpenOpenSearch
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.OpenBrowseSearchDetailedFragment
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Carousel
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.channel.StreamWrapper
import com.garmefen.play.ui.channel.StreamsAdapter
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.HeaderLayout
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

abstract class StreamsListFragment : ContentFragment() {

    /**
     * Assigned in onViewCreated, so calling renderUI before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var streamsAdapter: StreamsAdapter
    private var streamsList: RecyclerView? = null
    private var toolbarTitle: TextView? = null
    private var appBar: AppBarLayout? = null
    private var toolbar: Toolbar? = null
    private var noDownloadsMsg: TextView? = null
    /**
     * Holds the ChangeTheme subscription; it is disposed and cleared in onDestroyView so theme
     * events stop reaching views that no longer exist.
     */
    private var uiSubscription: Disposable? = null
    private var checkoutStationCardView: CardView? = null
    private var checkoutStationTextView: TextView? = null
    private var downloadSubscription: Disposable? = null
    private var headerLayout: HeaderLayout? = null
    private var checkoutStationLayout: View? = null

    /**
     * Source data for the list; the adapter only copies it in onViewCreated and renderUI, so
     * assigning a new list does not change the screen until renderUI runs.
     */
    var streams = emptyList<Stream>()
    var statusbarBackground: View? = null
    /**
     * Read only by renderUI, so changing this or showHeaderImage takes effect on the next renderUI
     * call.
     */
    var showToolbar = true
    var showHeaderImage = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.garmefen.play.R.layout.downloaded_streams, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Profiler.getInstance().start("StreamsListFragment:onViewCreated")
        streamsList = view.findViewById(com.garmefen.play.R.id.streamsList)
        noDownloadsMsg = view.findViewById(com.garmefen.play.R.id.noDownloadsMsg)
        checkoutStationCardView = view.findViewById(com.garmefen.play.R.id.checkoutStationCardView)
        checkoutStationTextView = view.findViewById(com.garmefen.play.R.id.checkoutStationTextView)
        statusbarBackground = view.findViewById(com.garmefen.play.R.id.statusbarBackground)
        toolbarTitle = view.findViewById(com.garmefen.play.R.id.toolbarTitle)
        appBar = view.findViewById(com.garmefen.play.R.id.appBar)
        toolbar = view.findViewById(com.garmefen.play.R.id.toolbar)
        streamsList = view.findViewById(com.garmefen.play.R.id.streamsList)
        headerLayout = view.findViewById(com.garmefen.play.R.id.headerLayout)
        checkoutStationLayout = view.findViewById(com.garmefen.play.R.id.checkoutStationLayout)
        streamsList?.layoutManager = LinearLayoutManager(context)
        // Each Stream is wrapped in a StreamWrapper, and every subclass reports the DOWNLOADS
        // screen to the adapter.
        streamsAdapter = StreamsAdapter(streams.map { StreamWrapper(it) }, Event.ScreenEnum.DOWNLOADS)
        streamsList?.adapter = streamsAdapter
        noDownloadsMsg?.text = StringsManager.getInstance().getString(com.garmefen.play.R.string.an_no_downloads_message)
        checkoutStationTextView?.text = StringsManager.getInstance().getString(com.garmefen.play.R.string.an_subscribe_podcasts)
        statusbarBackground?.visibility = View.VISIBLE
        // The spacer's layout height is set to the status bar height so the content below starts
        // under the system status bar.
        val layoutParams = statusbarBackground?.layoutParams
        layoutParams?.height = Utils.getStatusBarHeight(context)

        // observeOn moves applyTheme to the main thread, so its view updates are safe whichever
        // thread posts ChangeTheme.
        uiSubscription = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { applyTheme() }
        // Runs after the adapter and theme subscription exist, so an implementation that calls
        // renderUI right away finds a ready adapter.
        loadStreams()
        checkoutStationCardView?.setOnClickListener {
            // An empty query with the CHANNELS carousel type asks the app to switch tabs and open
            // channel search.
            UIEventBus.getInstance().post(ChangeTabAndOpenOpenSearch(OpenBrowseSearchDetailedFragment("", Carousel.TypeEnum.CHANNELS)))
        }
        Profiler.getInstance().end("StreamsListFragment:onViewCreated")
    }

    /**
     * Casts the host to AppCompatActivity, which throws if it is another type; toolbar is null
     * before onViewCreated, so this must run after it for applyTheme to find a supportActionBar.
     */
    fun setupActionBar(title: String) {
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        toolbarTitle?.text = title
    }

    /**
     * Both subscriptions are disposed before super so no callback runs against the destroyed view.
     */
    override fun onDestroyView() {
        uiSubscription?.dispose()
        uiSubscription = null

        downloadSubscription?.dispose()
        downloadSubscription = null

        super.onDestroyView()
    }

    /**
     * Reads colors from UIResources on each call, so every ChangeTheme event repaints with the
     * current palette; if no support action bar is set, the action bar steps are skipped by the
     * safe calls.
     */
    open fun applyTheme() {
        val actionBar = (activity as AppCompatActivity).supportActionBar

        actionBar?.setDisplayHomeAsUpEnabled(true)
        toolbarTitle?.setTextColor(UIResources.getInstance().colorT)
        actionBar?.setDisplayShowTitleEnabled(true)

        val upArrow = resources.getDrawable(com.garmefen.play.R.drawable.ic_back)
        // SRC_ATOP keeps the arrow's shape but paints it in the text color colorT, matching the
        // title.
        upArrow.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
        actionBar?.setHomeAsUpIndicator(upArrow)
        // Clearing the toolbar's own title leaves toolbarTitle as the only visible title text.
        toolbar?.title = null
        view?.setBackgroundColor(UIResources.getInstance().colorB2)
        appBar?.setBackgroundColor(UIResources.getInstance().colorB1)
        noDownloadsMsg?.setTextColor(UIResources.getInstance().colorG)
        checkoutStationCardView?.setCardBackgroundColor(UIResources.getInstance().colorA)
        checkoutStationTextView?.setTextColor(UIResources.getInstance().colorT)
        headerLayout?.applyTheme()
    }

    /**
     * Rebuilds all wrappers and redraws every row with notifyDataSetChanged; with an empty list
     * the RecyclerView is hidden and the message, card and its layout are shown, while one or more
     * streams reverse that.
     */
    fun renderUI() {
        Profiler.getInstance().start(TAG+":renderUi")
        streamsAdapter.elements = streams.map { StreamWrapper(it) }
        streamsAdapter.notifyDataSetChanged()

        if (streams.isEmpty()) {
            streamsList?.visibility = View.GONE
            checkoutStationLayout?.visibility = View.VISIBLE
            checkoutStationCardView?.visibility = View.VISIBLE
            noDownloadsMsg?.visibility = View.VISIBLE
        } else {
            streamsList?.visibility = View.VISIBLE
            checkoutStationLayout?.visibility = View.GONE
            checkoutStationCardView?.visibility = View.GONE
            noDownloadsMsg?.visibility = View.GONE
        }

        if (showToolbar) {
            appBar?.visibility = View.VISIBLE
        } else {
            appBar?.visibility = View.GONE
        }

        if (showHeaderImage) {
            headerLayout?.visibility = View.VISIBLE
        } else {
            headerLayout?.visibility = View.GONE
        }
        Profiler.getInstance().end(TAG+":renderUi")
    }

    /**
     * Called once from onViewCreated, after the adapter and theme subscription have been set up.
     */
    abstract fun loadStreams()
}
