/*
 * Shows a card with the count of downloaded episodes and posts
 * OpenAllDownloadedAndPendingStreamsEvent when tapped. After initialize, each list of downloaded
 * stream ids from DownloadManager is observed on the main thread and resolved to streams through
 * the ContentFragment. The stream count goes into downloadNr and numberDownload, and the card is
 * hidden when the count is 0. The two Disposable fields hold the outer and inner subscriptions,
 * and clean disposes and clears both.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.garmefen.play.R
import com.garmefen.play.data.bus.OpenAllDownloadedAndPendingStreamsEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class DownloadsCardView : ConstraintLayout, Themable {

    val TAG: String = this.javaClass.simpleName

    private lateinit var card: CardView
    private lateinit var textDownload: TextView
    private lateinit var numberDownload: TextView
    private lateinit var arrowDownload: ImageView
    private lateinit var imageDownload: ImageView
    /**
     * Outer subscription to DownloadManager's id lists, set by initialize.
     */
    private var downloadSubscription: Disposable? = null

    internal var downloadedStreamsDisposable: Disposable? = null

    private lateinit var card_layout: View
    /**
     * Starts at 0, so the constructor's call to setupDownloadsCount shows 0 until the first result
     * arrives.
     */
    internal var downloadNr: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.downloads_card_view, this, true)

        card = findViewById(R.id.card)
        textDownload = findViewById(R.id.textDownload)
        numberDownload = findViewById(R.id.numberDownload)
        card_layout = findViewById(R.id.card_layout)
        arrowDownload = findViewById(R.id.arrowDownload)
        imageDownload = findViewById(R.id.imageDownload)
        applyTheme()
        setupView()
        setupDownloadsCount()
    }

    fun initialize(contentFragment: ContentFragment?) {
        downloadSubscription = DownloadManager.getInstance().downloadedStreams
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ downloadedStreamsIds ->
                    downloadedStreamsDisposable?.dispose()
                    // Any inner subscription left from the previous id list is disposed first, so
                    // only the newest list can update the card; with a null contentFragment
                    // nothing is subscribed and the field becomes null.
                    downloadedStreamsDisposable = contentFragment?.getStreamsObservableByAlphaNumericIdList(downloadedStreamsIds)
                            ?.subscribe({ streams ->
                                downloadedStreamsDisposable?.dispose()
                                // The inner subscription is disposed on its first result, so each
                                // id list yields one count; for example, three streams set
                                // downloadNr to 3, show the card and write 3.
                                downloadNr = streams.size
                                if (downloadNr > 0) {
                                    card.visibility = View.VISIBLE
                                    setupDownloadsCount()
                                } else {
                                    // When the count is 0 the card is hidden and numberDownload
                                    // keeps its previous text.
                                    card.visibility = View.GONE
                                }
                            }, {
                                // Errors from the stream lookup end the inner subscription without
                                // logging and leave the card as it was.
                                downloadedStreamsDisposable?.dispose()
                            })
                }, {
                    // Only failures of the outer id stream are logged, and such an error ends
                    // downloadSubscription.
                    Log.e(TAG, "Failed to retrieve downloaded_streams streams", it)
                })
    }

    fun setupView() {
        textDownload.text = StringsManager.getInstance().getString(R.string.an_downloaded_episodes)
        card.setOnClickListener { UIEventBus.getInstance().post(OpenAllDownloadedAndPendingStreamsEvent()) }
    }

    internal fun setupDownloadsCount() {
        numberDownload.text = downloadNr.toString()
    }

    /**
     * The cast requires numberDownload's background to be a GradientDrawable and throws
     * ClassCastException otherwise.
     */
    override fun applyTheme() {
        (numberDownload.background as GradientDrawable).setColor(UIResources.getInstance().colorA)
        imageDownload.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)

        textDownload.setTextColor(UIResources.getInstance().colorT)

        card_layout.background.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_IN)

        // Card
        card.setCardBackgroundColor(UIResources.getInstance().colorB2)

        // arrow
        arrowDownload.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)
    }

    fun clean() {
        this.downloadSubscription?.dispose()
        this.downloadSubscription = null
        this.downloadedStreamsDisposable?.dispose()
        this.downloadedStreamsDisposable = null
    }

}
