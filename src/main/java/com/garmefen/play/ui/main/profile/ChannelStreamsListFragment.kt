/*
 * Shows the streams of one channel, chosen by the id that newInstance stores in the fragment
 * arguments. loadStreams reads the id back and subscribes to the inherited channel observable. For
 * each channel emitted, it fills the inherited streams, titles the action bar with the channel
 * name, applies the theme and renders. The subscription is kept so onDestroyView can dispose it.
 */
package com.garmefen.play.ui.main.profile

import android.os.Bundle
import android.util.Log
import com.garmefen.play.data.realm.model.Channel
import io.reactivex.disposables.Disposable

class ChannelStreamsListFragment : StreamsListFragment() {

    private var channelDisposable: Disposable? = null

    companion object {
        fun newInstance(id: String): ChannelStreamsListFragment {
            val fragment = ChannelStreamsListFragment()
            val args = Bundle()
            args.putString("id", id)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        channelDisposable?.dispose()
        channelDisposable = null
        super.onDestroyView()
    }

    public override fun loadStreams() {
        val id = arguments?.getString("id")!!
        // If getChannelObservable returns null, channelDisposable becomes null and nothing
        // renders.
        channelDisposable = this.getChannelObservable(id)
                ?.subscribe({ channel: Channel ->
                    streams = channel.streams!!
                    setupActionBar(channel.name!!)
                    applyTheme()
                    renderUI()
                }, { throwable: Throwable? ->
                    Log.e(TAG, "Failed to load channel", throwable)
                })
    }
}
