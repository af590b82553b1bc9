/*
 * Shows the detail screen for one channel, found by the "id" argument: toolbar title, category
 * subtitle, logo, premium card and a favorite toggle. onViewCreated sets up the toolbar and a
 * theme subscription, applies the theme, then calls loadChannel. loadChannel observes the locally
 * stored channel and asks ChannelsManager for a server refresh, re-checking the observation when
 * the refresh finishes. Every read goes through currentChannel, which drops the stored reference
 * once the Realm object is no longer valid, so the render methods treat an invalid channel the
 * same as a missing one. The subscriptions, the channel reference and the binding are released in
 * onDestroyView, and collapsing the app bar fades the header views.
 */
package com.garmefen.play.ui.channel

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.appbar.AppBarLayout
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.Profiler
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.ShareEvent
import com.garmefen.play.data.bus.SubscribeDialogEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.databinding.ChannelBinding
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.isDownloadable
import com.garmefen.play.ui.onFragmentChanged
import com.garmefen.play.ui.resize
import com.garmefen.play.ui.toBulletString
import com.garmefen.play.ui.main.ShareableContentFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.realm.kotlin.ext.isValid
import kotlin.math.abs

/**
 * Listens to its own app bar's offset to fade header views, and takes its share action from
 * ShareableContentFragment through onShareClicked.
 */
class ChannelFragment : ShareableContentFragment(), AppBarLayout.OnOffsetChangedListener {
    // Binding object
    private var _binding: ChannelBinding? = null

    // This property is only valid between onCreateView and onDestroyView.
    private val binding get() = _binding!!

    // Channel and subscription - use property to ensure safe access
    var channel: Channel? = null

    // Safe getter for channel that checks validity
    private val currentChannel: Channel?
        get() {
            val ch = channel ?: return null
            // isValid turns false once the Realm object is deleted or its realm is closed;
            // clearing channel then makes every later read return null at once without checking
            // again.
            return if (ch.isValid()) {
                ch
            } else {
                channel = null
                null
            }
        }
    /**
     * Holds the channel observation; it is replaced in initChannelDisposable and disposed in
     * onDestroyView.
     */
    var channelDisposable: Disposable? = null
    var uiSubscription: Disposable? = null

    // Track if we're currently loading from server
    var isLoadingFromServer: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        _binding = ChannelBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).setSupportActionBar(binding.toolbar)
        binding.toolbar.setTitle("") // Start with empty title
        val actionBar = (activity as AppCompatActivity).supportActionBar
        // The back arrow is tinted with colorT2 here, and applyTheme repeats the tint so the icon
        // follows later theme changes.
        val upArrow = resources.getDrawable(R.drawable.zn_arrow_left)
        upArrow.setColorFilter(UIResources.getInstance().colorT2, PorterDuff.Mode.SRC_ATOP)
        actionBar?.setHomeAsUpIndicator(upArrow)
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // Setup theme subscription BEFORE initial theme application
        uiSubscription = UIEventBus.getInstance().observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ uiEvent ->
                when (uiEvent) {
                    is ChangeTheme -> {
                        applyTheme()
                    }

                    else -> {}
                }
            }, { throwable ->
                Log.e(TAG, "Could not handle events on bus event", throwable)
            })

        // Setup theme subscription
        uiSubscription?.dispose()
        // Only ChangeTheme events reach this subscriber; each one reapplies colors on the main
        // thread because it touches views.
        uiSubscription = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                applyTheme()
            }

        // Applied once right away because the subscription only reacts to later events; the
        // channel is usually still null here, so the favorite icon and logo steps inside
        // applyTheme do nothing.
        applyTheme()

        // Setup other UI components
        binding.appBar.addOnOffsetChangedListener(this)
        loadChannel()
        binding.premiumCardView.setOnClickListener {
            UIEventBus.getInstance().post(SubscribeDialogEvent())
        }
        // Pushes the app bar down by the status bar height so it is not drawn under it.
        updateStatusBarMargin()
        setupFavoriteSection()
        Log.d(TAG, "/onViewCreated")
    }
    private fun setupFavoriteSection() {
        binding.favoriteSection.setOnClickListener {
            val ch = currentChannel ?: return@setOnClickListener
            // The new state is the inverse of the stored flag; ch.favorite itself keeps its old
            // value until setFavoriteStatus persists the change below.
            val isNowFavorite = !ch.favorite

            // Update UI
            setupFavoriteIcon(isNowFavorite, true)

            // Track change
            StatisticsManager.getInstance().trackChannelFavoriteAction(ch)

            // Handle downloads
            if (!ch.favorite && !ch.streams.isEmpty()) {
                // Because ch.favorite still holds the old value, !ch.favorite means the channel is
                // becoming a favorite; only then is the first stream downloaded, and only if
                // isDownloadable allows it. Removing a favorite starts no download.
                val stream = ch.streams.first()
                if (stream != null && ch.streams.first().isDownloadable()) {
                    DownloadManager.getInstance().startDownload(stream)
                }
            }

            // Persist change
            ch.id?.let { channelId ->
                ChannelsManager.getInstance().setFavoriteStatus(channelId, isNowFavorite)
            }
        }
    }

    /**
     * Runs at view creation and on each ChangeTheme event, reading every color from UIResources at
     * call time, so a theme switch recolors the toolbar, app bar, background, subtitle and
     * favorite section.
     */
    override fun applyTheme() {
        super.applyTheme()

        // Update toolbar
        val actionBar = (activity as AppCompatActivity).supportActionBar
        val upArrow = resources.getDrawable(R.drawable.zn_arrow_left)
        upArrow.setColorFilter(UIResources.getInstance().colorT2, PorterDuff.Mode.SRC_ATOP)
        actionBar?.setHomeAsUpIndicator(upArrow)
        binding.appBar.setBackgroundColor(UIResources.getInstance().colorB1)
        binding.toolbar.setTitleTextColor(UIResources.getInstance().colorT)
        binding.collapsingToolbar.setBackgroundColor(UIResources.getInstance().colorB1)
        binding.collapsingToolbar.setExpandedTitleColor(UIResources.getInstance().colorT)
        binding.collapsingToolbar.setCollapsedTitleTextColor(UIResources.getInstance().colorT)
        this.view?.setBackgroundColor(UIResources.getInstance().colorB1)

        // Update channel details
        binding.channelSubtitle.setTextColor(UIResources.getInstance().colorT2)
        // The favorite section applies its own theme colors; its checked state is set again just
        // after.
        binding.favoriteSection?.applyTheme()
        // Update favorite icon if channel exists
        currentChannel?.let { ch ->
            setupFavoriteIcon(ch.favorite, false)
        }
        // Update logo and gradient if channel exists
        loadLogoAndGradient()
    }

    private fun updateStatusBarMargin() {
        val appBarLayout = binding.appBar
        val params = appBarLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = Utils.getStatusBarHeight(activity)
        appBarLayout.layoutParams = params
        // Reassigning layoutParams is what makes the new top margin take effect.
        appBarLayout.invalidate()
    }

    /**
     * Only the checked state is applied.
     */
    private fun setupFavoriteIcon(isFavorite: Boolean, animate: Boolean) {
        binding.favoriteSection.setIsChecked(isFavorite)
    }

    /**
     * Subscriptions are disposed before the binding is cleared, so no callback runs against a null
     * binding; super is called last.
     */
    override fun onDestroyView() {
        // Dispose all subscriptions
        channelDisposable?.dispose()
        channelDisposable = null
        uiSubscription?.dispose()
        uiSubscription = null
        // Clear channel reference to prevent accessing invalid Realm objects
        channel = null
        // Clear binding
        _binding = null
        super.onDestroyView()
    }

    @SuppressLint("CheckResult")
    private fun loadChannel() {
        Profiler.getInstance().start("ChannelFragment:loadChannel")

        // Show loading state
        updateLoadingVisibility()
        Log.d(TAG, "channelId=" + arguments?.getString("id"))
        arguments?.let { arguments ->
            arguments.getString("id")?.let { id ->
                binding.channelDetailsView.init(requireActivity(), id, null)
                // The local observation starts first, so stored data can render before the server
                // responds.
                initChannelDisposable(id)
                // Fetch fresh data from server
                isLoadingFromServer = true
                // The logo stays hidden until a valid channel is present.
                updateLoadingVisibility()

                // realm must be non-null here, because the !! throws otherwise.
                ChannelsManager.getInstance().refreshChannelOnUIThread(id, realm!!) {
                    // The refresh callback is moved onto the UI thread before touching views. It
                    // is skipped if the fragment is no longer attached or its view is gone.
                    activity?.runOnUiThread {
                        // The refresh can finish after onDestroyView; a null binding means the
                        // view is gone, so nothing is updated.
                        if (_binding == null) return@runOnUiThread
                        isLoadingFromServer = false
                        updateLoadingVisibility()
                        // Re-initialize disposable to ensure we're observing the latest data
                        initChannelDisposable(id)
                    }
                }


            }
        }

        Profiler.getInstance().end("ChannelFragment:loadChannel")
    }

    /**
     * Called from loadChannel and again after the server refresh; the guard stops a second
     * subscription while a working one exists.
     */
    private fun initChannelDisposable(id: String) {
        // Only initialize if disposable doesn't exist OR if channel is null
        if (channelDisposable == null || channel == null) {
            channelDisposable?.dispose()
            // If getChannelObservable returns null, channelDisposable stays null, so the next call
            // tries again.
            channelDisposable = getChannelObservable(id)?.subscribe({ ch ->
                // Store channel reference
                channel = ch

                // The UI is rendered before the download cleanup, so the screen does not wait on
                // file work.
                renderUI()
                // Use safe getter to check downloads disabled
                val safeChannel = currentChannel
                if (safeChannel != null) {
                    val station = safeChannel.station
                    // When the station has downloadsDisabled, each stream is checked: a finished
                    // download has its file deleted, an ongoing one is stopped and then its file
                    // deleted, and a stream in neither state is left alone.
                    if (station != null && station.downloadsDisabled) {
                        for (stream in safeChannel.streams) {
                            if (DownloadManager.getInstance().isStreamDownloaded(stream)) {
                                DownloadManager.getInstance().deleteStreamFile(stream)
                            } else if (DownloadManager.getInstance().isStreamDownloading(stream)) {
                                DownloadManager.getInstance().stopDownload(stream)
                                DownloadManager.getInstance().deleteStreamFile(stream)
                            }
                        }
                    }
                }
            }, { error ->
                Log.e(TAG, "loadChannel", error)
            })
        }
    }

    private fun renderUI() {
        val ch = currentChannel
        // Without a valid channel the favorite toggle is hidden and the logo is made invisible.
        if (ch == null) {
            binding.favoriteSection.setVisibility(View.GONE)
            updateLoadingVisibility()
            return
        }

        val size = ch.streams.size

        Log.d(TAG, "renderUI streams=$size)")

        // Load logo and gradient
        loadLogoAndGradient()
        // Setup channel details
        binding.channelSubtitle.text = ch.categories.toBulletString()
        binding.toolbar.title = ch.name
        // When the cfg_zeno_app boolean resource is true, the collapsed and expanded titles both
        // use the bold nexa font; otherwise they keep their default typeface.
        if (resources.getBoolean(R.bool.cfg_zeno_app)) {
            val baseFont =
                ResourcesCompat.getFont(requireContext(), R.font.nexa_family_bold)
            binding.collapsingToolbar.setCollapsedTitleTypeface(baseFont)
            binding.collapsingToolbar.setExpandedTitleTypeface(baseFont)
        }
        binding.channelDetailsView.applyTheme()
        // Premium and favorite views are updated last, after the title and subtitle are set.
        updatePremiumAndFavoriteVisibility()
        // Update loading visibility
        updateLoadingVisibility()
    }

    /**
     * Hides the channel logo until a valid channel is available.
     */
    private fun updateLoadingVisibility() {
        // INVISIBLE rather than GONE keeps the logo's space, so the header layout does not jump
        // when the channel arrives.
        if (currentChannel == null) {
            binding.channelLogo?.setVisibility(View.INVISIBLE)
        } else {
            binding.channelLogo?.setVisibility(View.VISIBLE)
        }
    }

    private fun updatePremiumAndFavoriteVisibility() {
        val ch = currentChannel
        // With no valid channel, the premium card, its description and the favorite toggle are all
        // hidden.
        if (ch == null) {
            binding.premiumCardView.setVisibility(View.GONE)
            binding.premiumDescriptionTextView.setVisibility(View.GONE)
            binding.favoriteSection.setVisibility(View.GONE)
            return
        }

        // Premium content label - show "Subscribe" label and description if the premium label applies
        if (ProfileManager.getInstance().showPremiumLabel(ch.premiumContent)) {
            binding.premiumTextView.text = StringsManager.getInstance()
                .getString(R.string.an_subscribe)
            binding.premiumCardView.setVisibility(View.VISIBLE)

            // Show premium description
            binding.premiumDescriptionTextView.setVisibility(View.VISIBLE)
            binding.premiumDescriptionTextView.text = StringsManager.getInstance()
                .getString(R.string.an_channel_subscribe_description)
        } else {
            binding.premiumCardView.setVisibility(View.GONE)
            binding.premiumDescriptionTextView.setVisibility(View.GONE)
        }

        // Show and update favorite section
        binding.favoriteSection.setVisibility(View.VISIBLE)
        setupFavoriteIcon(ch.favorite, false)
    }
    private fun loadLogoAndGradient() {
        val ch = currentChannel ?: return

        // Load logo
        if (ch.logo != null) {
            // The logo URL goes through resize(0.3f) before Glide loads it; with no logo nothing
            // is loaded and the view keeps its current image.
            GlideManager.getGlide(
                binding.channelLogo.context,
                ch.logo!!.resize(0.3f),
            ).into(binding.channelLogo)
        }
    }


    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val totalScrollRange = appBarLayout!!.totalScrollRange
        // verticalOffset is 0 when fully expanded and negative while collapsing. Example: offset
        // -150 with range 300 gives percentage 0.5 and alpha 1 - 0.25 = 0.75; at -300 alpha
        // reaches 0.
        val percentage = abs(verticalOffset).toFloat() / totalScrollRange.toFloat()
        // Squaring the percentage makes the fade slow at first and faster near full collapse.
        val alpha = 1.0f - (percentage * percentage)
        binding.channelSubtitle.alpha = alpha
        binding.channelLogo.alpha = alpha
        binding.premiumDescriptionTextView.alpha = alpha
        binding.stationControls.alpha = alpha
    }

    override fun onShareClicked() {
        // Sharing does nothing without a valid channel; otherwise the share is tracked and a
        // ShareEvent carrying the channel is posted.
        currentChannel?.let { ch ->
            StatisticsManager.getInstance().trackShareChannel(ch)
            UIEventBus.getInstance().post(ShareEvent(ch))
        }
    }


    override fun onDestroy() {
        super.onDestroy()

        // If the fragment is still attached to an activity, onFragmentChanged is called with it
        // after super.onDestroy.
        activity?.let {
            onFragmentChanged(it)
        }
    }

    companion object {
        /**
         * The id is stored under the "id" key, which loadChannel reads from the arguments.
         */
        fun newInstance(id: String): ChannelFragment {
            val fragment = ChannelFragment()
            val args = Bundle().apply {
                putString("id", id)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
