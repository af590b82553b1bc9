/*
 * Hosts the Library screen, which has a titled header, a library grid and a view of recently
 * updated episodes. onCreateView inflates the layout and subscribes to ChangeTheme events.
 * onViewCreated then looks up the children, passes this fragment to each one's initialize and
 * applies the theme. A theme event that arrives between these two steps finds null children, and
 * the null-safe calls skip them. onDestroyView disposes the subscription and cleans both child
 * views before calling super.
 */
package com.garmefen.play.ui.main.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garmefen.play.R
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.channels.NewRecentlyUpdatedEpisodesView
import com.garmefen.play.ui.views.HeaderLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class LibraryFragment : ContentFragment(){

    private var headerLayout: HeaderLayout? = null
    private var libraryGridLayout: NewLibraryGridLayout? = null
    private var recentlyUpdatedView: NewRecentlyUpdatedEpisodesView? = null

    private var subscriptions: CompositeDisposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.library, container, false)
        // A fresh CompositeDisposable is made on every view creation, because onDestroyView
        // disposes the old one and a disposed composite immediately disposes anything later added
        // to it.
        subscriptions = CompositeDisposable()
        subscriptions?.add(UIEventBus.instance.observeEvents(ChangeTheme::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    applyTheme()
                })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerLayout = view.findViewById(R.id.headerLayout)
        headerLayout?.setTitle(StringsManager.instance.getString(R.string.an_library))

        libraryGridLayout = view.findViewById(R.id.libraryGridLayout)
        libraryGridLayout?.initialize(this)

        recentlyUpdatedView = view.findViewById(R.id.recentlyUpdatedView)
        recentlyUpdatedView?.initialize(this)

        applyTheme()
    }

    fun applyTheme(){
        // view is null before onCreateView returns and after the view is destroyed, and then only
        // the children's calls can run.
        view?.setBackgroundColor(UIResources.instance.colorB1)
        headerLayout?.applyTheme()
        libraryGridLayout?.applyTheme()
        recentlyUpdatedView?.applyTheme()
    }

    override fun onDestroyView() {
        // The subscription is disposed first, so no theme callback reaches views that are being
        // torn down.
        subscriptions?.dispose()
        subscriptions = null
        recentlyUpdatedView?.clean()
        libraryGridLayout?.clean()

        super.onDestroyView()
    }

}
