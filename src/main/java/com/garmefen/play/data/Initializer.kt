/*
 * Runs the app's startup sequence. A background task brings up the storage, player, networking and
 * ads singletons, initializes the core managers and starts the media service. It then waits for
 * the first profile and the application load. Success triggers preloading and the remaining
 * managers, while failure schedules a full retry two seconds later. Either outcome is published on
 * initializeSubject, and each attempt is timed by the Profiler "initialize" timer, which is ended
 * in whichever outcome method runs.
 */
package com.garmefen.play.data

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.garmefen.play.Profiler
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.notifications.NotificationManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.station.ShareManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.media.MediaPlayerService
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.CountryUtils
import io.reactivex.subjects.ReplaySubject
import org.jetbrains.anko.doAsync

class Initializer(context: Context) {

    companion object {
        private const val TAG = "Initializer"

        var instance: Initializer? = null
            private set

        /**
         * Constructing the instance also starts initialization, because the init block calls
         * initialize(); later calls return the existing object and ignore their context argument.
         */
        fun instance(context: Context): Initializer {
            if (instance == null)
                instance = Initializer(context)
            return instance!!
        }
    }

    var initialized = false
    private var currentActivity: AppCompatActivity? = null
    var context: Context = context
    /**
     * Keeps only the most recent outcome, so a subscriber arriving after startup still receives
     * whether the last attempt succeeded.
     */
    val initializeSubject = ReplaySubject.createWithSize<Boolean>(1)
    /**
     * Created without a Looper argument, so retries posted from initializationFail run on the
     * thread that constructed this object.
     */
    val handler = Handler()

    init {
        initialize()
    }

    /**
     * The stored activity is read only when the application load succeeds and is then passed to
     * StatisticsManager; if none was set by then, null is passed.
     */
    fun setCurrentActivity(activity: AppCompatActivity) {
        currentActivity = activity
    }

    fun initialize() {

        doAsync {

            Profiler.instance.start("$TAG:initialize")

            Profiler.instance.start("$TAG:init")

            Log.d(TAG, "initFabric")

            // The initialized checks let a retry skip singletons that came up on an earlier
            // attempt; the four managers below have no such check and are initialized again on
            // every attempt.
            if (!RealmManager.instance.initialized)
                RealmManager.instance.initialize(context)

            if (!PlayerManager.instance.initialized)
                PlayerManager.instance.initialize()

            if (!RetrofitUtils.initialized)
                RetrofitUtils.initialize(context)

            if (!ANRetrofit.initialized)
                ANRetrofit.init(context)

            Log.d(TAG, "initAds")

            if (!AdsManager.instance.initialized) {
                Log.d(TAG, "initializeAds")
                AdsManager.instance.initialize()
            }

            Profiler.instance.end("$TAG:init")

            Profiler.instance.start("$TAG:managers")

            ApplicationsManager.INSTANCE.initialize()
            ProfileManager.instance.initialize()
            StationsManager.instance.initialize()
            ChannelsManager.instance.initialize()

            Profiler.instance.end("$TAG:managers")

            try {
                context.startService(
                    Intent(
                        context,
                        MediaPlayerService::class.java
                    )
                )
            } catch (e: Throwable) {
                StatisticsManager.instance.trackException("Initializer - startService", e)
                Log.e("startService", e.message, e)
            }

            // Only the first profile emission is used: a profile without an id counts as failure,
            // and a profile with an id waits for the application load to decide between success
            // and failure.
            ProfileManager.instance.profileSubject.take(1)
                .subscribe({ profile ->

                    if (profile.id != null) {

                        ApplicationsManager.INSTANCE.loadApplication()
                        ApplicationsManager.INSTANCE.initSubject.take(1)
                            .subscribe({ init ->
                                if (init)
                                    initializationSuccess(currentActivity)
                                else {
                                    Log.d(TAG, "language init failed")

                                    initializationFail()
                                }
                            }, { error ->

                                Log.d(TAG, "profile init failed", error)

                                initializationFail()

                            })

                    } else {

                        Log.d(TAG, "profile init failed")

                        initializationFail()
                    }

                }, { error ->

                    Log.d(TAG, "profile init failed", error)

                    initializationFail()

                })
        }
    }

    fun initializationSuccess(activity: AppCompatActivity?) {

        Log.d(TAG, "success")

        CountryUtils.refreshCountries()

        // Recommended and top lists are preloaded only once a country is known; without one this
        // step is skipped but startup still succeeds.
        if (ProfileManager.instance.countryIso != null) {

            StationsManager.instance.preloadRecommended()
            ChannelsManager.instance.preloadRecommended()
            StationsManager.instance.preloadTopStations()
        }

        DownloadManager.instance.initialize()
        ShareManager.instance.initialize()
        NotificationManager.instance.initialize()
        StatisticsManager.instance.initialize(activity)

        ApplicationsManager.INSTANCE.cleanupOrphan()

        // Set before the emission, so an observer reacting to true already sees initialized as
        // true.
        initialized = true

        initializeSubject.onNext(initialized)

        Profiler.instance.end("$TAG:initialize")
    }

    fun initializationFail() {

        Log.d(TAG, "fail")

        initialized = false

        initializeSubject.onNext(initialized)

        Profiler.instance.end("$TAG:initialize")

        // retry the whole initialization after a short delay
        handler.postDelayed({
            // Re-entering initialize() starts a fresh background attempt and restarts the Profiler
            // timer; each failure schedules one more attempt 2000 ms later.
            initialize()
        }, 2000)
    }

}
