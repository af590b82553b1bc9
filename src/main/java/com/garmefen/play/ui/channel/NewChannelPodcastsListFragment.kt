/*
 * Shows the streams of one channel, chosen by the "id" argument, in a vertical list, and can sit
 * inside the player's sliding panel. onViewCreated builds the adapter and list, then setChannelId
 * shows loading and loadChannelFromId subscribes to the channel. Each emission replaces the
 * adapter's streams and hides loading. If no observable is returned for the id, it waits for a
 * ChannelUpdatedEvent with the same id and tries again.
 */
package com.garmefen.play.ui.channel

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChannelUpdatedEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.channels.NewPodcastsListAdapter
import com.garmefen.play.ui.main.explore.VerticalSpaceItemDecoration
import com.garmefen.play.ui.onFragmentChanged
import com.garmefen.play.ui.player.PlayerFragment
import com.garmefen.play.ui.views.NewBaseRecyclerViewFragment
import io.reactivex.android.schedulers.AndroidSchedulers

class NewChannelPodcastsListFragment : NewBaseRecyclerViewFragment() {

    private var channel: Channel? = null
    private var adapter: NewPodcastsListAdapter? = null
    private var channelId: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = NewPodcastsListAdapter(mutableListOf())

        // This happens on every view creation, while onResume repeats it only when the fragment
        // was opened from the player.
        PlayerFragment.nestedSlidingUpPanelLayout?.setScrollableView(recyclerView)

        recyclerView?.adapter = adapter

        recyclerView?.clearOnScrollListeners()
        recyclerView?.requestDisallowInterceptTouchEvent(false)

        recyclerView?.layoutManager = LinearLayoutManager(requireContext())

        recyclerView?.addItemDecoration(VerticalSpaceItemDecoration(Utils.convertDpToPixel(16)))

        applyTheme()

        // This must run after the adapter is attached, because the load callback writes the
        // streams into it.
        setChannelId(arguments?.getString("id"))
    }

    override fun applyTheme() {
        super.applyTheme()
        if (isFromPlayer()) {
            view?.setBackgroundColor(UIResources.instance.colorB2)
        }
    }

    override fun getTitle(): Nothing? {
        return null
    }

    private fun isFromPlayer(): Boolean {
        return arguments?.getBoolean("isFromPlayer") ?: false
    }

    private fun setChannelId(id: String?) {

        channelId = id

        showLoading()
        loadChannelFromId()
    }

    private fun loadChannelFromId() {
        // Clearing first drops earlier subscriptions, so repeated calls, including the retry from
        // the event listener, never leave two loads or listeners active.
        subscriptions?.clear()

        channelId?.let {
            val disposable = getChannelObservable(it)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ channel ->
                    this.channel = channel

                    adapter?.setStreams(channel.streams.orEmpty())

                    hideLoading()
                }, {
                    // Loading is hidden on failure too, so the indicator does not stay on screen.
                    it.printStackTrace()
                    hideLoading()
                })
            // A null disposable means getChannelObservable gave nothing for this id. The fragment
            // then listens for a matching ChannelUpdatedEvent and calls this method again, which
            // clears that listener before retrying.
            if (disposable == null) {
                subscriptions?.add(UIEventBus.instance.observeEvents(ChannelUpdatedEvent::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.channelId == channelId) {
                            loadChannelFromId()
                        }
                    }, {}))
            } else {
                subscriptions?.add(disposable)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.onFragmentChanged()
    }

    override fun onResume() {
        super.onResume()
        if (isFromPlayer()) {
            PlayerFragment.nestedSlidingUpPanelLayout?.setScrollableView(recyclerView)
        }
    }

    companion object {
        /**
         * The bundle carries the id and flag read by onViewCreated and isFromPlayer. A missing
         * flag reads as false.
         */
        fun newInstance(id: String?, isFromPlayer: Boolean): NewChannelPodcastsListFragment {
            val podcastsListFragment = NewChannelPodcastsListFragment()
            val bundle = Bundle()
            bundle.putString("id", id)
            bundle.putBoolean("isFromPlayer", isFromPlayer)
            podcastsListFragment.arguments = bundle
            return podcastsListFragment
        }
    }
}
