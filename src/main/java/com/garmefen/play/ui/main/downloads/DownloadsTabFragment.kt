/*
 * Shows the downloads tab as a list of streams that are downloaded, downloading or waiting to be
 * downloaded, newest first. loadStreams builds the list once and then watches the downloaded-ids
 * stream, rebuilding the list on each emission after the first. Each rebuild disposes the previous
 * combined subscription. Both subscriptions are disposed when the view is destroyed.
 */
package com.garmefen.play.ui.main.downloads

import android.os.Bundle
import android.util.Log
import android.view.View

import com.garmefen.play.R
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.profile.StreamsListFragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class DownloadsTabFragment : StreamsListFragment() {
    private var streamsSubscription: Disposable? = null
    private var downloadSubscription: Disposable? = null
    /**
     * Makes the downloaded-ids listener skip only its first emission. The flag is never reset in
     * onDestroyView, so a recreated view refreshes on every emission.
     */
    private var isFirstTime = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(false)
        showToolbar = false
        showHeaderImage = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(StringsManager.getInstance().getString(R.string.an_download))

        applyTheme()
    }

    override fun applyTheme() {
        super.applyTheme()

        // view is null when no view exists, so the background is set only while one does.
        view?.setBackgroundColor(UIResources.getInstance().colorB2)
    }

    override fun onDestroyView() {
        // Disposing before the superclass tears down the view stops further emissions from
        // reaching renderUI.
        streamsSubscription?.dispose()
        streamsSubscription = null
        downloadSubscription?.dispose()
        downloadSubscription = null
        super.onDestroyView()
    }

    override fun loadStreams() {
        refreshStreams()
        // Errors are only logged. The subscription then ends, and later download changes no longer
        // refresh the list.
        downloadSubscription = DownloadManager.getInstance().downloadedStreams
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ ids: List<String> ->
                Log.d(TAG, "Received downloaded streams$ids")
                // The first emission is skipped because refreshStreams has just run.
                if (isFirstTime) {
                    isFirstTime = false
                } else {
                    refreshStreams()
                }
            }) { throwable: Throwable ->
                Log.e(
                    TAG, "Failed to retrieve downloaded_streams streams", throwable
                )
            }
    }

    private fun refreshStreams() {
        // Disposes the previous combined query so that only one delivers lists at a time.
        streamsSubscription?.dispose()

        // combineLatest emits only after all three sources have emitted, and again whenever any
        // one of them emits. The three lists are concatenated and sorted by date, newest first;
        // for example, dates 3, 1 and 2 give the order 3, 2, 1.
        streamsSubscription = Observable.combineLatest(
            DownloadManager.getInstance().downloadedStreams.flatMap(::getStreamsObservableByAlphaNumericIdList),
            getDownloadingStreamsObservable(),
            getWaitingToBeDownloadedStreamsObservable()
        ) { t1, t2, t3 ->
            return@combineLatest (t1 + t2 + t3).sortedByDescending { it.date }
        }.subscribe({
            // The list is replaced as a whole, and renderUI redraws from it.
            streams = it
            renderUI()
        }) {
            // An error ends the combined subscription. The list keeps its last contents until the
            // next refresh.
            Log.w(
                TAG, "failed to load channels"
            )
        }
    }
}
