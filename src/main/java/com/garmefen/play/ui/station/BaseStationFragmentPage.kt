/*
 * Shows one station's detail page, optionally as the audio or video tab of a larger screen, and
 * keeps it in step with the station data, the theme, premium status and the player. After its
 * views are bound, onViewCreated reads the station id and tab flags from the arguments. It
 * subscribes to the UI event bus and the station observable, and each station emission rebuilds
 * the whole page through renderUi and loadLogo. The live stream chosen for the tab gives
 * currentStreamId, which filters player events so the play button tracks only that stream. App bar
 * scrolling fades the header and locks its buttons, and onDestroyView disposes all three
 * subscriptions.
 */
package com.garmefen.play.ui.station

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.garmefen.play.Common
import com.garmefen.play.GlideApp
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.CTLEvent
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.OpenPodcastsList
import com.garmefen.play.data.bus.PremiumSubscription
import com.garmefen.play.data.bus.ShareEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.Event
import com.garmefen.play.model.Tag
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.channel.ChannelsAdapter
import com.garmefen.play.ui.channel.PlayAnimationView
import com.garmefen.play.ui.main.ShareableContentFragment

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList

import kotlin.math.abs

/**
 * The fragment is its own app bar offset listener, registered in onViewCreated, so onOffsetChanged
 * fires on every scroll of the collapsing header.
 */
class BaseStationFragmentPage : ShareableContentFragment(), AppBarLayout.OnOffsetChangedListener {
    /**
     * Holds the station subscription made in loadStation. While it is non-null, loadStation does
     * not subscribe again.
     */
    var subscription: Disposable? = null
    /**
     * Holds the theme and premium event subscription. The null check in onViewCreated keeps it to
     * one per view.
     */
    var uiSubscription: Disposable? = null
    /**
     * Holds the player event subscription, which is filtered by currentStreamId.
     */
    var playerSubscription: Disposable? = null

    companion object {
        private const val KEY_HAS_TAB = "has_tab"
        private const val KEY_IS_AUDIO_TAB = "is_audio"

        /**
         * onViewCreated reads the "id" argument with !! and throws without it, so pages must be
         * built here. Both flags are stored so that tab mode and audio or video mode survive
         * recreation.
         */
        fun newInstance(id: String, hasTab : Boolean, isAudioTab : Boolean): BaseStationFragmentPage {
            val stationFragmentPage = BaseStationFragmentPage()
            val args = Bundle()
            args.putString("id", id)
            args.putBoolean(KEY_HAS_TAB, hasTab)
            args.putBoolean(KEY_IS_AUDIO_TAB, isAudioTab)
            stationFragmentPage.arguments = args
            return stationFragmentPage
        }
    }

    /**
     * Only inflates the layout. Every view lookup happens later in bindViews.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.station_page, container, false)
    }

    //for player
    var currentStreamId : String? = null

    /**
     * Set from the arguments. loadStation dereferences it with !!.
     */
    var stationId: String? = null
    /**
     * When false, the page is standalone. It then installs its toolbar as the action bar, shows
     * the options menu and lists channels of every content type.
     */
    var hasTab: Boolean? = null
    /**
     * Selects the audio or video side for the live stream choice, the channel filter and the call
     * control. The call control appears only when this is true.
     */
    var isAudioTab: Boolean? = null
    private var backArrow: Drawable? = null
    /**
     * Copied from isZenoRadioApp. It switches on the poster image, the white expanded title and
     * the white header icons while the header is expanded.
     */
    private var showPoster : Boolean = false

    private var toolbar : Toolbar? = null
    private var collapsingToolbar : CollapsingToolbarLayout? = null
    private var logo_layout: View? = null
    private var stationControls: ConstraintLayout? = null
    private var appBar: AppBarLayout? = null
    private var description: TextView? = null
    private var announcements_list: ViewGroup? = null
    private var socialMedia_layout : ViewGroup? = null
    /**
     * Gets a new PlayerLogoPagerAdapter on every loadLogo call.
     */
    private var station_logo_viewpager : ViewPager? = null
    private var tabsIndicator : TabLayout? = null
    private var donateStripe : TextView? = null
    private var donatePayPal : TextView? = null
    private var donateCashApp : TextView? = null
    private var donateVenmo : TextView? = null

    private var favorite_textView : TextView? = null
    private var favorite_imageView : ImageView? = null
    private var favorite_layout : View? = null
    private var playLiveContainer: View? = null
    private var ctl_layout : View? = null
    private var play_textView : TextView? = null
    private var playLive : View? = null
    private var playLoad : ProgressBar? = null
    private var playIcon : ImageView? = null
    private var playAnimation : PlayAnimationView? = null
    private var stationPoster_imageView : ImageView? = null
    private var semiTransparent_imageView : ImageView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Stays null until the first station emission and becomes null again in onDestroyView. Several
     * click handlers and renderUi dereference it with !!, so they rely on a loaded station.
     */
    var station : Station? = null

    /**
     * Returns the first non-null live stream whose video status is the opposite of isAudioTab. For
     * example, with streams [video, audio], an audio tab gets the second one and a video tab gets
     * the first. It returns null for an empty list or when no stream matches.
     */
    private fun getCurrentLiveStream() : Stream? {
        if (station?.liveStreams.isNullOrEmpty()) {
            return null
        }
        val liveStream = station?.liveStreams?.firstOrNull { it != null && isAudioTab == (!Utils.isVideo(it))}
        return liveStream
    }

    /**
     * Rebinds every row of the channel list after the premium state changes. Nothing happens if
     * the adapter is not yet set.
     */
    fun onPremiumSupscriptionUpdated() {
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * The steps must run in this order. Views are bound first because applyTheme uses several of
     * them with !!, and the arguments and showPoster are read before applyTheme because it
     * branches on hasTab and showPoster.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)

        // Throws if the page was created without an id.
        stationId = arguments?.getString("id")!!
        hasTab = arguments?.getBoolean(KEY_HAS_TAB)
        isAudioTab = arguments?.getBoolean(KEY_IS_AUDIO_TAB)

        showPoster = Common.getInstance().isZenoRadioApp

        // Only a standalone page takes over the activity's action bar. Inside tabs, the host keeps
        // its own bar.
        if (hasTab == false) {
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
        }

        // The arrow must exist before applyTheme, which tints it and sets it as the home
        // indicator.
        backArrow = resources.getDrawable(R.drawable.ic_back)

        Profiler.getInstance().start("BaseStationFragmentPage:onViewCreated")
        // Each view makes one subscription. onDestroyView clears it so that the next view
        // subscribes again.
        if (uiSubscription == null) {
            uiSubscription = UIEventBus.getInstance().observe()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Only theme changes and premium changes are handled here. Other UI bus
                        // events are ignored.
                        when (it) {
                            is ChangeTheme -> {
                                applyTheme()
                            }
                            is PremiumSubscription -> {
                                onPremiumSupscriptionUpdated()
                            }
                        }
                    }
        }

        // Runs while station is still null, so the favorite control shows the not-favorite state
        // until renderUi sets the real one.
        applyTheme()
        loadStation()

        // Registered after the views are bound, because onOffsetChanged changes their alpha and
        // clickability.
        appBar?.addOnOffsetChangedListener(this)

        play_textView?.text = StringsManager.getInstance().getString(R.string.an_play)

        // Taps are ignored until the station loads. The icon updates first, the statistic is tracked
        // with the station before the change, and then the new status is stored.
        favorite_layout?.setOnClickListener {
            val station = this.station ?: return@setOnClickListener
            val newValue = !station.favorite
            setupFavoriteIcon(newValue)
            StatisticsManager.getInstance().trackStationFavoriteAction(station)
            StationsManager.getInstance().setFavoriteStatus(station.id!!, newValue)
        }

        // The stream is looked up again at tap time. With no match the button hides itself.
        // Otherwise the press is tracked before PlayerManager receives the stream. This handler
        // does not change currentStreamId.
        playLive?.setOnClickListener {
            val liveStream = getCurrentLiveStream()
            if (liveStream == null) {
                playLive?.visibility = View.GONE
            } else {
                playLive?.visibility = View.VISIBLE

                StatisticsManager.getInstance().trackStreamPress(liveStream, Event.ScreenEnum.STATION)
                PlayerManager.getInstance().onStreamSelected(liveStream)
            }
        }
        // Only events whose stream id equals currentStreamId get through. The filter reads the
        // field on each event, so it follows whatever stream the latest station emission chose.
        if (playerSubscription == null) {
            playerSubscription = PlayerManager.getInstance().subscribeToStreamEvents()
                    .filter { it.stream != null && it.stream?.id == currentStreamId }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // PREPARING shows the spinner and keeps the current label. STARTED shows
                        // the animation and the "playing" text. Every other state returns to the
                        // play icon and the "play" text.
                        when (it.state) {
                            StreamEvent.State.PREPARING -> {
                                playLoad?.visibility = View.VISIBLE
                                playIcon?.visibility = View.GONE
                                playAnimation?.visibility = View.GONE
                                playAnimation?.stop()
                            }
                            StreamEvent.State.STARTED -> {
                                playLoad?.visibility = View.GONE
                                playIcon?.visibility = View.GONE
                                playAnimation?.visibility = View.VISIBLE
                                playAnimation?.start()
                                play_textView?.text = StringsManager.getInstance().getString(R.string.an_playing)
                            }
                            else -> {
                                playLoad?.visibility = View.GONE
                                playIcon?.visibility = View.VISIBLE
                                playAnimation?.visibility = View.GONE
                                playAnimation?.stop()
                                play_textView?.text = StringsManager.getInstance().getString(R.string.an_play)
                            }
                        }
                    }
        }

        Profiler.getInstance().end("BaseStationFragmentPage:onViewCreated")
    }

    /**
     * Both titles are cleared here and stay blank until renderUi sets the station name. The
     * donation labels get their localized text once, when the views are bound.
     */
    private fun bindViews(view: View) {
        toolbar = view.findViewById(R.id.toolbar)
        toolbar?.title = ""
        collapsingToolbar = view.findViewById(R.id.collapsingToolbar)
        collapsingToolbar?.title = ""
        stationControls = view.findViewById(R.id.stationControls)
        appBar = view.findViewById(R.id.appBar)
        play_textView = view.findViewById(R.id.play_textView)
        description = view.findViewById<TextView>(R.id.description)
        favorite_layout = view.findViewById<View>(R.id.favorite_layout)
        playLive = view.findViewById<View>(R.id.playLive)
        playLoad = view.findViewById(R.id.playLoad)
        playIcon = view.findViewById(R.id.playIcon)
        playAnimation = view.findViewById(R.id.playAnimation)

        station_logo_viewpager = view.findViewById(R.id.station_logo_viewpager)
        tabsIndicator = view.findViewById(R.id.tabsIndicator)
        socialMedia_layout = view.findViewById(R.id.socialMedia_layout)
        donateStripe = view.findViewById(R.id.donateStripe)
        donateStripe?.text = StringsManager.getInstance().getString(R.string.an_donate_stripe)
        donatePayPal = view.findViewById(R.id.donatePayPal)
        donatePayPal?.text = StringsManager.getInstance().getString(R.string.an_donate_paypal)
        donateCashApp = view.findViewById(R.id.donateCashApp)
        donateCashApp?.text = StringsManager.getInstance().getString(R.string.an_donate_cashapp)
        donateVenmo = view.findViewById(R.id.donateVenmo)
        donateVenmo?.text = StringsManager.getInstance().getString(R.string.an_donate_venmo)

        announcements_list = view.findViewById(R.id.announcements_list)
        playLiveContainer = view.findViewById(R.id.playLiveContainer)
        ctl_layout = view.findViewById(R.id.ctl_layout)
        favorite_textView = view.findViewById(R.id.favorite_textView)
        favorite_imageView = view.findViewById(R.id.favorite_imageView)

        logo_layout = view.findViewById(R.id.logo_layout)

        stationPoster_imageView = view.findViewById(R.id.stationPoster_imageView)
        semiTransparent_imageView = view.findViewById(R.id.semiTransparent_imageView)
        recyclerView = view.findViewById(R.id.recyclerView)
    }

    /**
     * Subscribes only once per view. Each emission replaces station, takes currentStreamId from
     * the stream that matches the tab, and then rebuilds the page and logo pager. Errors are only
     * logged, so the page keeps its unloaded state.
     */
    private fun loadStation() {
        Profiler.getInstance().start("BaseStationFragmentPage:loadStation")
        if (subscription == null) {
            subscription = getStationObservable(stationId!!)
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(
                            {
                                station = it
                                val liveStream = getCurrentLiveStream()
                                currentStreamId = liveStream?.id
                                renderUi()
                                // A StreamInfo is passed only when a matching live stream exists.
                                // A null argument makes loadLogo hide the page indicator.
                                if (liveStream == null) {
                                    loadLogo(null)
                                } else {
                                    loadLogo(StreamInfo(liveStream))
                                }
                            },
                            {
                                Log.e(TAG, "Failed to load station", it)
                            }
                    )
        }
        Profiler.getInstance().end("BaseStationFragmentPage:loadStation")
    }

    /**
     * Runs at view creation and again on every ChangeTheme event, so each step must be safe to
     * repeat. It dereferences description, socialMedia_layout and announcements_list with !!, so
     * bindViews must have found them.
     */
    override fun applyTheme() {
        // A standalone page reinstalls its toolbar on every theme change and restores the tinted
        // back arrow as the up indicator.
        if (hasTab == false) {
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            val supportActionBar = (activity as AppCompatActivity).supportActionBar
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(backArrow)
        }

        view?.setBackgroundColor(Color.TRANSPARENT)

        // This theme tint can be replaced later by onOffsetChanged when the poster is shown.
        backArrow?.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)

        // With a poster, the expanded title is always white because it sits over the image. The
        // collapsed title is white only in the dark theme and uses the theme text color otherwise.
        if (showPoster) {
            if (UIResources.getInstance().isThemeDark()) {
                toolbar?.setTitleTextColor(Color.WHITE)
                collapsingToolbar?.setCollapsedTitleTextColor(Color.WHITE)
            } else {
                toolbar?.setTitleTextColor(UIResources.getInstance().colorT)
                collapsingToolbar?.setCollapsedTitleTextColor(UIResources.getInstance().colorT)
            }
            collapsingToolbar?.setExpandedTitleColor(Color.WHITE)
        } else {
            toolbar?.setTitleTextColor(UIResources.getInstance().colorT)
            collapsingToolbar?.setExpandedTitleColor(UIResources.getInstance().colorT)
            collapsingToolbar?.setCollapsedTitleTextColor(UIResources.getInstance().colorT)
        }
        stationControls?.setBackgroundColor(Color.TRANSPARENT)

        applyThemeForControls()

        appBar?.setBackgroundColor(Color.TRANSPARENT)
        playLive?.background?.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)

        playIcon?.setColorFilter(Color.WHITE)
        playLoad?.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        playAnimation?.setColor(Color.WHITE)

        // Index 0 of getCompoundDrawables is the left drawable. That icon on the premium label is
        // tinted with the premium color.
        description!!.compoundDrawables[0]?.setColorFilter(ContextCompat.getColor(requireActivity(),
                R.color.premium_color), PorterDuff.Mode.SRC_ATOP)

        collapsingToolbar?.setContentScrimColor(UIResources.getInstance().colorB1)

        // Every child of the social layout is cast to ImageView, so that layout may hold only
        // image views.
        for (i in 0 until socialMedia_layout!!.childCount) {
            (socialMedia_layout!!.getChildAt(i) as ImageView).setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
        }

        donateStripe?.setTextColor(UIResources.getInstance().colorT)
        donatePayPal?.setTextColor(UIResources.getInstance().colorT)
        donateCashApp?.setTextColor(UIResources.getInstance().colorT)
        donateVenmo?.setTextColor(UIResources.getInstance().colorT)

        // Recolors the announcement views that are currently shown. setupAnnouncements clears the
        // container on each render.
        for (i in 0 until announcements_list!!.childCount) {
            applyThemeAnnouncement(announcements_list!!.getChildAt(i))
        }
    }

    /**
     * Recolors one podcast or recording item. Each lookup is null-safe, so an item without one of
     * these ids is still themed partly.
     */
    private fun applyThemePodcastRecording(itemView: View?) {
        itemView?.findViewById<CardView>(R.id.tag_cardView)?.setCardBackgroundColor(UIResources.getInstance().colorB1)
        itemView?.findViewById<View>(R.id.tag_content)?.setBackgroundResource(Utils.getGlideResourceIdByTag(Tag.TypeEnum.GENRE))
        itemView?.findViewById<TextView>(R.id.title)?.setTextColor(UIResources.getInstance().colorT)
        itemView?.findViewById<ImageView>(R.id.arrowDownload)?.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Runs once for each station emission. It needs station and its channels to be non-null,
     * because both are read with !!.
     */
    fun renderUi() {
        Profiler.getInstance().start("BaseStationFragmentPage:renderUi")
        toolbar?.title = station?.name
        collapsingToolbar?.title = station?.name

        if (station != null) {
            // The live container is shown when any stream's type matches the tab. It is hidden
            // when the list is null, empty or has no match, and it keeps its visibility when
            // station is null.
            if (station!!.liveStreams != null && station!!.liveStreams!!.isNotEmpty()) {
                val hasLiveStream = station!!.liveStreams!!.any {
                    it != null && isAudioTab == (!Utils.isVideoType(it.type))
                }

                if (hasLiveStream) {
                    playLiveContainer?.visibility = View.VISIBLE
                } else {
                    playLiveContainer?.visibility = View.GONE
                }

            } else {
                playLiveContainer?.visibility = View.GONE
            }
        }

        // The bold font family is applied only when the resource flag is set. Otherwise the
        // toolbar keeps its default typeface.
        if (resources.getBoolean(R.bool.cfg_zeno_app)) {
            val typeface = ResourcesCompat.getFont(requireContext(), R.font.nexa_family_bold)
            collapsingToolbar?.setCollapsedTitleTypeface(typeface)
            collapsingToolbar?.setExpandedTitleTypeface(typeface)
        }
        Log.d(TAG, "loadLogo " + station?.logoImageUrl)
        loadPosterLogo()
        Log.d(TAG, "channels=" + station?.channels!!.size)
        applyFreeLogic()
        setupFavoriteIcon(station!!.favorite)

        // A new layout manager and adapter are created on each render, so the list always shows
        // the latest emission's channels, filtered for the tab.
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = ChannelsAdapter(filterChannels(station?.channels!!))
        renderControls()
        setupSocialMedia()
        setupAnnouncements()
        setupDonation()
        setupPodcasts()

        Profiler.getInstance().end("BaseStationFragmentPage:renderUi")
    }

    /**
     * The whole row is hidden unless the station reports social media. After that, each icon is
     * shown only when its own URL is non-null.
     */
    private fun setupSocialMedia() {
        val station = this.station
        if (station != null && station.hasSocialMedia()) {
            socialMedia_layout?.visibility = View.VISIBLE
            setupSocialMediaImage(socialMedia_layout?.findViewById<ImageView>(R.id.facebook_imageView), station.facebookUrl)
            setupSocialMediaImage(socialMedia_layout?.findViewById<ImageView>(R.id.twitter_imageView), station.twitterUrl)
            setupSocialMediaImage(socialMedia_layout?.findViewById<ImageView>(R.id.instagram_imageView), station.instagramUrl)
            setupSocialMediaImage(socialMedia_layout?.findViewById<ImageView>(R.id.snapchat_imageView), station.snapchatUrl)
            setupSocialMediaImage(socialMedia_layout?.findViewById<ImageView>(R.id.youtube_imageView), station.youtubeUrl)
            setupSocialMediaImage(socialMedia_layout?.findViewById<ImageView>(R.id.spotify_imageView), station.spotifyUrl)
        } else {
            socialMedia_layout?.visibility = View.GONE
        }
    }
    /**
     * Only a null URL hides the icon. The click listener captures the URL current at this render,
     * and the next render replaces it.
     */
    private fun setupSocialMediaImage(imageView: ImageView?, socialMediaUrl: String?) {
        if (socialMediaUrl == null) {
            imageView?.visibility = View.GONE
        } else {
            imageView?.visibility = View.VISIBLE
            imageView?.setOnClickListener {
                ApplicationsManager.INSTANCE.openLink(socialMediaUrl, activity)
            }
        }
    }

    /**
     * Clearing the container first keeps repeated emissions from stacking duplicate views.
     */
    private fun setupAnnouncements() {
        announcements_list?.removeAllViews()

        Utils.convertDpToPixel(12)

        station?.announcements?.forEach {
        }
    }

    private fun applyThemeAnnouncement(item : View) {
        item.findViewById<TextView>(R.id.announcementTitle_textView)?.setTextColor(UIResources.getInstance().colorT)
    }

    /**
     * Each button is shown only when its link is non-null. While station is null, all four are
     * hidden.
     */
    private fun setupDonation() {
        setupDonationTextView(donateStripe, station?.stripeUrl)
        setupDonationTextView(donatePayPal, station?.paypalUrl)
        setupDonationTextView(donateCashApp, station?.cashappUrl)
        setupDonationTextView(donateVenmo, station?.venmoUrl)
    }

    /**
     * The listener captures the link value from the render that set it.
     */
    private fun setupDonationTextView(textView : TextView?, link : String?) {
        if (link == null) {
            textView?.visibility = View.GONE
        } else {
            textView?.visibility = View.VISIBLE
            textView?.setOnClickListener {
                ApplicationsManager.INSTANCE.openLink(link, activity)
            }
        }
    }

    /**
     * Counts podcast channels and non-podcast channels separately. On a tab a channel counts only
     * if it has the tab's content type, and a standalone page counts every channel.
     */
    private fun setupPodcasts() {
        val podcastsSize = station?.channels?.filter {
            if (it.isPodcast) {
                if (hasTab == true) {
                    if (isAudioTab == true) {
                        it.hasAudioContentType()
                    } else {
                        it.hasVideoContentType()
                    }
                } else {
                    true
                }
            }else false
        }?.size

        val recordingsSize = station?.channels?.filter {
            if (!it.isPodcast) {
                if (hasTab == true) {
                    if (isAudioTab == true) {
                        it.hasAudioContentType()
                    } else {
                        it.hasVideoContentType()
                    }
                } else {
                    true
                }
            } else false
        }?.size
    }

    /**
     * When visible, a tap posts OpenPodcastsList with the station id and the tab's audio flag,
     * which defaults to audio when the flag is null. The same layout is titled podcasts or
     * recordings according to the podcasts flag.
     */
    private fun setupPodcastsRecordingsLayout(recordings_layout : ViewGroup?, visible : Boolean, podcasts : Boolean) {
        if (visible) {
            recordings_layout?.visibility = View.VISIBLE
            recordings_layout?.setOnClickListener {

                stationId?.let {
                    UIEventBus.getInstance().post(OpenPodcastsList(it, isAudioTab
                            ?: true))
                }
            }

            val title = recordings_layout?.findViewById<TextView>(R.id.title)
            title?.text = StringsManager.getInstance().getString(if (podcasts) R.string.an_podcasts else R.string.an_recordings)
        } else {
            recordings_layout?.visibility = View.GONE
        }
    }

    /**
     * The call control appears only on the audio tab, for a station with a phone, on a non-tablet
     * device. Hiding it also removes its click listener.
     */
    private fun renderControls() {
        if (isCtlAvailable() && isAudioTab == true) {
            ctl_layout?.visibility = View.VISIBLE
            // The tap first tracks the press, using !! on the station id, name and phone. It then
            // posts CTLEvent and updates the playing time of the first live stream, whichever tab
            // that stream belongs to.
            ctl_layout?.setOnClickListener {
                StatisticsManager.getInstance().trackCTLPress(station!!.id!!, station!!.name!!, Event.ScreenEnum.STATION,
                        station!!.phone!!)
                UIEventBus.getInstance().post(CTLEvent(station?.id, station?.phone))

                if (!station?.liveStreams.isNullOrEmpty()) {
                    StreamsManager.getInstance().updateStreamPlayingTime(station?.liveStreams?.first()?.id)
                }
            }
        } else {
            ctl_layout?.visibility = View.GONE
            ctl_layout?.setOnClickListener(null)
        }

        // A width of 0 with a percent of 0.38 makes the favorite control fill 38% of its
        // constraint width, with room for its visible label.
        if (Common.getInstance().isZenoRadioApp) {
            favorite_textView?.visibility = View.VISIBLE
            val params = favorite_layout?.layoutParams as ConstraintLayout.LayoutParams
            params.width = 0
            params.matchConstraintPercentWidth = 0.38f
            favorite_layout?.layoutParams = params
        }
    }

    /**
     * Rebuilds the logo pager on every call. The page indicator appears only in the Zeno app with
     * a live stream. Passing true keeps the tabs in sync when the pager adapter changes.
     */
    private fun loadLogo(streamInfo: StreamInfo?) {
        station_logo_viewpager?.adapter = PlayerLogoPagerAdapter(requireContext(),
                station?.logoImageUrl, station?.shareLink, useSmallLogo = true)

        if (Common.getInstance().isZenoRadioApp && streamInfo != null && streamInfo.live) {
            tabsIndicator?.visibility = View.VISIBLE

            tabsIndicator?.setupWithViewPager(station_logo_viewpager, true)
        } else {
            tabsIndicator?.visibility = View.GONE
        }
    }

    /**
     * Does nothing unless showPoster is set. The poster is cross-faded in with a center crop, and
     * the semi-transparent overlay is shown together with it.
     */
    private fun loadPosterLogo() {
        if (showPoster) {
            val factory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
            GlideApp.with(stationPoster_imageView!!)
                    .load(station?.posterImageUrl)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                    .into(stationPoster_imageView!!)

            semiTransparent_imageView?.visibility = View.VISIBLE
        }
    }

    /**
     * Always returns a new list and never changes its input. A standalone page gets every channel.
     * On a tab, a channel is kept when it has the tab's content type, so a channel with both audio
     * and video content appears on both tabs.
     */
    private fun filterChannels(channels : RealmList<Channel>) : RealmList<Channel>{
        val list = realmListOf<Channel>()
        if (hasTab == true) {
            channels.forEach {
                if (isAudioTab == true) {
                    if (it.hasAudioContentType()) {
                        list.add(it)
                    }
                } else {
                    if (it.hasVideoContentType()) {
                        list.add(it)
                    }
                }
            }
        } else {
            list.addAll(channels)
        }

        return list
    }

    /**
     * The percentage is how far the bar has collapsed. For example, with a scroll range of 400 and
     * an offset of -300 it is 0.75. The header then has an alpha of 0.25, its buttons cannot be
     * clicked, and with a poster the icons stay white because 0.75 is not above 0.8.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val maxScroll = appBarLayout?.totalScrollRange ?: 0
        val percentage = abs(verticalOffset).toFloat() / maxScroll

        logo_layout?.alpha = 1 - percentage
        stationControls?.alpha = 1 - percentage
        description?.alpha = 1 - percentage

        // Above half collapsed, play and favorite stop taking taps while they fade out.
        if (percentage > 0.50){
            playLive?.isClickable = false
            favorite_layout?.isClickable = false
        } else {
            playLive?.isClickable = true
            favorite_layout?.isClickable = true
        }

        // Above 0.8 collapsed, the bar shows the scrim, so the back arrow and share icon switch to
        // the theme text color. Below that they are white over the poster. If the menu has no
        // share item, only the arrow is recolored.
        if (showPoster) {
            val menuItem = getMenu()?.findItem(R.id.action_share)
            if (percentage > 0.8) {
                backArrow?.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
                menuItem?.icon?.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
            } else {
                backArrow?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                menuItem?.icon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /**
     * Each subscription is disposed and set to null so the null guards in onViewCreated and
     * loadStation resubscribe for the next view. The station goes too: it belongs to the Realm
     * that ContentFragment closes here, and the next view loads it again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.dispose()
        subscription = null
        station = null

        uiSubscription?.dispose()
        uiSubscription = null

        playerSubscription?.dispose()
        playerSubscription = null
    }

    /**
     * A favorite gets the accent color with the "added" text. Any other station gets white with
     * the "add" text.
     */
    private fun setupFavoriteIcon(isFavorite : Boolean) {
        if (isFavorite) {
            favorite_imageView?.setColorFilter(UIResources.getInstance().colorA)
            favorite_textView?.setTextColor(UIResources.getInstance().colorA)
            favorite_textView?.text = StringsManager.getInstance().getString(R.string.an_added)
        } else {
            favorite_textView?.text = StringsManager.getInstance().getString(R.string.an_add)
            favorite_imageView?.setColorFilter(Color.WHITE)
            favorite_textView?.setTextColor(Color.WHITE)
        }
    }

    /**
     * Both control backgrounds get the same fixed color whatever the theme. The favorite icon then
     * matches the station, or shows not-favorite when the station is not loaded.
     */
    private fun applyThemeForControls() {
        favorite_layout?.background?.setColorFilter(Color.parseColor("#77424242"), PorterDuff.Mode.SRC_IN)
        ctl_layout?.background?.setColorFilter(Color.parseColor("#77424242"), PorterDuff.Mode.SRC_IN)
        setupFavoriteIcon(station?.favorite == true)
    }

    /**
     * Requires a non-empty phone number and a device that is not a tablet.
     */
    private fun isCtlAvailable() : Boolean {
        return !TextUtils.isEmpty(station?.phone) && !resources.getBoolean(R.bool.isTablet)
    }

    /**
     * The premium label is shown only to an unsubscribed user of the premium package viewing a
     * premium station. Subscribers and other packages never see it. An unsubscribed user on a
     * non-premium station leaves its visibility as it was.
     */
    private fun applyFreeLogic() {
        if (!ProfileManager.getInstance().isSubscribed() && ApplicationsManager.INSTANCE.isPremiumPackage()) {
            if (station != null && station!!.isPremiumStation()) {
                description?.visibility = View.VISIBLE
                description?.text = StringsManager.getInstance().getString(R.string.an_premium)
            }
        } else {
            description?.visibility = View.GONE
        }
    }

    /**
     * Requires a loaded station, because it reads it with !!. The share is tracked before
     * ShareEvent is posted.
     */
    override fun onShareClicked() {
        val station = this.station!!
        StatisticsManager.getInstance().trackShareStation(station)
        UIEventBus.getInstance().post(ShareEvent(station))
    }

    /**
     * Only a standalone page shows the options menu. A missing flag counts as false, so that page
     * shows the menu.
     */
    override fun displayOptionsMenu() : Boolean {
        return !arguments?.getBoolean(KEY_HAS_TAB, false)!!
    }
}
