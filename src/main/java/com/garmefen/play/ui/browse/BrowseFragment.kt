/*
 * Base screen for a scrolling list of browse elements, with a custom toolbar, a status bar spacer
 * and a loading indicator. onCreateView creates the subscription container and picks the layout.
 * onViewCreated binds the views, subscribes to theme changes, builds the adapter, asks the
 * subclass to loadData, then installs the toolbar and colors it. Subclasses deliver their results
 * through updateList or onDataNotLoaded. Every Rx subscription added to subscriptions is disposed
 * in onDestroyView.
 */
package com.garmefen.play.ui.browse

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.station.IStationsRepository
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BrowseFragment : ContentFragment() {
    /**
     * Backing list handed to the adapter; it only grows through updateList, so a subclass must
     * clear it itself before replacing the content.
     */
    var elements: MutableList<BrowseElement> = mutableListOf()
    var browseAdapter: BrowseAdapter? = null
    var progressBarSection: View? = null
    private var stationsList: RecyclerView? = null
    private var toolbar: Toolbar? = null
    private var progressBar: ProgressBar? = null
    private var toolbarTitle: TextView? = null
    private var statusbarBackground: View? = null
    var subscriptions: CompositeDisposable? = null
    private var appBar: AppBarLayout? = null

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var stationsRepository: IStationsRepository

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Created fresh for each view so that the subscriptions from loadData and from the event
        // bus can be disposed together in onDestroyView.
        subscriptions = CompositeDisposable()

        stationsRepository = IStationsRepository.getStationsRepository()

        // The default of true uses browse; subclasses that override showActionBarUp to return
        // false get browse_with_header.
        val root = if (showActionBarUp()) {
            inflater.inflate(R.layout.browse, container, false)
        } else {
            inflater.inflate(R.layout.browse_with_header, container, false)
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Profiler.getInstance().start("BrowseFragment:onViewCreated")
        bindViews(view)

        statusbarBackground?.visibility = View.VISIBLE
        // Sizes the spacer view to the status bar height.
        statusbarBackground?.layoutParams?.height =
            Utils.getStatusBarHeight(context)

        // Theme changes may be posted from any thread; observeOn moves handling to the main thread
        // before views are recolored, and other event types are ignored.
        val r: Disposable = UIEventBus.getInstance()
            .observe().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ item: UIEvent? ->
                when (item) {
                    is ChangeTheme -> {
                        applyTheme()
                    }
                }
            }, { e ->
                Log.e(TAG, "Could not retrieve bus event", e)
            })
        subscriptions?.add(r)

        // Order matters here. setupViews creates browseAdapter, which updateList dereferences with
        // !!, so it must run before loadData. setupActionBar must come before applyTheme, because
        // applyTheme sets the home indicator on the support action bar installed there.
        setupViews()
        loadData()
        setupActionBar()
        applyTheme()
        Profiler.getInstance().end("BrowseFragment:onViewCreated")
    }

    open fun showActionBarUp(): Boolean {
        return true
    }

    private fun bindViews(view: View) {
        statusbarBackground = view.findViewById(R.id.statusbarBackground)
        toolbar = view.findViewById(R.id.toolbar)
        toolbarTitle = view.findViewById(R.id.toolbarTitle)
        stationsList = view.findViewById(R.id.stationsList)
        progressBarSection = view.findViewById(R.id.progressBarSection)
        appBar = view.findViewById(R.id.appBar)
        progressBar = view.findViewById(R.id.progressBar)
    }

    abstract val screenTitle: String?

    private fun setupActionBar() {
        // Throws ClassCastException if the host is not an AppCompatActivity; the title is drawn by
        // toolbarTitle, so the toolbar's own title is cleared.
        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(toolbar)
        val supportActionBar = activity.supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        toolbarTitle?.text = screenTitle
        toolbar?.title = null
    }

    override fun onDestroyView() {
        // Disposing stops bus and data callbacks from touching views after they are gone; nulling
        // the field makes later subscriptions?.add calls no-ops.
        subscriptions?.dispose()
        subscriptions = null

        stationsRepository.onCleared()

        super.onDestroyView()
    }

    private fun setupViews() {
        browseAdapter = BrowseAdapter(requireContext())
        stationsList?.adapter = browseAdapter
        stationsList?.layoutManager = LinearLayoutManager(context)
        progressBarSection?.visibility = View.VISIBLE
    }

    abstract fun loadData()

    fun onDataNotLoaded(message: String, throwable: Throwable) {
        progressBarSection?.visibility = View.GONE
        Log.e(TAG, message, throwable)
    }

    /**
     * Appends at the end: with 3 elements and a list of 2, the new items land at indexes 3 and 4.
     */
    fun updateList(list: List<BrowseElement>) {
        updateList(elements.size, list)
    }

    /**
     * Synchronized on the fragment. Position must be in 0..elements.size or addAll throws
     * IndexOutOfBoundsException, and setupViews must have set browseAdapter first. The full list
     * is pushed to the adapter each time.
     */
    @Synchronized
    fun updateList(position: Int, list: List<BrowseElement>) {
        progressBarSection?.visibility = View.GONE
        elements.addAll(position, list)
        browseAdapter!!.updateElements(elements)
    }

    /**
     * Rereads all colors from UIResources, so calling it again after a ChangeTheme event restyles
     * the screen; notifyDataSetChanged makes the list rebind its rows.
     */
    open fun applyTheme() {
        val activity = activity as AppCompatActivity
        val ab = activity.supportActionBar
        val backArrow = resources.getDrawable(R.drawable.ic_back)
        backArrow.setColorFilter(
            UIResources.getInstance().colorT,
            PorterDuff.Mode.SRC_ATOP
        )
        ab?.setHomeAsUpIndicator(backArrow)

        view?.setBackgroundColor(UIResources.getInstance().colorB2)
        appBar?.setBackgroundColor(UIResources.getInstance().colorB1)
        stationsList?.adapter?.notifyDataSetChanged()
        stationsList?.setBackgroundColor(UIResources.getInstance().colorB1)
        toolbarTitle?.setTextColor(UIResources.getInstance().colorT)

        progressBar?.indeterminateDrawable?.setColorFilter(
            UIResources.getInstance().colorA,
            PorterDuff.Mode.SRC_ATOP
        )
    }
}
