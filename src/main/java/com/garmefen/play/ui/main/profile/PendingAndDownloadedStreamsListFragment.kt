/*
 * Shows one list of downloaded, downloading and waiting streams, sorted newest first, with a menu
 * action to clear all downloads. loadStreams builds a one-shot snapshot by combining three
 * observables. It then watches the download manager's downloaded-stream list so that later changes
 * rebuild the snapshot. Both subscription handles live in fields and are disposed in
 * onDestroyView. Confirming the clear dialog only posts DeleteAllStreams on the UI event bus;
 * nothing is deleted here.
 */
package com.garmefen.play.ui.main.profile

import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.garmefen.play.R
import com.garmefen.play.data.bus.DeleteAllStreams
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3

class PendingAndDownloadedStreamsListFragment : StreamsListFragment() {
    /**
     * Holds the pending snapshot subscription; refreshStreams overwrites it and its success
     * handler clears it again.
     */
    private var streamsSubscription: Disposable? = null
    private var downloadSubscription: Disposable? = null
    private var menu: Menu? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_downloads, menu)
        // The menu is kept so applyThemeOnMenu can recolour the clear icon again when applyTheme
        // runs later.
        this.menu = menu
        applyThemeOnMenu()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Until onCreateOptionsMenu has stored a menu, the safe calls make this a no-op.
     */
    private fun applyThemeOnMenu() {
        val item = menu?.findItem(R.id.action_clear)
        item?.icon?.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)

    }

    override fun applyTheme() {
        super.applyTheme()
        applyThemeOnMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_clear) {
            onClearAllClicked()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun onClearAllClicked() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setMessage(StringsManager.getInstance().getString(R.string.an_ask_clear_downloads))
        // The positive handler ignores its parameters; the actual deletion is left to whoever
        // handles DeleteAllStreams.
        builder.setPositiveButton(StringsManager.getInstance()
                .getString(R.string.an_yes)) { dialog: DialogInterface?, which: Int ->
            UIEventBus.getInstance().post(DeleteAllStreams())
        }
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_no), null)
        val dialog = builder.create()
        dialog.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(StringsManager.getInstance().getString(R.string.an_download))
        applyTheme()
    }

    override fun onDestroyView() {
        // Disposing both pipelines stops renderUI from being reached after the view is gone, and
        // nulling the fields lets a later loadStreams start from a clean state.
        if (streamsSubscription != null) {
            streamsSubscription!!.dispose()
            streamsSubscription = null
        }
        if (downloadSubscription != null) {
            downloadSubscription!!.dispose()
            downloadSubscription = null
        }
        super.onDestroyView()
    }

    override fun loadStreams() {
        refreshStreams()

        downloadSubscription = DownloadManager.getInstance().downloadedStreams
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ l: List<String> ->
                    Log.d(TAG, "Received downloaded streams" + l)
                    // The first emission is skipped because refreshStreams has just built a
                    // snapshot; each later emission rebuilds it.
                    if (isFirstTime) {
                        isFirstTime = false
                    } else {
                        refreshStreams()
                    }
                }) { e: Throwable ->
                    Log.e(TAG, "Failed to retrieve downloaded_streams streams", e)
                }
    }

    private var isFirstTime = true
    private fun refreshStreams() {
        val downloadedStreams = DownloadManager.getInstance().downloadedStreams
        // take(1) on each source caps combineLatest at a single result, produced once all three
        // lists have arrived. If any source emits nothing, nothing is rendered.
        val streams = downloadedStreams.flatMap { s: List<String> -> getStreamsObservableByAlphaNumericIdList(s) }?.take(1)
        val downloadingStreams = getDownloadingStreamsObservable()?.take(1)
        val waitingToBeDownloaded = getWaitingToBeDownloadedStreamsObservable()?.take(1)
        // Merge all three lists, newest first
        val zipper = Function3<List<Stream>, List<Stream>, List<Stream>, List<Stream>> { t1: List<Stream>, t2: List<Stream>, t3: List<Stream> ->
            (t1 + t2 + t3).sortedWith(compareByDescending { it.date })
        }
        // For example, 2 downloaded, 1 downloading and 0 waiting streams become one list of 3,
        // ordered by date descending. An error from any source is only logged, and the list
        // already shown stays as it was.
        val zipped = Observable.combineLatest(streams, downloadingStreams,
                waitingToBeDownloaded, zipper)
        // The snapshot completes after its single result, so the handle is dropped once the list
        // is assigned to streams and rendered.
        streamsSubscription = zipped.subscribe({ streams1: List<Stream> ->
            streamsSubscription?.dispose()
            streamsSubscription = null
            // this.streams is the field that renderUI draws from. The parameter is named streams1
            // so it is not confused with the local streams observable.
            this.streams = streams1
            renderUI()
        }) { throwable: Throwable? -> Log.w(TAG, "failed to load channels") }
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no bundle to be set up.
         */
        fun newInstance(): PendingAndDownloadedStreamsListFragment {
            return PendingAndDownloadedStreamsListFragment()
        }
    }
}
