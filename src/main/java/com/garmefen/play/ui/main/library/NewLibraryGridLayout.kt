/*
 * Builds a library grid of four tiles for favourite stations, podcasts, downloads and listening
 * history, each of which posts its own event on the UI bus when tapped. The constructor inflates
 * the layout, finds the tiles, themes them and listens for theme changes. `initialize` must then
 * be called with a `ContentFragment` to set each tile's icon, text and action and to subscribe to
 * the count streams that fill the tile subtitles. `clean`, also run on detach, disposes every
 * subscription.
 */
package com.garmefen.play.ui.main.library

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.garmefen.play.R
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.OpenAllDownloadedAndPendingStreamsEvent
import com.garmefen.play.data.bus.OpenFavoriteStationsEvent
import com.garmefen.play.data.bus.OpenPodcastsEvent
import com.garmefen.play.data.bus.OpenPodcastsHistoryEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

class NewLibraryGridLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), Themable {

    /**
     * Collects the data subscriptions made in `initialize`, so `clean` can dispose them together.
     */
    private  val subscriptions = CompositeDisposable()
    private lateinit var stations_gridItem: NewLibraryGridItem
    private lateinit var podcasts_gridItem: NewLibraryGridItem
    private lateinit var downloads_gridItem: NewLibraryGridItem
    private lateinit var history_gridItem: NewLibraryGridItem
    /**
     * The theme-change subscription from the constructor is held apart from `subscriptions`.
     */
    private  var uiDisposable: Disposable? = null

    init {
        LayoutInflater.from(context).inflate(
            R.layout.new_library_grid_layout,
            this, true)
        // The layout was inflated with attachToRoot true, so the tiles are children of this view;
        // these lateinit fields must be set before `applyTheme` reads them.
        stations_gridItem = findViewById(R.id.stations_gridItem)
        podcasts_gridItem = findViewById(R.id.podcasts_gridItem)
        downloads_gridItem = findViewById(R.id.downloads_gridItem)
        history_gridItem = findViewById(R.id.history_gridItem)
        applyTheme()
        // Every `ChangeTheme` event re-themes all tiles, after moving to the main thread because
        // views are touched.
        uiDisposable=UIEventBus.getInstance().observeEvents(
            ChangeTheme::class.java).observeOn(
            AndroidSchedulers.mainThread()).subscribe {
            applyTheme()
        }
    }

    /**
     * Only the history tile gets a subtitle here; the other three start empty until their count
     * streams emit.
     */
    fun initialize(contentFragment: ContentFragment) {

        stations_gridItem.init(
            R.drawable.new_library_grid_voice,
            StringsManager.getInstance().getString(R.string.an_radio_stations),
            ""
        ) {
            UIEventBus.getInstance().post(OpenFavoriteStationsEvent())
        }
        podcasts_gridItem.init(
            R.drawable.new_library_grid_podcasts,
            StringsManager.getInstance().getString(R.string.an_podcasts),
            ""
        ) {
            UIEventBus.getInstance().post(OpenPodcastsEvent(1))
        }
        downloads_gridItem.init(
            R.drawable.new_library_grid_downloads,
            StringsManager.getInstance().getString(R.string.an_downloads),
            ""
        ) {
            UIEventBus.getInstance().post(OpenAllDownloadedAndPendingStreamsEvent())
        }
        history_gridItem.init(R.drawable.new_library_grid_history, StringsManager.getInstance().getString(R.string.an_history), StringsManager.getInstance().getString(R.string.an_recently_listened)) {
            UIEventBus.getInstance().post(OpenPodcastsHistoryEvent())
        }
        // With no observable from the fragment, the stations subtitle stays empty. Each emission
        // replaces %number% with the list size, so five favourites put 5 in the template.
        contentFragment.favoriteStationsObservable?.let {
            subscriptions.add(it.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    stations_gridItem.updateContent(StringsManager.getInstance().getString(R.string.an_nr_stations).replace("%number%", it.size.toString()))
                }, {
                    it.printStackTrace()
                }))
        }
        contentFragment.newEpisodesObservable?.let {
            subscriptions.add(it.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    podcasts_gridItem.updateContent(StringsManager.getInstance().getString(R.string.an_nr_new_episodes).replace("%number%", it.size.toString()))
                }, {
                    it.printStackTrace()
                }))
        }

        // Resolve the downloaded stream ids to their streams
        subscriptions.add (
            DownloadManager.getInstance().downloadedStreams.flatMap {
                contentFragment.getStreamsObservableByAlphaNumericIdList(it)
        }.subscribe({
            // An empty result shows the no-episodes text rather than a count of 0.
            if (it.isEmpty()) {
                downloads_gridItem.updateContent(StringsManager.getInstance().getString(R.string.an_no_episodes))
            } else {
                downloads_gridItem.updateContent(StringsManager.getInstance().getString(R.string.an_nr_episodes).replace("%number%", it.size.toString()))
            }
        }, {
            it.printStackTrace()
        }))
    }

    /**
     * Stops both the theme listener and all data subscriptions.
     */
    fun clean() {

        uiDisposable?.dispose()
        subscriptions.dispose()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clean()
    }

    /**
     * Called once from the constructor and again on each theme change.
     */
    override fun applyTheme() {
        stations_gridItem.applyTheme()
        podcasts_gridItem.applyTheme()
        downloads_gridItem.applyTheme()
        history_gridItem.applyTheme()
    }


}
