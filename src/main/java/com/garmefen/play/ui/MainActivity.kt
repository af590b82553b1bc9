/*
 * Hosts the main screen: five tab containers in mainContent, a sliding player panel above a bottom
 * navigation bar, and the routing of deep links, notifications, consent and onboarding. Startup
 * waits for Initializer. onInitialized then subscribes to ChatBus and UIEventBus, builds the tabs,
 * navigation and panel, adds PlayerFragment, opens a Realm and runs continueOnboarding, whose last
 * branch leads through consent to deep-link handling. Most navigation arrives as bus events and
 * ends in openFragment, which pushes onto the visible tab, or in displayFragment, which swaps
 * tabs. Rx work is pooled in subscriptions and disposed with the Realm in onDestroy.
 */
package com.garmefen.play.ui

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import android.app.AlertDialog
import android.content.Context

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

import com.google.android.gms.cast.CastMediaControlIntent
import com.google.firebase.auth.FirebaseAuth
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.ads.GoogleMobileAdsConsentManager
import com.garmefen.play.ads.RequestMicrophoneDialogFragment
import com.garmefen.play.ads.UserConsentDialog
import com.garmefen.play.billing.PlayBillingManager
import com.garmefen.play.data.Initializer
import com.garmefen.play.data.RetrofitUtils
import com.garmefen.play.data.application.AppStateManager
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.AddNewStationViewEvent
import com.garmefen.play.data.bus.CTLEvent
import com.garmefen.play.data.bus.ChangeTabAndOpenOpenSearch
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.ChatBus
import com.garmefen.play.data.bus.ClosePlayerEvent
import com.garmefen.play.data.bus.DeepLinkUpdate
import com.garmefen.play.data.bus.DeleteAllStreams
import com.garmefen.play.data.bus.DeleteDownloadEvent
import com.garmefen.play.data.bus.DismissConnectivityError
import com.garmefen.play.data.bus.DismissKeyboardEvent
import com.garmefen.play.data.bus.DisplayAboutToExpireDialogEvent
import com.garmefen.play.data.bus.DisplaySubscriptionDialogEvent
import com.garmefen.play.data.bus.HideMiniPlayerEvent
import com.garmefen.play.data.bus.HideSubscriptionDialogEvent
import com.garmefen.play.data.bus.NotificationReceiver
import com.garmefen.play.data.bus.OpenAllDownloadedAndPendingStreamsEvent
import com.garmefen.play.data.bus.OpenAllDownloadedStreamsEvent
import com.garmefen.play.data.bus.OpenBrowseFreeStationsViewEvent
import com.garmefen.play.data.bus.OpenBrowseRootViewEvent
import com.garmefen.play.data.bus.OpenBrowseSearchDetailedFragment
import com.garmefen.play.data.bus.OpenBrowseStationsViewEvent
import com.garmefen.play.data.bus.OpenBrowseTagsViewEvent
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.OpenChannelStreamsEvent
import com.garmefen.play.data.bus.OpenDiscoverViewEvent
import com.garmefen.play.data.bus.OpenFavoriteStationsEvent
import com.garmefen.play.data.bus.OpenLibraryViewEvent
import com.garmefen.play.data.bus.OpenPodcastsEvent
import com.garmefen.play.data.bus.OpenPodcastsHistoryEvent
import com.garmefen.play.data.bus.OpenPodcastsList
import com.garmefen.play.data.bus.OpenProfileFragment
import com.garmefen.play.data.bus.OpenSearchViewEvent
import com.garmefen.play.data.bus.OpenStationAddedDialogEvent
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.OpenStreamEvent
import com.garmefen.play.data.bus.OpenTopStationsEvent
import com.garmefen.play.data.bus.PremiumSubscription
import com.garmefen.play.data.bus.ReportContentEvent
import com.garmefen.play.data.bus.RestartActivity
import com.garmefen.play.data.bus.ShareEvent
import com.garmefen.play.data.bus.ShowConnectivityError
import com.garmefen.play.data.bus.ShowEulaDialog
import com.garmefen.play.data.bus.ShowPelrorioPermissionDialog
import com.garmefen.play.data.bus.ShowPlayerEvent
import com.garmefen.play.data.bus.ShowRewardedDialog
import com.garmefen.play.data.bus.StartAuth
import com.garmefen.play.data.bus.StartDownloadEvent
import com.garmefen.play.data.bus.StopDownloadEvent
import com.garmefen.play.data.bus.SubscribeDialogEvent
import com.garmefen.play.data.bus.TogglePlayerEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.carousels.CarouselsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.station.ShareManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.databinding.ActivityMainBinding
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.statistics.v2.V2Analytics
import com.garmefen.play.statistics.v2.V2AnalyticsIntegration
import com.garmefen.play.statistics.v2.V2AnalyticsSession
import com.garmefen.play.statistics.v2.V2NotificationType
import com.garmefen.play.statistics.v2.V2PermissionResponse
import com.garmefen.play.statistics.v2.V2PermissionType
import com.garmefen.play.statistics.v2.V2ScreenName
import com.garmefen.play.ui.auth.FirebaseAuthSmsStartDialog
import com.garmefen.play.ui.auth.keycloak.AuthActivity
import com.garmefen.play.ui.browse.BrowseRootFragment
import com.garmefen.play.ui.browse.BrowseSearchDetailedFragment
import com.garmefen.play.ui.browse.BrowseSearchFragment
import com.garmefen.play.ui.channel.ChannelFragment
import com.garmefen.play.ui.countryselector.CountrySelectorActivity
import com.garmefen.play.ui.countryselector.FavoritesSelectorActivity
import com.garmefen.play.ui.countryselector.LanguageSelectorActivity
import com.garmefen.play.ui.main.HostFragment
import com.garmefen.play.ui.main.MainTabFragment
import com.garmefen.play.ui.main.channels.NewHistoryPodcastsListFragment
import com.garmefen.play.ui.main.channels.NewPodcastsListFragment
import com.garmefen.play.ui.main.downloads.DownloadsTabFragment
import com.garmefen.play.ui.main.downloads.NewDownloadsListFragment
import com.garmefen.play.ui.main.explore.ExploreFragment
import com.garmefen.play.ui.main.explore.NewExploreFragment
import com.garmefen.play.ui.main.goplus.PlusFragment
import com.garmefen.play.ui.main.home.HomeFragment
import com.garmefen.play.ui.main.library.LibraryFragment
import com.garmefen.play.ui.main.profile.ChannelStreamsListFragment
import com.garmefen.play.ui.main.profile.PendingAndDownloadedStreamsListFragment
import com.garmefen.play.ui.main.profile.SettingsFragment
import com.garmefen.play.ui.main.profile.addstation.AddStationDialog
import com.garmefen.play.ui.main.profile.addstation.StationAddedDialog
import com.garmefen.play.ui.main.videos.VideosFragment
import com.garmefen.play.ui.onboarding.OnBoardingActivity
import com.garmefen.play.ui.player.PlayerFragment
import com.garmefen.play.ui.player.ReportContentDialog
import com.garmefen.play.ui.player.busevents.FullScreenRequestBus
import com.garmefen.play.ui.player.busevents.FullScreenStatusBus
import com.garmefen.play.ui.player.busevents.LeanBackStatusBus
import com.garmefen.play.ui.rating.AppRater
import com.garmefen.play.ui.rewarded.RewardedAdsDialogFragment
import com.garmefen.play.ui.station.FavoriteStationsListFragment
import com.garmefen.play.ui.station.StationFragment
import com.garmefen.play.ui.station.TopStationsListFragment
import com.garmefen.play.ui.station.chat.EulaDialog
import com.garmefen.play.ui.station.podcasts.PodcastsListFragment
import com.garmefen.play.ui.subscribe.FreePlanAboutToExpireDialogFragment
import com.garmefen.play.ui.subscribe.FreePlanExpiredDialogFragment
import com.garmefen.play.ui.subscribe.SubscribeDialogFragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.kotlin.Realm
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asObservable

import java.util.Locale

import kotlin.jvm.internal.Ref

import unnamed.NetworkDownloadDialog

/**
 * Log tag used by every log call in this class; it is top-level and internal, so it is visible
 * across the module.
 */
internal val TAG = "MainActivity"

/**
 * OnSystemUiVisibilityChangeListener detects the navigation bar reappearing during full screen,
 * and OnSharedPreferenceChangeListener forwards the TCF consent string when it changes.
 */
class MainActivity : AppCompatActivity(),
    View.OnSystemUiVisibilityChangeListener,
    SharedPreferences.OnSharedPreferenceChangeListener {
    
    companion object {
        const val START_WITH_EXPLORER = "start_with_explorer"
        /**
         * Static handle to the live instance. onCreate sets it, and onDestroy clears it only while
         * it still points to the dying instance, so a replacement started by RestartActivity stays
         * registered when the old one is destroyed.
         */
        var activity: MainActivity? = null
    }

    private var _binding: ActivityMainBinding? = null

    /**
     * Asserts non-null, so any access before onCreate inflates the binding throws.
     */
    private val binding get() = _binding!!

    /**
     * True while the player is in full screen; it is set from FullScreenRequestBus and read by
     * onBackPressed and onSystemUiVisibilityChange.
     */
    private var fullScreen = false

    /**
     * Created in onResume and disposed in onPause, so full-screen requests are handled only while
     * the activity is resumed; it is kept outside the subscriptions pool.
     */
    private var fullScreenSubscription: Disposable? = null

    private var leanBackSubscription: Disposable? = null

    /**
     * Previous system UI flags, kept so that a change of SYSTEM_UI_FLAG_HIDE_NAVIGATION from set
     * to cleared can be detected.
     */
    private var mLastSystemUIVisibility: Int = 0

    /**
     * Tab containers created in setupFragments. currentTab is whichever one displayFragment last
     * showed, and openFragment pushes onto it.
     */
    private var discoverTab: MainTabFragment? = null
    private var libraryTab: MainTabFragment? = null
    private var videoTab: MainTabFragment? = null
    private var homeTab: MainTabFragment? = null
    private var downloadsTab: MainTabFragment? = null
    private var currentTab: MainTabFragment? = null

    /**
     * Makes openTarget act once per activity instance.
     */
    private var targetOpened = false

    private var player: PlayerFragment? = null

    /**
     * Last view name passed to trackView. The panel listener compares it with PLAYER, so expanding
     * or collapsing the player logs a view only on a real change.
     */
    private var lastViewName: Event.NameEnum? = null

    private var lastItemId: String? = null

    /**
     * Pool of activity-scoped Rx subscriptions. It is nulled in onDestroy, so any later add
     * through the safe calls is skipped.
     */
    private var subscriptions: CompositeDisposable? = CompositeDisposable()

    private var mMediaRouter: MediaRouter? = null

    private var mMediaRouteSelector: MediaRouteSelector? = null

    private var plusFragment: HostFragment? = null

    /**
     * Subscription for a stream notification target. Each stream target replaces it, and it is
     * cleared when that observable completes or in onDestroy.
     */
    var subscription: Disposable? = null

    /**
     * Set only in the final branch of continueOnboarding; DeepLinkUpdate events are ignored until
     * then.
     */
    private var onBoardingPassed = false

    /**
     * Opened in onInitialized and closed in onDestroy. While it is null, the stream and station
     * lookups build no observable and the target is skipped without a message.
     */
    var realm: Realm? = null

    /**
     * Deep-link URI captured by onCreate or onNewIntent, handed to analytics on the next onResume
     * and then cleared.
     */
    private var pendingDeepLinkSource: String? = null

    /**
     * Set from outside the class. If it is true when continueOnboarding reaches that branch, it is
     * reset and a RestartActivity event recreates the activity.
     */
    var restartAppOnOnboardingFinish = false

    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread.
     * Message 2 shows the player panel, so the stream subscription queues the panel change instead
     * of running it inline.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                2 -> {
                    showMiniPlayer()
                }
            }
        }
    }

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started. The callback logs the answer under the first_play context
     * and shows a toast when notifications are denied.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { isGranted: Boolean ->
            // Enviar evento de respuesta de permiso
            V2Analytics.logPermissionResponse(
                V2PermissionType.NOTIFICATION,
                if (isGranted) V2PermissionResponse.GRANTED else V2PermissionResponse.DENIED,
                "first_play",
            )

            if (!isGranted) {
                // Inform user that that your app will not show notifications.
                Toast.makeText(
                    this,
                    getString(R.string.app_name) + " can't post notifications without Notification permission",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }

    /**
     * Inflates the layout, applies the bar theme and prepares Cast discovery at once. Tabs,
     * navigation and events wait for onInitialized, which runs now if Initializer is already done,
     * or later when its subject emits true. A false result only logs, and nothing more is set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(TAG, "onCreate")

        // Published first, so code that reaches MainActivity.activity during startup sees this
        // instance.
        activity = this

        // The binding must exist before applyTheme and hideMiniPlayer, which both touch its views.
        _binding = ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        applyTheme()

        // Kept for onResume, which reports the deep-link source to analytics on the first
        // foreground.
        intent?.data?.let { pendingDeepLinkSource = it.toString() }

        AppRater.init(this)

        val initializer = Initializer.instance(applicationContext)
        initializer.setCurrentActivity(this)

        if (initializer.initialized) {
            onInitialized()
        } else {
            // The subscription is pooled, so it is dropped in onDestroy if initialization has not
            // finished by then.
            val disposable =
                initializer.initializeSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { result ->

                            Log.d(TAG, "initialize result $result")

                            if (result) {
                                onInitialized()
                            } else {
                                Log.d(TAG, "initialization failed")
                            }
                        },
                        { it.printStackTrace() },
                    )
            disposable?.let { subscriptions?.add(it) }
        }

        // Configure Cast device discovery
        mMediaRouter = MediaRouter.getInstance(applicationContext)
        // Selector for Cast-capable routes, built from the configured receiver id.
        mMediaRouteSelector =
            MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(resources.getString(R.string.google_cast_id)))
                .build()

        // Starts with the panel hidden and bottom padding reserved for the tab bar until a stream
        // event shows it.
        hideMiniPlayer()


        val disposable =
            PlayerManager.getInstance().subscribeToStreamEvents().observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // && binds tighter than ||. The test is true for any event while the panel is
                    // hidden, or for an event with state NONE and a stream. Example: panel
                    // COLLAPSED, state NONE and a stream shows the player; panel COLLAPSED with a
                    // null stream does not.
                    if (binding.slidingLayout.panelState == SlidingUpPanelLayout.PanelState.HIDDEN ||
                        it.state == StreamEvent.State.NONE &&
                        it.stream != null
                    ) {
                        Log.d(TAG, "show player")
                        // Goes through the handler, which queues the panel change behind the
                        // current main-thread work.
                        handler.sendEmptyMessage(2)
                    }
                })
        disposable?.let { subscriptions?.add(it) }

        checkForUpdates()

        // Needed for onSystemUiVisibilityChange to fire and drive the lean-back timer.
        window?.decorView?.setOnSystemUiVisibilityChangeListener(this)
    }

    /**
     * Wrapped in a catch, so a failure while subscribing or registering the network callback is
     * only printed and the resume continues.
     */
    override fun onResume() {
        try {
            super.onResume()

            AppStateManager.getInstance().setAppVisible(true)

            // Consumes the pending deep link: the source is sent once and cleared, so a later
            // resume without a new link reports none.
            V2AnalyticsIntegration.onAppForeground(deepLinkSource = pendingDeepLinkSource)
            pendingDeepLinkSource = null

            fullScreenSubscription = FullScreenRequestBus.getInstance().observe().subscribe { isFullScreen: Boolean ->
                Log.d(TAG, "onFullScreenRequest $isFullScreen $requestedOrientation")

                // The orientation checks that follow only log; the request is applied in every
                // case.
                fullScreen = isFullScreen

                if (isFullScreen && requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    Log.d(TAG, "ignore already landscape")
                } else if (!fullScreen && requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    Log.d(TAG, "ignore already portrait")
                }

                if (isFullScreen) {
                    enableFullScreen()
                } else {
                    Log.d(TAG, "exit full screen")

                    fullScreen = false

                    binding.slidingLayout.isTouchEnabled = true

                    val decorView = window.decorView
                    // Restore the system bars.
                    decorView.systemUiVisibility = 0

                    // Locks portrait on exit, while enableFullScreen locks sensor landscape, so
                    // the two paths alternate the orientation.
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                    // Cancels a pending lean-back re-entry, so the timer cannot reopen full screen
                    // after the user has left it.
                    mLeanBackHandler.removeCallbacks(mEnterLeanback)
                }
                // Echoes the resulting state, so listeners learn the request was applied.
                FullScreenStatusBus.getInstance().post(fullScreen)
            }

            registerConnectivityChange()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * Watches cellular and Wi-Fi networks. It is called on each resume and paired with
     * unRegisterConnectivityChange in onPause, which keeps the callback registered at most once.
     */
    private fun registerConnectivityChange() {
        val connectivityBuilder =
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)

        val connectivityRequest = connectivityBuilder.build()
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        connectivityManager?.registerNetworkCallback(connectivityRequest, networkCallback)

        // Sets the banner from the current state right away instead of waiting for a callback.
        refreshNetworkConnection()
    }

    private fun unRegisterConnectivityChange() {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        connectivityManager?.unregisterNetworkCallback(networkCallback)
    }

    /**
     * Does nothing until Initializer reports initialized. After that it posts
     * DismissConnectivityError or ShowConnectivityError according to RetrofitUtils.isConnected. It
     * can run on the network callback's thread, and the bus subscriber observes on the main
     * thread, so the views are only touched there.
     */
    private fun refreshNetworkConnection() {
        Log.d(TAG, "refreshNetworkConnection")

        if (Initializer.instance(applicationContext).initialized) {
            // Check for data connectivity

            if (RetrofitUtils.getInstance().isConnected()) {
                UIEventBus.getInstance().post(DismissConnectivityError())
            } else {
                UIEventBus.getInstance().post(ShowConnectivityError())
            }
        }
    }

    /**
     * Both a lost and a new network re-run the same overall check instead of trusting the single
     * network reported.
     */
    private val networkCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                Log.v(TAG, "Network: onLost: $network")
                super.onLost(network)

                refreshNetworkConnection()
            }

            override fun onAvailable(network: Network) {
                Log.v(TAG, "Network: onAvailable: $network")
                super.onAvailable(network)

                refreshNetworkConnection()
            }
        }

    /**
     * Example in full screen: the previous flags include SYSTEM_UI_FLAG_HIDE_NAVIGATION and the
     * new flags do not, so the user has brought the bars back. The 3 s timer then restarts and
     * lean-back false is posted. Any other change only records the flags.
     */
    override fun onSystemUiVisibilityChange(visibility: Int) {
        Log.d(TAG, "onSystemUiVisibilityChange $visibility")
        // Navigation bar became visible again while in full screen
        if (fullScreen &&
            (mLastSystemUIVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 &&
            (visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
        ) {
            resetHideTimer()
            LeanBackStatusBus.getInstance().post(false)
        }
        mLastSystemUIVisibility = visibility
    }

    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending re-entry.
     */
    private val mEnterLeanback =
        Runnable {
            enableFullScreen()
        }

    /**
     * Handler with no looper argument binds to the constructing thread's looper, which here is the
     * main thread.
     */
    private val mLeanBackHandler = Handler()

    /**
     * Removes before posting, so only one re-entry is ever queued. Repeated calls move the
     * deadline to 3000 ms after the last call.
     */
    private fun resetHideTimer() {
        Log.d(TAG, "reset timer")

        mLeanBackHandler.removeCallbacks(mEnterLeanback)
        mLeanBackHandler.postDelayed(mEnterLeanback, 3000)
    }

    /**
     * Disables panel dragging, hides the status and navigation bars with layout flags that keep
     * the content size stable, forces sensor landscape and announces lean-back. It runs on a
     * full-screen request and again when the lean-back timer fires.
     */
    private fun enableFullScreen() {
        Log.d(TAG, "enableFullScreen")

        binding.slidingLayout.isTouchEnabled = false

        val decorView = window.decorView
        // Hide the status and navigation bars.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        LeanBackStatusBus.getInstance().post(true)
    }

    /**
     * Mirrors onResume: it stops full-screen handling, marks the app hidden, calls
     * releaseDMPlayerIfLastStreamDailyMotion and removes the network callback.
     */
    override fun onPause() {
        super.onPause()

        fullScreenSubscription?.dispose()

        AppStateManager.getInstance().setAppVisible(false)

        PlayerManager.getInstance().releaseDMPlayerIfLastStreamDailyMotion()

        unRegisterConnectivityChange()
    }

    /**
     * Broadcasts the raw result as a UserPermission on UserPermissionsBus, and the base call still
     * does its usual dispatch.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        Log.d(TAG, "onRequestPermissionResult $requestCode ${permissions.contentToString()} ${grantResults.contentToString()}")
        val permission = UserPermission(requestCode, permissions, grantResults)
        UserPermissionsBus.getInstance().post(permission)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Maps the toolbar up button to the same back logic. It returns false in every case, so the
     * item is never reported as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return false
    }

    /**
     * setIntent makes the new intent the one that later getIntent calls read, including
     * onGdprConsentEnded's checkForDeeplink. The URI is stored for the onResume that follows
     * onNewIntent.
     */
    override fun onNewIntent(intent: Intent) {
        Log.d(TAG, "onNewIntent $intent")

        super.onNewIntent(intent)
        setIntent(intent)
        intent?.data?.let { pendingDeepLinkSource = it.toString() }
        checkForDeeplink(intent)
    }

    /**
     * Routes by host. The configured share host goes to share-code resolution, the configured
     * OneLink host to openOneLinkDeepLinkTarget, and anything else, including intents without
     * data, to the extra-based openTargets.
     */
    private fun checkForDeeplink(intent: Intent?) {
        Log.d(TAG, "checkForDeeplink $intent")

        if (intent != null && getString(R.string.cfg_host) == intent.data?.host) {
            openDeepLinkTarget(intent)
        } else if (intent != null && getString(R.string.cfg_appsflyer_host) == intent.data?.host) {
            openOneLinkDeepLinkTarget(intent)
        } else {
            openTargets(intent)
        }
    }

    /**
     * Priority order: leave full screen, then collapse an expanded panel, then let the visible tab
     * fragment decide. Tab roots ask to exit. The explore, browse and search roots first try their
     * own back handling and ask to exit only when it returns false. Other fragments let the tab
     * container handle back, with the activity back stack as the last resort.
     */
    override fun onBackPressed() {
        Log.d(TAG, "onBackPressed " + currentTab?.getCurrentFragment()?.javaClass?.name)

        if (fullScreen) {
            // Posting false runs the exit path in the full-screen subscriber instead of changing
            // flags here.
            FullScreenRequestBus.getInstance().post(false)
        } else if (binding.slidingLayout.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        } else {
            val fragment = currentTab?.getCurrentFragment()
            when {
                fragment is HomeFragment -> showExitDialog()
                fragment is ExploreFragment && !fragment.onBackPressed() -> {
                    showExitDialog()
                }

                fragment is BrowseRootFragment && !fragment.onBackPressed() -> {
                    showExitDialog()
                }

                fragment is NewExploreFragment && !fragment.onBackPressed() -> {
                    showExitDialog()
                }

                fragment is LibraryFragment -> showExitDialog()
                fragment is VideosFragment -> showExitDialog()
                fragment is PlayerFragment -> showExitDialog()
                fragment is PlusFragment -> showExitDialog()
                fragment is DownloadsTabFragment -> showExitDialog()
                fragment is BrowseSearchFragment && !fragment.onBackPressed() -> {
                    showExitDialog()
                }

                currentTab?.onBackPressed() == true -> {
                }

                else -> supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Themes the dialog to match dark or light mode. Yes finishes the task and then kills the
     * process; No only closes the dialog.
     */
    private fun showExitDialog() {
        val theme =
            if (UIResources.getInstance().isThemeDark()) {
                R.style.LanguageDialog_Dark
            } else {
                R.style.LanguageDialog
            }
        var contextThemeWrapper = ContextThemeWrapper(this, theme)

        val builder = AlertDialog.Builder(contextThemeWrapper)
        builder.setTitle(getString(R.string.an_exit_prompt))
        builder.setPositiveButton(R.string.an_yes) { dialog, which ->
            finishAndRemoveTask()
            // it finishes the application
            android.os.Process.killProcess(android.os.Process.myPid())
        }
        builder.setNegativeButton(R.string.an_no, null)
        builder.create().show()
    }

    /**
     * Opens the target in the launching intent's extras once; later calls only log.
     */
    fun openTarget() {
        Log.d(TAG, "openTarget")

        // The flag is set before opening, so a re-entrant call during openTargets is refused.
        if (!targetOpened) {
            targetOpened = true
            openTargets(intent)
        } else {
            Log.d(TAG, "target already opened")
        }
    }

    /**
     * Feeds two trackers: a V2 screen view for mapped screens, and the legacy trackView through
     * onView(name, id), which also updates lastViewName. The mappings differ. NewExploreFragment
     * and LibraryFragment go to V2 only, station and channel ids come from the arguments bundle
     * under id, and unmapped fragments log nothing.
     */
    fun onView(fragment: Fragment?) {
        // 🔥 Enviar evento de vista de pantalla a V2
        val screenName = when (fragment) {
            is StationFragment -> V2ScreenName.STATION_DETAIL
            is ChannelFragment -> V2ScreenName.PODCAST_DETAIL
            is PendingAndDownloadedStreamsListFragment -> V2ScreenName.LIBRARY
            is HomeFragment -> V2ScreenName.HOME
            is ExploreFragment, is NewExploreFragment -> V2ScreenName.EXPLORE
            is SettingsFragment -> V2ScreenName.SETTINGS
            is PlayerFragment -> V2ScreenName.PLAYER
            is DownloadsTabFragment -> V2ScreenName.LIBRARY
            is LibraryFragment -> V2ScreenName.LIBRARY
            else -> null
        }

        screenName?.let { V2Analytics.logScreenView(it) }

        when (fragment) {
            is StationFragment -> onView(Event.NameEnum.STATION, fragment.arguments?.getString("id"))
            is ChannelFragment -> onView(Event.NameEnum.CHANNEL, fragment.arguments?.getString("id"))
            is PendingAndDownloadedStreamsListFragment -> onView(Event.NameEnum.DOWNLOADS, null)
            is HomeFragment -> onView(Event.NameEnum.HOME, null)
            is ExploreFragment -> onView(Event.NameEnum.EXPLORE, null)
            is SettingsFragment -> onView(Event.NameEnum.PROFILE, null)
            is PlayerFragment -> {
                onView(Event.NameEnum.PLAYER, null)
            }
            is DownloadsTabFragment -> onView(Event.NameEnum.LIBRARY, null)
        }
    }

    /**
     * Pushes a fragment onto the visible tab. Callers on other threads are re-posted to the UI
     * thread. Calls made after state is saved are dropped, because a commit would throw then.
     * Without an added, attached tab nothing happens. On success the bottom bar visibility is
     * updated for the new fragment.
     */
    fun openFragment(fragment: Fragment) {
        try {
            Log.d(TAG, "openFragment ${fragment.javaClass.simpleName}")

            // Verificar que estamos en el hilo principal (UI thread)
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                Log.w(TAG, "openFragment called from background thread, posting to UI thread")
                // Re-enters this method on the UI thread, where the checks below then run.
                runOnUiThread { openFragment(fragment) }
                return
            }

            // Verificar que el estado del FragmentManager no está guardado
            if (supportFragmentManager.isStateSaved) {
                Log.w(TAG, "Cannot perform fragment transaction because state is saved")
                return
            }

            // Verificar que tenemos un currentTab válido
            if (currentTab != null && currentTab!!.isAdded && !currentTab!!.isDetached) {
                currentTab?.navigateTo(fragment)

                onFragmentChanged(fragment)
            } else {
                Log.w(TAG, "Current tab is null or not in a valid state")
            }
        } catch (ex: Throwable) {
            Log.e(TAG, "Error opening fragment: ${fragment.javaClass.simpleName}", ex)
            ex.printStackTrace()
        }
    }

    /**
     * With no argument it checks the tab's current fragment. Station, channel and settings screens
     * hide the bottom bar; every other fragment shows it.
     */
    fun onFragmentChanged(fragment: Fragment? = null) {
        try {
            val frg = fragment ?: currentTab?.getCurrentFragment()
            if (frg is StationFragment || frg is ChannelFragment ||
                frg is SettingsFragment
            ) {
                changeBottomNavigationVisibility(false)
            } else {
                changeBottomNavigationVisibility(true)
            }
        } catch (ex: Throwable) {
            Log.e(TAG, "onFragmentChanged", ex)
        }
    }

    /**
     * Each tab wraps its root fragment in a MainTabFragment. All five are added hidden in one
     * transaction, committed with commitNow so they are added before displayFragment shows the
     * home tab.
     */
    private fun setupFragments() {
        try {
            homeTab = MainTabFragment.newInstance(HomeFragment())
            discoverTab = MainTabFragment.newInstance(NewExploreFragment())
            libraryTab = MainTabFragment.newInstance(LibraryFragment())
            videoTab = MainTabFragment.newInstance(VideosFragment())
            downloadsTab = MainTabFragment.newInstance(DownloadsTabFragment())

            supportFragmentManager.beginTransaction().apply {
                setReorderingAllowed(true)
                listOfNotNull(homeTab, discoverTab, libraryTab, videoTab, downloadsTab).forEach { fragment ->
                    if (!fragment.isAdded) {
                        add(R.id.mainContent, fragment)
                        hide(fragment)
                    }
                }
                commitNow() // Use commitNow to ensure the transaction is executed immediately
            }

            displayFragment(homeTab)
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
     * call permission is needed.
     */
    internal fun openCall(phone: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phone")
        Log.d(TAG, "Calling phone:$phone")
        startActivity(intent)
    }

    /**
     * Restores every icon to its unselected form before the listener sets the selected variant.
     * The safe calls matter because setupBottomNavitation removes the downloads item, and findItem
     * then returns null for it.
     */
    private fun resetMenuIcons() {
        binding.bottomNavigation.menu.findItem(R.id.menu_home)
            .setIcon(R.drawable.zn_new_tab_home)

        binding.bottomNavigation.menu.findItem(R.id.menu_downloads)?.let {
            it.setIcon(R.drawable.zn_new_tab_download)
        }

        binding.bottomNavigation.menu.findItem(R.id.menu_discover)?.let {
            it.setIcon(R.drawable.zn_new_tab_explore)
        }

        binding.bottomNavigation.menu.findItem(R.id.menu_library)?.let {
            it.setIcon(R.drawable.zn_new_tab_library)
        }
    }

    /**
     * Wires tab selection, sets localized titles from StringsManager, then removes the downloads
     * and videos items. Titles are set before removal, so the non-null findItem calls still
     * succeed. After removal those items cannot be selected from the bar, though their tab
     * fragments stay added.
     */
    private fun setupBottomNavitation() {

        binding.bottomNavigation.setOnNavigationItemSelectedListener { item ->
            resetMenuIcons()

            when (item.itemId) {
                R.id.menu_home -> {
                    // The listener already runs on the UI thread, so runOnUiThread runs the
                    // refresh immediately.
                    runOnUiThread {
                        StreamsManager.getInstance().refreshRecentlyListened()
                    }
                    displayFragment(homeTab)
                    item.setIcon(R.drawable.zn_new_tab_home_selected)
                }

                R.id.menu_downloads -> {
                    displayFragment(downloadsTab)
                }

                R.id.menu_discover -> {
                    displayFragment(discoverTab)
                    item.setIcon(R.drawable.zn_new_tab_explore_selected)
                }

                R.id.menu_videos -> {
                    displayFragment(videoTab)
                }

                R.id.menu_library -> {
                    displayFragment(libraryTab)
                    item.setIcon(R.drawable.zn_new_tab_library_selected)
                }
            }
            // 🔥 Show rate dialog if criteria is met
            AppRater.showRateDialogIfNeeded(this)

            // Returning true marks the tapped item as selected.
            true
        }

        binding.bottomNavigation.menu.findItem(R.id.menu_home)
            .setTitle(StringsManager.getInstance().getString(R.string.an_home))
        binding.bottomNavigation.menu.findItem(R.id.menu_downloads)
            .setTitle(StringsManager.getInstance().getString(R.string.an_downloads))
        binding.bottomNavigation.menu.findItem(R.id.menu_discover)
            .setTitle(StringsManager.getInstance().getString(R.string.an_browse_stations_title))
        binding.bottomNavigation.menu.findItem(R.id.menu_videos)?.title =
            StringsManager.getInstance().getString(R.string.an_videos)
        binding.bottomNavigation.menu.findItem(R.id.menu_library)?.title =
            StringsManager.getInstance().getString(R.string.an_library)

        binding.bottomNavigation.menu.removeItem(R.id.menu_downloads)
        binding.bottomNavigation.menu.removeItem(R.id.menu_videos)

        binding.bottomNavigation.disableShiftMode()
    }

    /**
     * A tap on the faded area collapses the panel. While the panel slides, the bottom bar moves in
     * step with it, and panel state changes decide which screen view is recorded.
     */
    private fun setupSlidingPanel() {
        binding.slidingLayout.setFadeOnClickListener {
            binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }

        binding.slidingLayout.addPanelSlideListener(
            object : SlidingUpPanelLayout.PanelSlideListener {
                override fun onPanelSlide(
                    panel: View?,
                    slideOffset: Float,
                ) {
                    if (slideOffset >= 0) {
                        runOnUiThread {
                            // Example: content 2000 px and bar 56 px. Offset 0 gives y 1944, with
                            // the bar fully shown; 0.5 gives 1972; 1 gives 2000, which pushes the
                            // bar below the content. Negative offsets are skipped by the check
                            // above.
                            binding.bottomNavigation.y =
                                binding.content.measuredHeight - (1 - slideOffset) * binding.bottomNavigation.measuredHeight
                            player?.onSlide(slideOffset)
                        }
                    }
                }

                override fun onPanelStateChanged(
                    panel: View?,
                    previousState: SlidingUpPanelLayout.PanelState?,
                    newState: SlidingUpPanelLayout.PanelState?,
                ) {
                    Log.d(TAG, "onPanelStateChanged ${newState?.name} ${lastViewName?.name}")

                    // Expanding logs a PLAYER view unless PLAYER was the last view. Collapsing
                    // from PLAYER logs the tab's fragment again, so repeated state changes do not
                    // log twice. onInitialized sets player right after adding this listener,
                    // before any state change can fire.
                    if (newState == SlidingUpPanelLayout.PanelState.EXPANDED &&
                        lastViewName != Event.NameEnum.PLAYER
                    ) {
                        onView(player!!)
                    } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED && lastViewName == Event.NameEnum.PLAYER) {
                        onView(currentTab?.getCurrentFragment())
                    }

                    player?.onPanelStateChanged(newState)
                }
            },
        )
    }

    /**
     * Switches tabs: hides the other added tabs, shows or adds the selected one, and commits
     * synchronously so isAdded is already true when the view is logged. A null tab or saved state
     * drops the request and leaves currentTab unchanged.
     */
    private fun displayFragment(fragment: MainTabFragment?) {
        try {
            val currentFragment = fragment
            if (currentFragment == null) {
                Log.e(TAG, "displayFragment= null fragment passed")
                return
            }
            
            // Verificar que el estado del FragmentManager no está guardado
            if (supportFragmentManager.isStateSaved) {
                Log.w(TAG, "Cannot perform fragment transaction because state is saved")
                return
            }
            
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setReorderingAllowed(true)
            
            // Ocultar todos los fragmentos excepto el seleccionado
            listOf(homeTab, discoverTab, libraryTab, videoTab, downloadsTab).filterNot { it == currentFragment }.filterNotNull().forEach {
                    if (it.isAdded) {
                        transaction.hide(it)
                    }
                }
            
            // Mostrar o añadir el fragmento seleccionado
            if (currentFragment.isAdded) {
                transaction.show(currentFragment)
            } else {
                transaction.add(R.id.mainContent, currentFragment)
            }
            
            // Ejecutar la transacción
            transaction.commitNow()
            
            // Assigned only after the commit, so a transaction that throws leaves the previous tab
            // as the target of openFragment.
            currentTab = fragment
            
            // Enviar evento de vista de pantalla si el fragmento está añadido
            if (currentFragment.isAdded) {
                onView(currentFragment.getCurrentFragment())
            }
        } catch (ex: Throwable) {
            Log.e(TAG, "Error in displayFragment", ex)
            ex.printStackTrace()
        }
    }

    /**
     * Called once from onInitialized after the country check. Both subscriptions observe on the
     * main thread and are pooled for disposal in onDestroy.
     */
    private fun subscribeToEvents() {
        val disposable =
            ChatBus.getInstance()
                .observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ event ->
                    if (event is StartAuth) {
                        startActivity(
                            Intent(
                                this,
                                AuthActivity::class.java,
                            ),
                        )
                    } else if (event is ShowEulaDialog) {
                        val dialog = EulaDialog()
                        dialog.setCancelable(false)
                        dialog.show(supportFragmentManager, "EulaDialog")
                        dialog.setOnUserConsentListener(
                            object : EulaDialog.OnUserConsentListener {
                                override fun onUserConsent(userConsent: Boolean) {
                                }
                            },
                        )
                    }
                })

        disposable?.let { subscriptions?.add(it) }

        val disposable1 =
            UIEventBus.getInstance()
                .observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ event ->
                    if (event is OpenStationEvent) {
                        // A new station screen is skipped when one is already on top of the tab.
                        if (currentTab?.getCurrentFragment() !is StationFragment) {
                            openFragment(
                                StationFragment.newInstance(
                                    event.stationId,
                                    event.isFromAudioScreen,
                                ),
                            )
                        }
                    } else if (event is OpenChannelEvent) {
                        // Closes the player before showing the channel: the panel collapses, or
                        // hides when nothing is playing.
                        UIEventBus.getInstance().post(ClosePlayerEvent())
                        openFragment(ChannelFragment.newInstance(event.channelId))
                    } else if (event is OpenStreamEvent) {
                        PlayerManager.getInstance().onStreamSelected(event.stream)
                    } else if (event is OpenPodcastsList) {
                        openFragment(
                            PodcastsListFragment.newInstance(
                                event.stationId,
                                event.onlyAudio,
                            ),
                        )
                    } else if (event is ShowPlayerEvent) {
                        binding.slidingLayout.panelState =
                            SlidingUpPanelLayout.PanelState.EXPANDED
                    } else if (event is ClosePlayerEvent) {
                        try {
                            // With no current stream the panel is hidden entirely; otherwise it
                            // collapses to the mini bar. If PlayerManager throws, the panel
                            // collapses.
                            if (PlayerManager.getInstance().currentStream == null) {
                                hideMiniPlayer()
                            } else {
                                binding.slidingLayout.panelState =
                                    SlidingUpPanelLayout.PanelState.COLLAPSED
                            }
                        } catch (ex: Throwable) {
                            ex.printStackTrace()

                            binding.slidingLayout.panelState =
                                SlidingUpPanelLayout.PanelState.COLLAPSED
                        }
                    } else if (event is HideMiniPlayerEvent) {
                        // Waits 100 ms and then one more post on the view, so the hide lands after
                        // panel changes queued before it.
                        binding.slidingLayout.postDelayed(
                            {
                                binding.slidingLayout.post {
                                    hideMiniPlayer()
                                }
                            },
                            100,
                        )
                    } else if (event is TogglePlayerEvent) {
                        // Any state other than COLLAPSED, including HIDDEN, expands the panel.
                        if (binding.slidingLayout.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            binding.slidingLayout.panelState =
                                SlidingUpPanelLayout.PanelState.EXPANDED
                        } else {
                            binding.slidingLayout.panelState =
                                SlidingUpPanelLayout.PanelState.COLLAPSED
                        }
                    } else if (event is ChangeTheme) {
                        applyTheme()
                    } else if (event is StartDownloadEvent) {
                        startDownload(event)
                    } else if (event is StopDownloadEvent) {
                        DownloadManager.getInstance().stopDownload(event.stream)
                    } else if (event is DeleteDownloadEvent) {
                        DownloadManager.getInstance().deleteStreamFile(event.stream)
                    } else if (event is DeleteAllStreams) {
                        DownloadManager.getInstance().deleteAllStreams()
                    } else if (event is OpenDiscoverViewEvent) {
                        // Changing selectedItemId fires the navigation listener, which swaps the
                        // tab and sets its icon.
                        binding.bottomNavigation.selectedItemId =
                            R.id.menu_discover
                    } else if (event is OpenSearchViewEvent) {
                    } else if (event is OpenLibraryViewEvent) {
                        binding.bottomNavigation.selectedItemId =
                            R.id.menu_library
                    } else if (event is ShareEvent) {
                        ShareManager.getInstance().share(event.realmObject)
                    } else if (event is OpenAllDownloadedStreamsEvent) {
                        openFragment(NewDownloadsListFragment.newInstance())
                    } else if (event is OpenAllDownloadedAndPendingStreamsEvent) {
                        openFragment(NewDownloadsListFragment.newInstance())
                    } else if (event is OpenChannelStreamsEvent) {
                        openFragment(ChannelStreamsListFragment.newInstance(event.channelId))
                    } else if (event is RestartActivity) {
                        // finish followed by a fresh start recreates the activity; the identity
                        // check in onDestroy keeps the new instance registered.
                        finish()
                        val intent = Intent(this, MainActivity::class.java)
                        startActivity(intent)
                    } else if (event is OpenBrowseTagsViewEvent) {
                        openFragment(BrowseSearchFragment())
                    } else if (event is OpenBrowseStationsViewEvent) {
                        openFragment(BrowseSearchFragment())
                    } else if (event is OpenBrowseRootViewEvent) {
                        openFragment(BrowseSearchFragment())
                    } else if (event is OpenBrowseFreeStationsViewEvent) {
                        openFragment(BrowseSearchFragment())
                        UIEventBus.getInstance().post(HideSubscriptionDialogEvent())
                    } else if (event is DisplaySubscriptionDialogEvent) {
                        val fragment =
                            FreePlanExpiredDialogFragment.newInstance(
                                event.stationId,
                                event.stationName,
                                event.streamId,
                                event.phone,
                            )
                        fragment.show(supportFragmentManager, "dialog")
                    } else if (event is DisplayAboutToExpireDialogEvent) {
                        // Shown only for the premium package and when ProfileManager reports the
                        // user as eligible for the alert.
                        if (ApplicationsManager.INSTANCE.isPremiumPackage() && ProfileManager.getInstance().isEligibleForSubscribeAlert()) {
                            val fragment = FreePlanAboutToExpireDialogFragment()
                            fragment.show(supportFragmentManager, "dialog")
                        }
                    } else if (event is SubscribeDialogEvent) {
                        val fragment = SubscribeDialogFragment()
                        fragment.show(supportFragmentManager, "dialog")
                    } else if (event is CTLEvent) {
                        // ProfileManager handles the call request and returns a phone number; a
                        // non-null number opens the dialer.
                        ProfileManager.getInstance().notifyCTLCall(
                            event.stationId,
                            event.phone,
                        ) { phone -> phone?.let { openCall(it) } }
                    } else if (event is ShowRewardedDialog) {
                        showRewarded(event.stream)
                    } else if (event is PremiumSubscription) {
                        onPremiumSubscriptionUpdated()
                    } else if (event is AddNewStationViewEvent) {
                        AddStationDialog.showDialog(supportFragmentManager)
                    } else if (event is OpenStationAddedDialogEvent) {
                        StationAddedDialog.showDialog(supportFragmentManager)
                    } else if (event is ShowPelrorioPermissionDialog) {
                        val dialog = RequestMicrophoneDialogFragment()
                        dialog.isCancelable = false
                        dialog.show(supportFragmentManager, "RequestMicrophoneDialogFragment")
                    } else if (event is OpenBrowseSearchDetailedFragment) {
                        closeKeyboard()
                        val searchFragment =
                            BrowseSearchDetailedFragment.buildFragment(event.searchText, event.type)
                        openFragment(searchFragment)
                    } else if (event is ShowConnectivityError) {
                        // The connectivity views are nullable in the binding, so the banner is
                        // toggled only in layouts that include them. Error text replaces the title
                        // when present; otherwise the existing text stays.
                        binding.connectivityErrorLayout?.visibility = View.VISIBLE

                        event.errorText?.let {
                            binding.connectivityTitleTextView?.text = it
                        }

                        binding.connectivityDismissButton?.setOnClickListener {
                            UIEventBus.getInstance().post(DismissConnectivityError())
                        }
                    } else if (event is DismissConnectivityError) {
                        binding.connectivityErrorLayout?.visibility = View.GONE
                    } else if (event is ChangeTabAndOpenOpenSearch) {
                        try {
                            // The tab is switched first. The search event goes to the discover
                            // tab's explore fragment once that is ready, and is dropped if another
                            // fragment is showing.
                            binding.bottomNavigation.selectedItemId =
                                R.id.menu_discover

                            (discoverTab?.getCurrentFragment() as? NewExploreFragment)?.postEventWhenReady(
                                event.openBrowseSearchDetailedFragment,
                            )
                        } catch (ex: Throwable) {
                            Log.e(TAG, "Could not post search event")
                        }
                    } else if (event is OpenProfileFragment) {
                        openFragment(SettingsFragment())
                    } else if (event is DeepLinkUpdate) {
                        try {
                            Log.v(TAG, "DeeplinkUpdate $onBoardingPassed")
                            // Retry loop for a stored AppsFlyer target. Example: DeepLinkUpdate(3)
                            // with no ready tab reposts with tries 2, 1, 0 and then -1, one second
                            // apart. -1 fails this check, so there are at most four attempts.
                            // Nothing happens before onboarding has passed.
                            if (onBoardingPassed &&
                                event.tries >= 0
                            ) {
                                val type = ProfileManager.getInstance().getAppsFlyerDeepLinkType()
                                val id = ProfileManager.getInstance().getAppsFlyerDeepLinkSub1()
                                Log.v(TAG, "DeeplinkUpdate $type, $id")

                                // An empty type means no target is stored, and the event does
                                // nothing.
                                if (!type.isNullOrEmpty()) {
                                    val intent = Intent(this, MainActivity::class.java)
                                    intent.putExtra("resource_type", type)
                                    intent.putExtra("resource_id", id)
                                    // Carries the notification id of the current intent, so
                                    // openTargets can still track the open.
                                    this@MainActivity.intent.getStringExtra("id")?.let {
                                        intent.putExtra("id", it)
                                    }

                                    // Waits until the tab is added and has a current fragment,
                                    // because openFragment would drop the target otherwise.
                                    if (currentTab?.getCurrentFragment() == null ||
                                        currentTab?.activity == null ||
                                        currentTab == null || !currentTab!!.isAdded
                                    ) {
                                        Log.v(TAG, "DeeplinkUpdate currentTab is null, postponing the deeplink")
                                        // Handler created inside the main-thread subscriber, so
                                        // the repost runs on the main looper.
                                        Handler().postDelayed(
                                            {
                                                UIEventBus.getInstance().post(
                                                    DeepLinkUpdate(tries = event.tries - 1),
                                                )
                                            },
                                            1000,
                                        )
                                    } else {
                                        // Clears the stored target before opening it, so a later
                                        // DeepLinkUpdate does not open it again.
                                        ProfileManager.getInstance().setAppsFlyerDeepLinkType(null)
                                        ProfileManager.getInstance().setAppsFlyerDeepLinkSub1(null)

                                        openTargets(intent)
                                    }
                                }
                            }
                        } catch (ex: Throwable) {
                        }
                    } else if (event is OpenFavoriteStationsEvent) {
                        // Each list screen opens only when it is not already on top, so repeated
                        // events do not stack duplicates.
                        if (currentTab?.getCurrentFragment() !is FavoriteStationsListFragment) {
                            openFragment(FavoriteStationsListFragment())
                        }
                    } else if (event is OpenTopStationsEvent) {
                        if (currentTab?.getCurrentFragment() !is TopStationsListFragment) {
                            openFragment(TopStationsListFragment())
                        }
                    } else if (event is OpenPodcastsEvent) {
                        if (currentTab?.getCurrentFragment() !is NewPodcastsListFragment) {
                            openFragment(NewPodcastsListFragment.newInstance(event.selectedPosition))
                        }
                    } else if (event is OpenPodcastsHistoryEvent) {
                        if (currentTab?.getCurrentFragment() !is NewHistoryPodcastsListFragment) {
                            openFragment(NewHistoryPodcastsListFragment())
                        }
                    } else if (event is ReportContentEvent) {
                        ReportContentDialog.showDialog(supportFragmentManager, event.podcastKey, event.stationKey )
                    } else if (event is DismissKeyboardEvent) {
                        closeKeyboard()
                    }
                }, { it.printStackTrace() })

        disposable1?.let { subscriptions?.add(it) }
    }

    /**
     * Hides the keyboard only when a view has focus; runCatching swallows failures from the input
     * service.
     */
    private fun closeKeyboard() {
        currentFocus?.let {
            runCatching {
                val inputMethodManager = 
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
            }
        }
    }

    /**
     * Off Wi-Fi, and while the networkDownloadWarningShown flag is unset, the stream goes to
     * NetworkDownloadDialog instead of downloading; the flag is not written here. On Wi-Fi, or
     * once the flag is set, the download starts directly.
     */
    private fun startDownload(event: StartDownloadEvent) {
        if (!AppStateManager.getInstance().isWifiConnectionType() &&
            !Common.getInstance().sharedPreferences.getBoolean("networkDownloadWarningShown", false)
        ) {
            val fragment = NetworkDownloadDialog()
            fragment.stream = event.stream
            fragment.show(supportFragmentManager, "network_dialog")
        } else {
            DownloadManager.getInstance().startDownload(event.stream)
        }
    }

    private fun onPremiumSubscriptionUpdated() {
        ApplicationsManager.INSTANCE.hasPlusTab()
    }

    private fun showRewarded(stream: StreamInfo) {
        Log.d(TAG, "Display rewarded ad dialog")

        val dialog = RewardedAdsDialogFragment()
        dialog.setStream(stream)
        dialog.show(supportFragmentManager, "RewardedDialog")
    }

    /**
     * Tab colors: checked items use colorT, and all others use colorT2. The empty state array
     * matches every state and must stay last, since the first matching entry wins. onCreate calls
     * this before initialization, when only the bar is themed and the window background is left
     * alone.
     */
    private fun applyTheme() {
        val states =
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(),
                ),
                intArrayOf(
                    UIResources.getInstance().colorT,
                    UIResources.getInstance().colorT2,
                ),
            )

        binding.bottomNavigation.background =
            ColorDrawable(UIResources.getInstance().colorB1)

        // Apply colors to the bottom navigation depending on the logo's mode
        binding.bottomNavigation.itemTextColor = states
        binding.bottomNavigation.itemIconTintList = states
        binding.bottomNavigation.foreground
            .setColorFilter(
                Utils.getColorWithOpacity(UIResources.getInstance().colorG, 0),
                PorterDuff.Mode.SRC_ATOP,
            )

        if (Initializer.instance(applicationContext).initialized) {
            applyWindowBackgroundTheme()
        }
    }

    private fun applyWindowBackgroundTheme() {
        window.setBackgroundDrawable(ColorDrawable(UIResources.getInstance().colorB1))
    }

    /**
     * Opens the screen named by the resource_type and resource_id extras, on the UI thread. An id
     * extra marks a notification open, which is tracked in both analytics systems first. The
     * player closes before parsing, so it closes even when valueOf throws for an unknown type;
     * that exception is caught and logged.
     */
    private fun openTargets(intent: Intent?) {
        if (intent === null) {
            Log.d(TAG, "null intent")
        } else {
            Log.d(TAG, "openTargets $intent ${intent.extras}")
            runOnUiThread {
                val type = intent.getStringExtra("resource_type")
                val id = intent.getStringExtra("resource_id")
                
                // 🔥 Tracking de apertura de notificación
                val notificationId = intent.getStringExtra("id")
                if (notificationId != null) {
                    Log.d(TAG, "openTargets notificationId: $notificationId")
                    StatisticsManager.getInstance().trackOpenNotification(notificationId)
                    
                    // 🔥 Tracking específico en V2
                    val notificationType = when (type) {
                        "stream" -> V2NotificationType.NEW_EPISODE
                        "station" -> V2NotificationType.LIVE_SHOW
                        else -> V2NotificationType.OTHER
                    }
                    V2Analytics.logNotificationClicked(notificationId, notificationType, id)
                }

                // Both extras are required; with either missing, only the notification tracking
                // above runs.
                if (type !== null && id !== null) {
                    UIEventBus.getInstance().post(ClosePlayerEvent())

                    try {
                        // valueOf needs the exact constant name, so the extra must match the
                        // lowercase constants used below.
                        val resourceType = NotificationReceiver.ResourceTypeEnum.valueOf(type)

                        when (resourceType) {
                            NotificationReceiver.ResourceTypeEnum.station
                            -> {
                                openFragment(StationFragment.newInstance(id))
                            }

                            NotificationReceiver.ResourceTypeEnum.channel
                            -> {
                                openFragment(ChannelFragment.newInstance(id))
                            }

                            NotificationReceiver.ResourceTypeEnum.stream
                            -> {
                                // stop starts false. takeWhile passes every list until one is
                                // non-empty, passes that one too, and completes on the next
                                // emission. Example: [] then [s] then [s'] lets [] and [s] through
                                // and completes at [s']. The same flag object is handed to
                                // OpenTargetsHandler.
                                val stop = Ref.BooleanRef()
                                // A null Realm or query yields null, which leaves subscription
                                // null and the stream unopened.
                                subscription =
                                    getStreamObservable(id)
                                        ?.takeWhile {
                                            val result = !stop.element
                                            stop.element = it.isNotEmpty()
                                            result
                                        }
                                        ?.subscribe(
                                            OpenTargetsHandler(stop, id),
                                            OpenTargetsErrorLogger,
                                            {
                                                // On completion the field is disposed and cleared,
                                                // so a finished target holds no subscription.
                                                Log.d(TAG, "On Complete....")
                                                subscription?.dispose()
                                                subscription = null
                                            },
                                        )
                            }

                            else -> {
                            }
                        }
                    } catch (ex: Throwable) {
                        Log.e(TAG, "Unknown resource type: $type", ex)
                    }
                } else {
                    Log.d(TAG, "null data in intent")
                }
            }
        }
    }

    /**
     * Live Realm query: each change to the set matching the id emits the full result list, which
     * is converted from a Flow to an Observable and delivered on the main thread. The result is
     * null while realm is null.
     */
    private fun getStreamObservable(id: String): Observable<List<Stream>>? =
        realm?.query(
            Stream::class,
            "id == $0",
            id,
        )?.asFlow()?.map { change -> change.list as List<Stream> }?.asObservable()?.observeOn(AndroidSchedulers.mainThread())

    /**
     * Asks StationsManager to refresh the station, then in its callback watches the local copy
     * with the same takeWhile flag pattern as openTargets. Emissions stop one change after the
     * station first exists. The subscription is pooled.
     */
    private fun playLiveStreamForStation(id: String) {
        Log.d(TAG, "playLiveStreamForStation: $id")

        StationsManager.getInstance().refreshStation(
            id,
        ) { station ->

            val stop = Ref.BooleanRef()
            val disposable =
                realm?.query(
                    Station::class,
                    "id == $0",
                    id,
                )?.asFlow()?.map { it.list }?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
                    ?.takeWhile {
                        val result = !stop.element
                        stop.element = it.size > 0
                        result
                    }?.subscribe(
                        StationSubscriptionHandler(stop),
                        StationSubscriptionErrorLogger,
                    )

            disposable?.let {
                subscriptions?.add(disposable)
            }
        }
    }

    /**
     * A hidden panel leaves the tab bar uncovered, so the content gets bottom padding equal to the
     * tab height.
     */
    private fun hideMiniPlayer() {
        Log.d(TAG, "hideMiniPlayer")

        binding.slidingLayout.panelState =
            SlidingUpPanelLayout.PanelState.HIDDEN
        binding.mainContent.setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.zn_main_tabs_height))
    }

    /**
     * Sets the panel to EXPANDED and removes the bottom padding that hideMiniPlayer added.
     */
    private fun showMiniPlayer() {
        Log.d(TAG, "showMiniPlayer")

        binding.slidingLayout.panelState =
            SlidingUpPanelLayout.PanelState.EXPANDED
        binding.mainContent.setPadding(0, 0, 0, 0)
    }

    /**
     * Runs after Initializer succeeds. When Common.isZenoRadioApp is true and no country is
     * stored, it opens the selector and returns; onActivityResult calls it again once a country is
     * chosen. maybeForceSkipOnboarding runs first, so a BR or RO device gets its country set and
     * passes that check. The rest sets up events, billing, tabs, navigation, panel and player,
     * then shows the content, opens the Realm, continues onboarding and checks the network.
     */
    private fun onInitialized() {
        Log.d(TAG, "onInitialized")

        V2AnalyticsIntegration.initialize()

        maybeForceSkipOnboarding()

        if (Common.getInstance().isZenoRadioApp && ProfileManager.getInstance().countryIso == null) {
            CountrySelectorActivity.showCountrySeletorActivity(this, CountrySelectorActivity.SELECT_COUNTRY_REQ)
            return
        }

        subscribeToEvents()

        PlayBillingManager.initialize(this)

        setupFragments()

        setupBottomNavitation()

        setupSlidingPanel()

        // Created after setupSlidingPanel; the panel listener reads it only on later state
        // changes.
        player = PlayerFragment()
        addFragment(player!!, R.id.playerContainer)

        binding.content.visibility = View.VISIBLE

        // Opened before continueOnboarding, whose consent path can reach openTargets and its Realm
        // queries.
        realm = RealmManager.getInstance().newRealmInstance()

        continueOnboarding()

        refreshNetworkConnection()

        Common.reloadURLSs()
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
     * request. No prompt appears when the permission is already granted.
     */
    private fun askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val isGranted =
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS,
                )
            if (isGranted != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    private fun checkForUpdates() {
    }

    private fun openOneLinkDeepLinkTarget(intent: Intent = this.intent) {
        Log.d(TAG, "openOneLinkDeepLinkTarget ${intent.data} ${intent.data?.path}")
    }

    /**
     * Handles share links. The last path segment is the share code, which is resolved on the IO
     * scheduler and delivered on the main thread. Example: path /s/abc12 splits into "", s and
     * abc12, giving abc12. Stream beats channel, and channel beats station. A station plays its
     * live stream instead of opening a screen, and a code with no ids does nothing.
     */
    private fun openDeepLinkTarget(intent: Intent = this.intent) {
        Log.d(TAG, "openDeepLinkTarget $intent")

        // Resolve universal link

        val data: Uri? = intent.data

        if (Intent.ACTION_VIEW == intent.action &&
            data != null
        ) {
            // The share code is the last path segment of the link
            val shareCode = data.path!!.split("/").last()

            ShareManager.getInstance().getShareCodeDetails(shareCode)?.subscribeOn(Schedulers.io())?.observeOn(
                AndroidSchedulers.mainThread(),
            )?.let {
                val disposable = it.subscribe({ shareCode ->

                    var type: NotificationReceiver.ResourceTypeEnum? = null
                    var id: String? = null

                    // An empty id counts as missing, so the next kind is tried.
                    if (shareCode!!.streamId != null && shareCode.streamId!!.isNotEmpty()) {
                        type = NotificationReceiver.ResourceTypeEnum.stream
                        id = shareCode.streamId
                    } else if (shareCode.channelId != null && shareCode.channelId!!.isNotEmpty()) {
                        type = NotificationReceiver.ResourceTypeEnum.channel
                        id = shareCode.channelId
                    } else if (shareCode.stationId != null && shareCode.stationId!!.isNotEmpty()) {
                        // Returns from the lambda only; no intent is built for stations.
                        playLiveStreamForStation(shareCode.stationId!!)
                        return@subscribe
                    }

                    if (type != null && id != null) {
                        val targetIntent = Intent(this, MainActivity::class.java)
                        // The enum's toString is stored, and openTargets parses it back with
                        // valueOf.
                        targetIntent.putExtra("resource_type", type.toString())
                        targetIntent.putExtra("resource_id", id)

                        intent.getStringExtra("id")?.let {
                            targetIntent.putExtra("id", it)
                        }

                        openTargets(targetIntent)
                    }
                }, { it.printStackTrace() })

                disposable?.let {
                    subscriptions?.add(disposable)
                }
            }
        }
    }

    /**
     * Returns true only when the SMS dialog is shown. The checks run only when SMS auth is enabled
     * and no Firebase user is signed in. Below the start threshold, the counter is incremented and
     * false is returned. Above it in hard-stop mode, an exceeded skip counter also returns false;
     * otherwise the dialog opens. Example: a counter of 2 under the limit is stored as 3.
     */
    private fun callFirebaseSmsAuth(): Boolean {
        if (ApplicationsManager.INSTANCE.isSmsAuthEnabled()) {
            val startCounter = Common.getInstance().sharedPreferences.getInt("start_App_counter", 0)

            if (
                FirebaseAuth.getInstance().currentUser == null
            ) {
                if (ApplicationsManager.INSTANCE.countAppStartsExcedeed(startCounter)) {
                    if (ApplicationsManager.INSTANCE.isHardStop()) {
                        val skipCounter = Common.getInstance().sharedPreferences.getInt("sms_auth_skip_counter", 0)
                        if (ApplicationsManager.INSTANCE.countSkipExcedeed(skipCounter)) {
                            return false
                        }
                    }

                    showSmsDialog()
                    return true
                } else {
                    Common.getInstance().sharedPreferences.edit()
                        .putInt("start_App_counter", startCounter + 1).apply()
                }
            }
        }
        return false
    }

    private fun showSmsDialog() {
        val dialog = FirebaseAuthSmsStartDialog()
        dialog.show(fragmentManager, "dialog")
    }

    /**
     * With cfg_show_consent on, it gathers consent and continues from the callback. If ads can
     * already be requested, it also continues right away, so onGdprConsentEnded may be reached
     * twice. With the flag off, it continues directly.
     */
    private fun showNewUserConsentDialog() {
        Log.v(TAG, "showNewUserConsentDialog")

        if (resources.getBoolean(R.bool.cfg_show_consent)) {
            val consentManager = GoogleMobileAdsConsentManager.getInstance(applicationContext)

            consentManager.gatherConsent(
                this,
            ) {
                // Consent has been gathered.
                onGdprConsentEnded()
            }

            if (consentManager.canRequestAds) {
                onGdprConsentEnded()
            }
        } else {
            onGdprConsentEnded()
        }
    }

    /**
     * When isMobileAdsInitialized is true, only the bottom bar is shown, and deep links are not
     * checked again. Otherwise it registers for consent changes, sends the TC string or an empty
     * string, initializes ads if needed, shows the bar, handles the intent's deep link and starts
     * the stored AppsFlyer target with three retries.
     */
    private fun onGdprConsentEnded() {
        val consentManager = GoogleMobileAdsConsentManager.getInstance(this)

        if (consentManager.isMobileAdsInitialized()) {
            showBottomNavigation()
            return
        }

        consentManager.registerConsentChanges(this)

        ApplicationsManager.INSTANCE.sendGdprUserConsentString(consentManager.consentTcString ?: "")

        // Guarded so that ad initialization and the statistics consent update each happen once per
        // AdsManager.
        if (!AdsManager.getInstance().initialized) {
            AdsManager.getInstance().initialize()

            StatisticsManager.getInstance().consentUpdated()
        }

        showBottomNavigation()

        // Deep links open only now, after consent, so the target screen appears over an
        // initialized UI.
        checkForDeeplink(intent)
        UIEventBus.getInstance().post(DeepLinkUpdate(3))
    }

    /**
     * IABTCF_TCString is the standard IAB TCF key where consent platforms store the consent
     * string. Each change is forwarded, with an empty string when the value is missing.
     */
    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?,
    ) {
        if (key == "IABTCF_TCString") {
            ApplicationsManager.INSTANCE.sendGdprUserConsentString(sharedPreferences?.getString(key, "") ?: "")
        }
    }

    /**
     * GDPR flow with its own dialog, shown only when no answer is stored and the country requires
     * one. The answer is sent and stored before ads start. Otherwise the bar is shown and ads
     * initialize at once.
     */
    private fun showUserConsentDialog() {
        try {
            val isGdprUserConsent = ApplicationsManager.INSTANCE.isGdprUserConsent()
            val isGdprCountry = ApplicationsManager.INSTANCE.isGdprCountry()

            Log.d(TAG, "isGdprUserConsent:$isGdprUserConsent-isGdprCountry:$isGdprCountry")

            if (isGdprUserConsent == null && isGdprCountry) {
                val dialog = UserConsentDialog()
                dialog.setCancelable(false)
                dialog.show(supportFragmentManager, "dialog")
                dialog.setOnUserConsentListener(
                    object : UserConsentDialog.OnUserConsentListener {
                        override fun onUserConsent(userContent: Boolean) {
                            ApplicationsManager.INSTANCE.sendGdprUserConsent(userContent)
                            ApplicationsManager.INSTANCE.gdprUserConsent = userContent

                            AdsManager.getInstance().initialize()

                            showBottomNavigation()
                        }
                    },
                )
            } else {
                showBottomNavigation()
                AdsManager.getInstance().initialize()
            }
        } catch (ex: Throwable) {
            Log.v(TAG, "showUserConsentDialog", ex)
        }
    }

    /**
     * Posted to the view's queue. Selecting home fires the navigation listener, which displays the
     * home tab and sets its icon.
     */
    private fun showBottomNavigation() {
        binding.bottomNavigation?.post {
            try {
                binding.bottomNavigation.visibility = View.VISIBLE
                binding.bottomNavigation.selectedItemId = R.id.menu_home
                applyWindowBackgroundTheme()
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Example when hiding: panel 140 px, tabs 56 px and bottom system inset 48 px give 132 px, so
     * the mini bar sits above the system bar instead of above tabs that are gone. Showing restores
     * the full height, which is larger when Utils.isVideo reports the current stream as video.
     */
    private fun changeBottomNavigationVisibility(isVisible: Boolean) {
        val panelHeight = if (Utils.isVideo(PlayerManager.getInstance().currentStream)) {
            resources.getDimensionPixelSize(R.dimen.zn_main_pannel_height_youtube)
        } else {
            resources.getDimensionPixelSize(R.dimen.zn_main_pannel_height)
        }

        if (isVisible) {
            binding.slidingLayout.panelHeight = panelHeight
            binding.bottomNavigation.visibility = View.VISIBLE
        } else {
            // Insets are null before the view is attached, and then 0 is used.
            val windowInsets = ViewCompat.getRootWindowInsets(binding.root)
            var insetsValue: Int = 0

            if (windowInsets != null) {
                insetsValue = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            }

            val height =
                panelHeight - resources.getDimensionPixelSize(R.dimen.zn_main_tabs_height) + insetsValue

            binding.slidingLayout.panelHeight = height
            binding.bottomNavigation.visibility = View.GONE

            // Without a current stream the panel is hidden.
            if (PlayerManager.getInstance().currentStream == null) {
                hideMiniPlayer()
            }
        }
    }

    /**
     * Records the view for the panel listener and sends it to StatisticsManager; itemId is null
     * for screens without an item.
     */
    private fun onView(name: Event.NameEnum, itemId: String?) {
        Log.d(TAG, "onView ${name.name} $itemId")
        lastViewName = name
        lastItemId = itemId
        StatisticsManager.getInstance().trackView(name, itemId)
    }

    /**
     * SELECT_COUNTRY_REQ comes from the startup selector in onInitialized. Success stores the
     * country and runs onInitialized again; any other result finishes the activity, so startup
     * never continues without a country. CHANGE_COUNTRY_REQ stores the new country and refreshes
     * recommendations, top stations and carousels.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        Log.d(TAG, "onActivityResult $requestCode, $resultCode")

        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            CountrySelectorActivity.SELECT_COUNTRY_REQ -> {
                if (resultCode == RESULT_OK) {
                    ProfileManager.getInstance().setCountry(
                        data?.getStringExtra("selectedCountryName"),
                        data?.getStringExtra("selectedCountryIso"),
                    )

                    onInitialized()

                    CarouselsManager.getInstance().refreshCarousels()
                } else {
                    finish()
                }
            }

            CountrySelectorActivity.CHANGE_COUNTRY_REQ -> {
                if (resultCode == RESULT_OK) {
                    ProfileManager.getInstance().setCountry(
                        data?.getStringExtra("selectedCountryName"),
                        data?.getStringExtra("selectedCountryIso"),
                    )

                    ChannelsManager.getInstance().refreshRecommended()
                    StationsManager.getInstance().refreshRecommended()
                    StationsManager.getInstance().refreshTopStations()
                    CarouselsManager.getInstance().refreshCarousels()
                    if (currentTab?.getCurrentFragment() is SettingsFragment) {
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Fallback chain: profile country, then the preferred_country preference, then the analytics
     * session country. If the last is null, !! throws and runCatching returns XX. Locale.ROOT
     * keeps uppercasing independent of the device locale.
     */
    private fun getCurrentCountry(): String {
        return runCatching {
            (
                ProfileManager.getInstance().countryIso
                    ?: ProfileManager.getInstance().sharedPreferences.getString("preferred_country", null)
                    ?: V2AnalyticsSession.getCountryIso()!!
            ).uppercase(Locale.ROOT)
        }.getOrDefault("XX")
    }

    /**
     * Applies only on a device with no onboarding or favorites history whose country is BR or RO.
     * It sets the country if missing and marks onboarding, favorites and language as shown, so
     * continueOnboarding moves past all three. Example: br uppercases to BR and is stored as
     * Brazil.
     */
    private fun maybeForceSkipOnboarding() {
        val prefs = Common.getInstance().sharedPreferences
        if (prefs.getBoolean("KEY_FAVORITES_SELECTOR_SHOWN", false) || prefs.getBoolean("onBoardingShown", false)) return

        val country = getCurrentCountry()
        // Any other country, including the XX fallback, returns here and leaves onboarding
        // unchanged.
        if (country !in setOf("BR", "RO")) return

        Log.d(TAG, "Force-skipping onboarding for device country $country")
        if (ProfileManager.getInstance().countryIso == null) {
            ProfileManager.getInstance().setCountry(if (country == "BR") "Brazil" else "Romania", country)
        }
        prefs.edit()
            .putBoolean("onBoardingShown", true)
            .putBoolean("KEY_FAVORITES_SELECTOR_SHOWN", true)
            .apply()
        ProfileManager.getInstance().sharedPreferences.edit().putBoolean("languageDialogShown", true).apply()
        ProfileManager.getInstance().sharedPreferences.edit().putBoolean("onboardingForcedSkipped", true).apply()
        ApplicationsManager.INSTANCE.onboardingShown = true
        V2Analytics.logOnboardingForceSkip(country)
    }

    /**
     * Advances one onboarding step per call, in this order: language selector, favorites selector,
     * SMS auth, onboarding activity, pending restart, then the main flow. The defaults differ.
     * languageDialogShown reads true when missing, so the language step needs an explicit false.
     * The favorites step reads a missing onBoardingShown as false, and the onboarding step reads
     * it as true. On a fresh install the favorites selector therefore comes first.
     */
    fun continueOnboarding() {
        Log.v(TAG, "continueOnboarding $onBoardingPassed")

        if (!ProfileManager.getInstance().sharedPreferences.getBoolean("languageDialogShown", true) && Common.getInstance().isZenoRadioApp) {
            Log.v(TAG, "continueOnboarding language")
            LanguageSelectorActivity.showLanguageSelectorActivity(this, LanguageSelectorActivity.CHANGE_LANGUAGE_REQ)
            // Marked shown right after launching, so the step runs once even if the selector is
            // left without a choice.
            ProfileManager.getInstance().sharedPreferences.edit().putBoolean("languageDialogShown", true).apply()
        } else if (!Common.getInstance().sharedPreferences.getBoolean("KEY_FAVORITES_SELECTOR_SHOWN", false) &&
            !Common.getInstance().sharedPreferences.getBoolean("onBoardingShown", false)
        ) {
            Log.v(TAG, "continueOnboarding FavoritesSelectorActivity")
            val intent = Intent(this, FavoritesSelectorActivity::class.java)
            startActivity(intent)

            Common.getInstance().sharedPreferences.edit().putBoolean(
                "KEY_FAVORITES_SELECTOR_SHOWN",
                true,
            )
                .apply()
        } else if (callFirebaseSmsAuth()) {
            Log.v(TAG, "continueOnboarding callFirebaseSmsAuth")
        } else if (Common.getInstance().enableOnBoarding &&
            (
                !Common.getInstance().sharedPreferences.getBoolean(
                    "onBoardingShown",
                    true,
                )
            ) &&
            !ApplicationsManager.INSTANCE.onboardingShown
        ) {
            Log.v(TAG, "continueOnboarding enableOnBoarding")
            // The in-memory flag is set before launching, so a second call during the same run
            // cannot start onboarding again.
            ApplicationsManager.INSTANCE.onboardingShown = true

            OnBoardingActivity.callOnBoarding(this)
        } else if (restartAppOnOnboardingFinish) {
            Log.v(TAG, "continueOnboarding restartAppOnOnboardingFinish")

            restartAppOnOnboardingFinish = false

            UIEventBus.getInstance().post(RestartActivity())
        } else {
            Log.v(TAG, "continueOnboarding else")

            // From here DeepLinkUpdate events are honoured, and consent leads on to the deep-link
            // checks.
            onBoardingPassed = true

            showNewUserConsentDialog()

            askNotificationPermission()
        }
    }

    /**
     * Disposes all pooled subscriptions and the stream target subscription, closes the Realm, and
     * clears the static reference only while it still points to this instance.
     */
    override fun onDestroy() {
        super.onDestroy()

        subscriptions?.dispose()

        subscriptions = null

        subscription?.dispose()
        subscription = null

        realm?.close()
        realm = null

        if (activity === this) {
            activity = null
        }
    }
}
