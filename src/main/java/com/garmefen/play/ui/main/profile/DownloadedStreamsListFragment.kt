/*
 * Lists the episodes that have been downloaded, using two chained subscriptions. loadStreams keeps
 * a long-lived subscription to the download manager's list of downloaded stream ids. Each list it
 * receives goes to renderStreams, which resolves the ids into Stream objects through the inherited
 * lookup, stores them in streams and renders. The lookup subscription is replaced for every new id
 * list and released after its first result. Both subscriptions are released in onDestroyView.
 */
package com.garmefen.play.ui.main.profile

import android.os.Bundle
import android.util.Log
import android.view.View
import com.garmefen.play.R
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.strings.StringsManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class DownloadedStreamsListFragment() : StreamsListFragment() {
    private var downloadSubscription: Disposable? = null
    private var streamSubscription: Disposable? = null

    companion object {
        fun newInstance(): DownloadedStreamsListFragment {
            return DownloadedStreamsListFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is fixed here at view creation, because loadStreams may run again on each new
        // id list.
        setupActionBar(StringsManager.instance.getString(R.string.an_downloaded_episodes))
        applyTheme()
    }

    override fun onDestroyView() {
        // Both subscriptions are disposed here; streamSubscription also disposes itself
        // after its first result.
        downloadSubscription?.dispose()
        downloadSubscription = null
        streamSubscription?.dispose()
        streamSubscription = null
        super.onDestroyView()
    }

    public override fun loadStreams() {
        // observeOn the main thread because every id list leads to UI rendering.
        downloadSubscription = DownloadManager.instance.downloadedStreams
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ streamIds: List<String> ->
                    Log.d(TAG, "Received downloaded streams$streamIds")
                    renderStreams(streamIds)
                }, { throwable: Throwable? ->
                    Log.e(TAG, "Failed to retrieve downloaded_streams streams", throwable)
                })
    }

    private fun renderStreams(streamIds: List<String>) {
        // One-shot: the subscription is dropped after the first result
        streamSubscription?.dispose()
        streamSubscription = getStreamsObservableByAlphaNumericIdList(streamIds)
                ?.subscribe({ streams: List<Stream> ->
                    this.streams = streams
                    renderUI()
                    streamSubscription?.dispose()
                    streamSubscription = null
                }, { throwable: Throwable? ->
                    Log.d(TAG, "failed to get downloaded streams")
                })
    }
}
