/*
 * Shows an "about" page for a channel and/or a station whose ids arrive as fragment arguments.
 * onViewCreated binds the views, subscribes once to the UI event bus, applies the theme and starts
 * loading. Each load stores its result in channel or station and calls renderUi, which fills the
 * description, link cards, announcements, donation buttons and website card from that state. Theme
 * colours are applied to the page, to children that already exist and to each new card as it is
 * built. release() disposes all three subscriptions when the view is destroyed.
 */
package com.garmefen.play.ui.channel

import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.ChannelUpdatedEvent
import com.garmefen.play.data.bus.PremiumSubscription
import com.garmefen.play.data.bus.StationUpdatedEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.toDate
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.player.PlayerFragment
import com.garmefen.play.ui.views.Themable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat

class NewAboutFragment: ContentFragment(), Themable {

    companion object {
        /**
         * Null ids are left out of the bundle, so getString later returns null for them and
         * setup() skips that load; the player flag is always stored.
         */
        fun newInstance(channelId: String?, stationId: String?, isFromPlayer: Boolean): NewAboutFragment {
            val args = Bundle()
            channelId?.let {
                args.putString("channel_id", channelId)
            }
            stationId?.let {
                args.putString("station_id", stationId)
            }
            args.putBoolean("isFromPlayer", isFromPlayer)
            val fragment = NewAboutFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Latest loaded models; renderUi reads both, so whichever load finishes last renders with
     * whatever the other has stored so far.
     */
    var channel: Channel? = null
    var station: Station? = null
    /**
     * Station load and UI bus subscriptions; both are public but are disposed and cleared only
     * through release().
     */
    var subscription: Disposable? = null
    var uiSubscription: Disposable? = null
    private var channelSubscription: Disposable? = null
    /**
     * Converted once when the fragment is constructed: 16 dp is the side and top gap for link
     * cards and the top gap for announcements, and 72 dp is the fixed link card height.
     */
    private val margin = Utils.convertDpToPixel(16)
    private val linkHeight = Utils.convertDpToPixel(72)
    /**
     * Set by bindViews from the current view and null before onViewCreated, so every use goes
     * through a safe call.
     */
    private var linksLinearLayout: LinearLayout? = null
    private var announcements_list: LinearLayout? = null
    private var description: TextView? = null
    private var channelId: String? = null
    private var stationId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.new_about_fragment, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // Registers this page's scroll view with the player's sliding panel so the panel and the
        // page scroll do not conflict; onResume repeats this only when opened from the player.
        PlayerFragment.nestedSlidingUpPanelLayout?.setScrollableView(view.findViewById(R.id.nestedScrollView))
        // The ids are read from the arguments each time a view is created, so a recreated view
        // reloads the same channel and station.
        channelId = arguments?.getString("channel_id")
        stationId = arguments?.getString("station_id")
        // The null check prevents a second bus subscription; release() clears the field, so each
        // new view subscribes exactly once.
        if (uiSubscription == null) {
            uiSubscription = UIEventBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A theme change recolours in place. An update event reloads only when it
                    // names this page's id and no load subscription is held for that type.
                    when(it) {
                        is ChangeTheme -> applyTheme()
                        is PremiumSubscription -> {

                        }
                        is ChannelUpdatedEvent -> if (it.channelId == channelId && channelSubscription == null) {
                            loadChannel()
                        }
                        is StationUpdatedEvent -> if (it.stationId == stationId && subscription == null) {
                            loadStation()
                        }
                    }
                }
        }

        // Colours are applied before any data arrives, so the empty page already matches the
        // theme.
        applyTheme()
        setup()
    }

    private fun setup() {
        // With both ids set, both loads run, and each result triggers its own renderUi.
        channelId?.let {
            loadChannel()
        }
        stationId?.let {
            loadStation()
        }
    }

    private fun bindViews(view: View) {
        linksLinearLayout = view.findViewById(R.id.links_linearLayout)
        announcements_list = view.findViewById(R.id.announcements_list)
        description = view.findViewById(R.id.description)
    }

    /**
     * Channel and station loads keep separate subscriptions, so with both ids set, setup() runs
     * both loads.
     */
    private fun loadChannel() {
        Profiler.getInstance().start("BaseStationFragmentPage:loadStation")
        // Any earlier load is disposed first, so only one channel stream can call renderUi.
        channelSubscription?.dispose()
        // The return comes after the dispose: with no id, the old stream is still stopped but
        // nothing new starts.
        val channelId = channelId ?: return
        // If the observable is null, the subscription field stays null, which lets a later
        // ChannelUpdatedEvent start the load again.
        channelSubscription = getChannelObservable(channelId)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                channel = it
                renderUi()
            }, {
                Log.e(TAG, "Failed to load station", it)
            })
        Log.v("ANDROID NEW ABOUT", "subs" + channelSubscription)
        Profiler.getInstance().end("BaseStationFragmentPage:loadStation")
    }

    private fun loadStation() {
        Profiler.getInstance().start("BaseStationFragmentPage:loadStation")
        // Same pattern as the channel load: dispose, return without an id, and leave the field
        // null if there is no observable.
        subscription?.dispose()
        val stationId = stationId ?: return
        subscription = getStationObservable(stationId)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                station = it
                renderUi()
            }, {
                Log.e(TAG, "Failed to load station", it)
            })
        Log.v("ANDROID NEW ABOUT", "subs" + subscription)
        Profiler.getInstance().end("BaseStationFragmentPage:loadStation")
    }

    private fun isFromPlayer(): Boolean {
        // Missing arguments compare as false, so the page uses the non-player colours.
        return arguments?.getBoolean("isFromPlayer") == true
    }

    override fun applyTheme() {
        // The page background and the cards swap colorB1 and colorB2 by context, which keeps the
        // cards in contrast with the background in both cases.
        view?.setBackgroundColor(if(isFromPlayer()) UIResources.getInstance().colorB2 else UIResources.getInstance().colorB1)
        description?.setTextColor(UIResources.getInstance().colorT2)
        val linksCount = linksLinearLayout?.childCount?:0
        // Recolours only the cards already added; cards built later are themed when they are
        // created.
        for(i in 0 until linksCount) {
            val iv = linksLinearLayout?.getChildAt(i)
            applyLinkTheme(iv)
        }
        val announcementsCount = announcements_list?.childCount?:0
        for(i in 0 until announcementsCount) {
            val iv = announcements_list?.getChildAt(i)
            applyAnnouncementTheme(iv)
        }
        // The donation card is looked up from the view, so it is recoloured even before any
        // station data has set it up.
        applyDonationsTheme()
    }

    fun applyDonationsTheme() {
        val cv = view?.findViewById<CardView>(R.id.donations_cardView)
        cv?.setCardBackgroundColor(if (isFromPlayer()) UIResources.getInstance().colorB1 else UIResources.getInstance().colorB2)
        val tv = view?.findViewById<TextView>(R.id.donationsDescription_textView)
        tv?.setTextColor(UIResources.getInstance().colorT)
    }

    fun renderUi() {
        Profiler.getInstance().start("BaseStationFragmentPage:renderUi")
        // The channel description is preferred. If it is null or empty, the station's replaces it,
        // so a channel with "" shows the station text, and with neither the text is empty.
        description?.setText(Html.fromHtml(channel?.description?:"", Html.FROM_HTML_MODE_COMPACT))
        if (channel?.description.isNullOrEmpty()) {
            description?.setText(Html.fromHtml(station?.description?:"", Html.FROM_HTML_MODE_COMPACT))
        }
        // Links are cleared before being re-added, so calling renderUi once for each load does not
        // duplicate cards.
        linksLinearLayout?.removeAllViews()
        linksLinearLayout?.removeAllViewsInLayout()
        // These setup calls use only the station; a page with only a channel id gets the
        // description and no links, announcements or donation URLs.
        setupSocialMedia(station)
        setupAnnouncements(station)
        setupDonation(station)
        setupWebsite(station)
        Profiler.getInstance().end("BaseStationFragmentPage:renderUi")
    }

    private fun setupWebsite(station: Station?) {
        // The card is shown only when a website URL exists. Nothing here hides it again, so it
        // stays visible on later renders.
        station?.website?.let { url ->
            val cv = view?.findViewById<View>(R.id.website_cardView)
            cv?.visibility = View.VISIBLE
            cv?.setOnClickListener {
                // requireActivity is resolved at click time, when the fragment is attached.
                ApplicationsManager.INSTANCE.openLink(url, requireActivity())
            }
            val tv = view?.findViewById<TextView>(R.id.website_textView)
            tv?.text = StringsManager.getInstance().getString(R.string.an_website)
        }
    }

    private fun addLinkView(name: String, url: String) {
        val ll = generateLinkLayout(name, url)
        applyLinkTheme(ll)
        // Full width with the fixed 72 dp height; the margins give each card a 16 dp gap at the
        // sides and above.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            linkHeight
        )
        params.leftMargin = margin
        params.rightMargin = margin
        params.topMargin = margin
        linksLinearLayout?.addView(ll, params)
    }

    private fun generateLinkLayout(name: String, url: String): View {
        // Inflated with no parent, so the layout params set in addLinkView decide the card's size;
        // the cast assumes the item root is a CardView.
        val ll = layoutInflater.inflate(R.layout.new_about_link_item, null, false) as CardView
        val tv = ll.findViewById<TextView>(R.id.title_textView)
        tv?.text = name
        val desc = ll.findViewById<TextView>(R.id.description_textView)
        desc?.text = url
        ll?.setOnClickListener {
            ApplicationsManager.INSTANCE.openLink(url, requireActivity())
        }
        return ll
    }

    private fun setupSocialMedia(station: Station?) {
        // Each non-null URL adds one card, and the order of these checks is the order of the cards
        // on screen.
        station?.facebookUrl?.let { url ->
            addLinkView("Facebook", url)
        }
        station?.twitterUrl?.let { url ->
            addLinkView("Twitter", url)
        }
        station?.instagramUrl?.let { url ->
            addLinkView("Instagram", url)
        }
        station?.snapchatUrl?.let { url ->
            addLinkView("Snapchat", url)
        }
        station?.youtubeUrl?.let { url ->
            addLinkView("Youtube", url)
        }
        station?.spotifyUrl?.let { url ->
            addLinkView("Spotify", url)
        }
    }

    private fun applyLinkTheme(ll: View?) {
        // Children that are not CardViews are skipped, so applyTheme can pass any child without
        // checking its type.
        val cardView = ll as? CardView
            ?: return
        // The icon background uses colorB1 in both contexts, while the card follows the player
        // flag.
        cardView.setCardBackgroundColor(if (isFromPlayer()) UIResources.getInstance().colorB1 else UIResources.getInstance().colorB2)
        val tv = cardView.findViewById<TextView>(R.id.title_textView)
        tv?.setTextColor(UIResources.getInstance().colorT)
        val desc = cardView.findViewById<TextView>(R.id.description_textView)
        desc?.setTextColor(UIResources.getInstance().colorT2)
        val img = cardView.findViewById<ImageView>(R.id.imageView)
        img?.setBackgroundColor(UIResources.getInstance().colorB1)
        img?.setColorFilter(UIResources.getInstance().colorT2)
    }

    private fun applyAnnouncementTheme(ll: View?) {
        val cardView = ll as? CardView
            ?: return
        cardView.setCardBackgroundColor(if (isFromPlayer()) UIResources.getInstance().colorB1 else UIResources.getInstance().colorB2)
        val a_title = cardView.findViewById<TextView>(R.id.announcementTitle_textView)
        a_title?.setTextColor(UIResources.getInstance().colorT)
        val a_description = cardView.findViewById<TextView>(R.id.announcementDescription_textView)
        a_description?.setTextColor(UIResources.getInstance().colorT2)
        val a_date = cardView.findViewById<TextView>(R.id.announcementDate_textView)
        a_date?.setTextColor(UIResources.getInstance().colorT2)
    }

    private fun setupAnnouncements(station: Station?) {
        // This looks up the same view id that announcements_list holds, and it is cleared here,
        // not in renderUi, so each render rebuilds the list from scratch.
        val linearLayout = view?.findViewById<LinearLayout>(R.id.announcements_list)
        linearLayout?.removeAllViews()
        linearLayout?.removeAllViewsInLayout()
        // Uses the default locale: an abbreviated month name, a two-digit day and a four-digit
        // year.
        val simpleDate = SimpleDateFormat("MMM dd, yyyy")
        // A null or empty announcement list leaves the container empty after the clear above.
        station?.announcements?.forEach { item ->
            val parent = layoutInflater.inflate(R.layout.announcement_item, null, false)
            val tv = parent.findViewById<TextView>(R.id.announcement_textView)
            tv?.text = StringsManager.getInstance().getString(R.string.an_announcement)
            // Title, content and date are each made visible only when present; otherwise the item
            // layout's own visibility applies.
            item.title?.let {
                val tv = parent.findViewById<TextView>(R.id.announcementTitle_textView)
                tv?.visibility = View.VISIBLE
                tv?.text = it
            }
            item.content?.let {
                val tv = parent.findViewById<TextView>(R.id.announcementDescription_textView)
                tv?.visibility = View.VISIBLE
                tv?.text = it
            }
            // Announcements whose publish date gives no Date get no date text.
            item.publishDate?.toDate()?.let {
                val tv = parent.findViewById<TextView>(R.id.announcementDate_textView)
                tv?.visibility = View.VISIBLE
                tv?.text = simpleDate.format(it)
            }
            // Themed before being added, because applyTheme only reaches children that already
            // exist.
            applyAnnouncementTheme(parent)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.topMargin = margin
            linearLayout?.addView(parent, params)
        }
    }

    private fun setupDonation(station: Station?) {
        // The outer donations card is made visible by any one of the four providers below; with
        // none set, its visibility is left as it is.
        val cv = view?.findViewById<CardView>(R.id.donations_cardView)

        val donationsDescription = view?.findViewById<TextView>(R.id.donationsDescription_textView)
        // The donation header texts are set on every render, whatever the station holds.
        donationsDescription?.text = StringsManager.getInstance().getString(R.string.an_donation_description)

        val tv = view?.findViewById<TextView>(R.id.donations_textView)
        tv?.text = StringsManager.getInstance().getString(R.string.an_donations)

        // Each provider follows the same steps: show its button, link it to the URL, set its label
        // and reveal the outer card.
        station?.stripeUrl?.let { url ->
            val cc = view?.findViewById<CardView>(R.id.stripeDonate_cardView)
            cc?.visibility = View.VISIBLE
            cc?.setOnClickListener {
                ApplicationsManager.INSTANCE.openLink(url, requireActivity())
            }
            val tv = view?.findViewById<TextView>(R.id.stripeDonate_textView)
            tv?.text = StringsManager.getInstance().getString(R.string.an_donate_stripe)
            cv?.visibility = View.VISIBLE
        }
        station?.paypalUrl?.let { url ->
            val cc = view?.findViewById<CardView>(R.id.paypalDonate_cardView)
            cc?.visibility = View.VISIBLE
            cc?.setOnClickListener {
                ApplicationsManager.INSTANCE.openLink(url, requireActivity())
            }
            val tv = view?.findViewById<TextView>(R.id.paypalDonate_textView)
            tv?.text = StringsManager.getInstance().getString(R.string.an_donate_paypal)
            cv?.visibility = View.VISIBLE
        }
        station?.cashappUrl?.let { url ->
            val cc = view?.findViewById<CardView>(R.id.cashAppDonate_cardView)
            cc?.visibility = View.VISIBLE
            cc?.setOnClickListener {
                ApplicationsManager.INSTANCE.openLink(url, requireActivity())
            }
            val tv = view?.findViewById<TextView>(R.id.cashAppDonate_textView)
            tv?.text = StringsManager.getInstance().getString(R.string.an_donate_cashapp)
            cv?.visibility = View.VISIBLE
        }

        station?.venmoUrl?.let { url ->
            val cc = view?.findViewById<CardView>(R.id.venmoDonate_cardView)
            cc?.visibility = View.VISIBLE
            cc?.setOnClickListener {
                ApplicationsManager.INSTANCE.openLink(url, requireActivity())
            }
            val tv = view?.findViewById<TextView>(R.id.venmoDonate_textView)
            tv?.text = StringsManager.getInstance().getString(R.string.an_donate_venmo)
            cv?.visibility = View.VISIBLE
        }
    }


    override fun onResume() {
        super.onResume()
        // Registration is repeated on resume only for the player context, so returning to the page
        // restores scrolling inside the panel.
        if (isFromPlayer()) {
            PlayerFragment.nestedSlidingUpPanelLayout?.setScrollableView(view?.findViewById(R.id.nestedScrollView))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base view teardown, so load and bus callbacks stop once the views are
        // gone.
        release()
    }

    fun release() {
        // All subscriptions are disposed and nulled so that no callback reaches the destroyed
        // views. The nulls also let the next onViewCreated() subscribe again.
        subscription?.dispose()
        subscription = null
        channelSubscription?.dispose()
        channelSubscription = null
        uiSubscription?.dispose()
        uiSubscription = null
    }
}
