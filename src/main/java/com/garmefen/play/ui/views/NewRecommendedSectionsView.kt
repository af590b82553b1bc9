/*
 * Shows two recommendation sections, stations and channels, stacked in a vertical layout inflated
 * from a resource. Calling initialize asks both managers to refresh their recommended lists and
 * stores the fragment. It then sets up the child sections and subscribes to the fragment's
 * non-favorite recommendation streams, passing 30 to each. Each emitted list goes straight to its
 * section, and failures are only logged. Calling clean detaches the fragment and disposes both
 * subscriptions.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.home.NewRecommendedChannelsView
import com.garmefen.play.ui.main.home.NewRecommendedStationsView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class NewRecommendedSectionsView
@JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Themable {

    // Both sections are looked up once in init; the safe calls below skip a section if the layout
    // lacks its id.
    private var favoriteStations: NewRecommendedStationsView? = null
    private var favoriteChannels: NewRecommendedChannelsView? = null
    private var recStations : List<Station> = emptyList()
    private var recChannels : List<Channel> = emptyList()
    private var fragment: ContentFragment? = null
    val TAG = this.javaClass.simpleName
    // These hold the subscriptions so clean can dispose them; each field keeps only the latest
    // one, so every initialize should be paired with a clean before the next call.
    private var stationSubscription: Disposable? = null
    private var channelSubscription: Disposable? = null

    init {
        val inflater = LayoutInflater.from(context)
        // Passing true attaches the inflated children to this layout, which lets the findViewById
        // calls below find them.
        inflater.inflate(R.layout.new_recommended_section_view, this, true)
        setOrientation(LinearLayout.VERTICAL)
        favoriteStations = findViewById(R.id.favoriteStations)
        favoriteChannels = findViewById(R.id.favoriteChannels)
    }

    /**
     * Apply theme colors to this view
     */
    override fun applyTheme() {
        favoriteChannels?.applyTheme()
        favoriteStations?.applyTheme()
    }

    // After this no later emission updates the sections; calling it twice does nothing more
    // because the fields are already nulled.
    fun clean() {
        fragment = null
        stationSubscription?.dispose()
        stationSubscription = null
        channelSubscription?.dispose()
        channelSubscription = null
    }

    fun initialize(contentFragment: ContentFragment){
        Profiler.getInstance().start(TAG + ":initialize")
        ChannelsManager.getInstance().refreshRecommended()
        StationsManager.getInstance().refreshRecommended()
        this.fragment = contentFragment
        favoriteStations?.initialize()
        favoriteChannels?.initialize()
        // The fragment was assigned just above, so these safe calls go ahead; an error is only
        // logged and leaves the section showing whatever it last received.
        stationSubscription = fragment
            ?.getRecommendedStationsObservableNotFavorite(30)
            ?.subscribe(
                { stations ->
                    recStations = stations
                    favoriteStations?.setStations(stations)
                },
                { throwable ->
                    Log.d(TAG, "failed to load favorite stations")
                }
            )
        channelSubscription = fragment
            ?.getRecommendedChannelsObservableNotFavorite(30)
            ?.debounce(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            ?.subscribe (
            { channels ->
                recChannels = channels
                favoriteChannels?.setChannels(channels)
            },
            { throwable ->
                Log.d(TAG, "failed to load favorite channels")
            }
        )
        // Only the synchronous setup is timed; any emission arriving after subscribe returns falls
        // outside this span.
        Profiler.getInstance().end(TAG + ":initialize")
    }
}
