/*
 * Singleton that downloads the remote application configuration, keeps its flags in shared
 * preferences, picks the UI language, and syncs localized strings, languages, pagers and player
 * resources into Realm. Network calls run on the RxJava io scheduler and are observed on the
 * computation scheduler. Every Realm read or write is then posted to one HandlerThread that owns
 * the single Realm instance. initialize must therefore run before loadApplication or any refresh:
 * until then realmHandler is null, the posts are silently skipped, and disposables are not
 * tracked. Readiness is reported through initSubject. The class also routes deep-link URLs and
 * deletes orphaned or soft-deleted records.
 */
package com.garmefen.play.data.application

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import android.webkit.URLUtil

import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.api.ApplicationsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.bus.ChangeTabAndOpenOpenSearch
import com.garmefen.play.data.bus.OpenBrowseSearchDetailedFragment
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.OpenStreamEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.carousels.CarouselsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.realm.model.ZNLanguage
import com.garmefen.play.data.realm.model.ZNString
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Application
import com.garmefen.play.model.Carousel
import com.garmefen.play.model.Localization
import com.garmefen.play.model.Pager
import com.garmefen.play.model.PlayerResources
import com.garmefen.play.model.ReportContentRequest
import com.garmefen.play.model.SMSAuthConfig
import com.garmefen.play.ui.set

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject
import io.realm.kotlin.MutableRealm
import io.realm.kotlin.Realm
import io.realm.kotlin.ext.query

import java.util.Locale

class ApplicationsManager private constructor() {

    /**
     * Set from the downloaded application in updateAppMetadata and kept only in memory, so it
     * stays false until a download succeeds.
     */
    var gdprCountry: Boolean = false
    /**
     * Null means the value is not known yet. sendGdprUserConsent overwrites it only after the
     * server accepts the change.
     */
    var gdprUserConsent: Boolean? = null
    var gdprUserConsentString: String? = null
    /**
     * Display name of the selected language, read from the ZNLanguage table or from the downloaded
     * localizations.
     */
    var languageName: String?=null
    /**
     * Language id used as the prefix of stored string keys and sent to getStrings. It is null
     * until loadApplication or changeLanguage sets it.
     */
    var language: String?=null
    /**
     * Lazy cache of the DISABLED_DOWNLOAD preference, filled by isDisabledDownload and overwritten
     * by updateAppMetadata.
     */
    private var disableDownload: Boolean? = null
    private var subscriptions: CompositeDisposable? = null
    val applicationsApi: ANRetrofit<ApplicationsApi> =
        ANRetrofit(Common.getInstance().apiUrl, ApplicationsApi::class.java)
    /**
     * Holds one value: true once strings are loaded and the app may start, false otherwise. It is
     * replaced on each loadApplication, so observers must read this field after that call and not
     * keep the old subject.
     */
    var initSubject: ReplaySubject<Boolean> = ReplaySubject.createWithSize(1)
    var appName: String? = null
    var numberEightEnabled: Boolean? = false
    var smsAuthConfig: SMSAuthConfig? = null
    var onboardingShown: Boolean = false
    var streamQueryParams:Map<String, String>?=null

    /**
     * Looper of the HandlerThread on which realm is created and used. Posting through it keeps all
     * Realm access on one thread.
     */
    var realmHandler: Handler? = null
    /**
     * Opened asynchronously inside the first task posted to realmHandler, so only tasks posted
     * later can rely on it.
     */
    var realm: Realm? = null

    fun initialize() {
        Profiler.getInstance().start("$TAG:init")
        // The guard lets initialize be called again without starting a second thread or a second
        // Realm. The disposables and the install date are still handled on each call.
        if (realmHandler == null) {
            val t = HandlerThread(TAG)
            t.start()
            realmHandler = Handler(t.looper)
            realmHandler?.post {
                realm = RealmManager.getInstance().newRealmInstance()
            }
        }

        applicationsApi.service?.getPager(null, null)

        // Any previous CompositeDisposable is replaced without being disposed, so disposables
        // tracked before a repeated call are no longer tracked.
        subscriptions = CompositeDisposable()
        val installDate = Common.getInstance().sharedPreferences.getLong("installDateMs", -1)
        // The install time is stored only when it is missing (default -1) or not positive, so
        // later calls keep the first recorded value that isFirstDayOfInstall compares against.
        if(installDate <=0){
            Common.getInstance().sharedPreferences.edit().putLong("installDateMs",System.currentTimeMillis()).apply()
        }
        Profiler.getInstance().end("$TAG:init")
    }

    fun loadApplication() {
        Log.d(TAG, "load application")
        // A fresh subject with replay size 1 lets a late subscriber still receive the single
        // result of this load.
        initSubject = ReplaySubject.createWithSize(1)
        realmHandler?.post {
            language = Common.getInstance().sharedPreferences.getString(LANGUAGE, null)
            if (language != null) {
                languageName = realm?.query<ZNLanguage>("id == $0", language)?.first()?.find()?.name
            }
            Log.d(TAG, "language=$language-$languageName")
            // A download is mandatory when no language is stored, or when the stored language has
            // no ZNLanguage row yet. The row can be missing after a first run whose database write
            // never finished.
            if (language == null || languageName == null) {
                downloadApplication().observeOn(Schedulers.computation())
                    .subscribe({ app: Application ->
                        updateAppMetadata(app)
                        // With no stored language, the device language is matched
                        // case-insensitively against localization ids. For example, an English
                        // device gives "eng" from getISO3Language, which selects a localization
                        // whose id is "eng" or "ENG". A stored language only needs its name, found
                        // by exact id match.
                        if(language==null) {
                            app.localizations.forEach {
                                if (it.id.equals(Locale.getDefault().getISO3Language(), true)) {
                                    language = it.id
                                    languageName = it.name
                                }
                            }
                        }else{
                            app.localizations.forEach {
                                if (it.id.equals(language)) {
                                    languageName = it.name
                                }
                            }
                        }
                        // Requires at least one localization in the response; first() would throw
                        // on an empty list.
                        if(language==null) { // fall back to the first available localization
                            language = app.localizations.first().id
                            languageName = app.localizations.first().name
                        }
                        Common.getInstance().sharedPreferences.set(LANGUAGE, language)
                        // The language rows are written before loadStrings(true) is called, and
                        // loadStrings(true) is what finally emits on initSubject.
                        realmHandler?.post {
                            realm?.writeBlocking {
                                updateLanguagesInDb(app, this)
                            }
                            loadStrings(true)
                        }
                    }, { error ->
                        Log.e(TAG, "couldn't load application", error)
                        // On this path no cached strings can be used, so a failed download stops
                        // startup.
                        initSubject.onNext(false)
                    })
            } else {
                // A language is already known and named, so a download only refreshes metadata and
                // languages.
                downloadApplication().observeOn(Schedulers.computation())
                    .subscribe({ app ->
                        Log.d(TAG, "new application downloaded")
                        updateAppMetadata(app)
                        realmHandler?.post {
                            val result = realm?.query<ZNString>("language == $0", language)?.find()
                            // Cached strings let startup complete at once (true is emitted before
                            // the network fetch). loadStrings(false) then refreshes them without
                            // emitting again. With no cached strings, startup waits for
                            // loadStrings(true).
                            if (result == null || result.size == 0) { // no strings stored for this language
                                Log.d(TAG, "there is no string for this language")
                                loadStrings(true)
                            } else {
                                Log.d(TAG, "language already loaded")
                                StringsManager.getInstance().initStrings(result)
                                initSubject.onNext(true)
                                loadStrings(false)
                            }
                            realm?.writeBlocking {
                                updateLanguagesInDb(app, this)
                            }
                        }
                    }, { error ->
                        Log.e(TAG, "couldn't load application", error)
                        // Offline fallback: the app starts from cached strings when they exist, so
                        // a failed download alone does not block startup.
                        realmHandler?.post {
                            val result = realm?.query<ZNString>("language == $0", language)?.find()
                            if (result == null || result.size == 0) { // no strings stored for this language
                                Log.d(TAG, "there is no string for this language")
                                loadStrings(true)
                            } else {
                                Log.d(TAG, "language already loaded")
                                loadStrings(false)
                                // Even with cached strings, this app flavour cannot start until a
                                // country is set on the profile, so false is emitted instead.
                                if(Common.getInstance().isZenoRadioApp && (ProfileManager.getInstance().countryIso == null)){ // no country selected yet, so the app cannot start
                                    Log.d(TAG,"it is a Zeno app and the user hasn't selected any country, so cannot continue")
                                    initSubject.onNext(false)
                                }else {
                                    Log.d(TAG,"the user already selected country or is not a zeno radio, so the app can start")
                                    StringsManager.getInstance().initStrings(result)
                                    initSubject.onNext(true)
                                }
                            }
                        }
                    })
            }
            // Runs on the Realm thread right after the downloads are started, without waiting for
            // them to finish.
            CarouselsManager.getInstance().initialize()
        }
    }

    fun isGdprCountry(): Boolean {
        return gdprCountry
    }

    fun isGdprUserConsent(): Boolean? {
        return gdprUserConsent
    }

    /**
     * The local consent flag changes only after the server call succeeds. On failure the old value
     * is kept and the error is only logged. The subscription is not added to subscriptions.
     */
    fun sendGdprUserConsent(enable: Boolean) {
        applicationsApi.service?.setGdprUserConsent(Common.getInstance().applicationName, enable)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe({
                gdprUserConsent = enable
            }, { t ->
                Log.e(TAG, "could not update user consent $enable", t)
            })
    }
    /**
     * Same flow as sendGdprUserConsent but for the consent string. The default argument sends an
     * empty string.
     */
    fun sendGdprUserConsentString(consent: String="") {
        applicationsApi.service?.setGdprUserStringConsent(Common.getInstance().applicationName, consent)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe({
                gdprUserConsentString = consent
            }, { t ->
                Log.e(TAG, "could not update user consent $consent", t)
            })
    }

    /**
     * Fetches one named pager and stores it through updatePager on the Realm thread. Failures are
     * only logged. The disposable is tracked in subscriptions.
     */
    fun refreshPager(appName: String, pagerName: String) {
        Profiler.getInstance().start("$TAG:refreshPager $pagerName")
        applicationsApi.service?.getPager(appName, pagerName)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe({ loaded: Pager ->
                realmHandler?.post {
                    realm?.writeBlocking {
                        updatePager(loaded, pagerName, this)
                    }
                }
            }, { throwable: Throwable? ->
                Log.w(TAG, "refreshPager failed $pagerName", throwable)
            })?.apply { subscriptions?.add(this) }
        Profiler.getInstance().end("$TAG:refreshPager $pagerName")
    }

    /**
     * Runs as a single write transaction on the Realm thread. It removes channels with no station,
     * streams with no station, no channel and no download, and every row flagged deleted.
     */
    fun cleanupOrphan() {
        realmHandler?.post {
            realm?.writeBlocking {
                Log.d(TAG, "cleanup orphans....")
                // TRUEPREDICATE matches every row, so the orphan check is done in Kotlin on the
                // whole table.
                val orphanChannels = this.query<Channel>("TRUEPREDICATE").find().filter {
                    it.stationRef.isEmpty()
                }.toList()
                orphanChannels.forEach {
                    // findLatest returns null for an object that is no longer valid, and such
                    // objects are skipped instead of deleted twice.
                    findLatest(it)?.let {
                        delete(it)
                    }
                }
                Log.d(TAG, "Found orphan channels to delete${orphanChannels.size}")
                val orphanStreams = this.query<Stream>("TRUEPREDICATE").find().filter {
                    // A downloaded stream is kept even when nothing references it, so offline
                    // content survives cleanup.
                    !DownloadManager.getInstance().isStreamDownloaded(it) && it.stationRef.isEmpty() && it.channelRef.isEmpty()
                }.toList()
                orphanStreams.forEach {
                    findLatest(it)?.let {
                        delete(it)
                    }
                }
                Log.d(TAG, "Found orphan streams to delete${orphanStreams.size}")
                // These queries run after the orphan deletions in the same transaction, so rows
                // already removed do not appear again.
                val deletedStreams = this.query<Stream>("deleted == true").find()
                deletedStreams.forEach { stream ->
                    findLatest(stream)?.let {
                        delete(it)
                    }
                }
                val deletedChannels = this.query<Channel>("deleted == true").find()
                deletedChannels.forEach { stream ->
                    findLatest(stream)?.let {
                        delete(it)
                    }
                }
            }
        }
    }

    /**
     * Premium means updateAppMetadata stored a non-empty package id. Both null and "" count as not
     * premium.
     */
    fun isPremiumPackage(): Boolean{
        val premiumPackageId: String? = Common.getInstance().sharedPreferences.getString("premiumPackageId", null)
        return !(premiumPackageId==null||premiumPackageId.isEmpty())
    }

    val youtubeApiKey: String
        get(){
        return Common.getInstance().sharedPreferences.getString("youtubeApiKey", "") ?: ""
    }

    fun hasPlusTab(): Boolean{
        // Shown only for a premium package, a user who is not subscribed, and a build whose
        // cfg_zeno_app resource is true.
        return isPremiumPackage()&&!ProfileManager.getInstance().isSubscribed()&& Common.getInstance().context.resources.getBoolean(R.bool.cfg_zeno_app)
    }

    /**
     * Read from preferences on each access, so it reflects the last successful download even
     * offline. It is null if none was stored.
     */
    val contentType: Application.ContentTypeEnum?
        get() {
            val value = Common.getInstance().sharedPreferences.getString("contentType", null)
                ?: return null

            return Application.ContentTypeEnum.fromValue(value)
        }
    fun hasVideoContent(): Boolean{
        // True for both VIDEO and MIXED content types.
        return contentType == Application.ContentTypeEnum.VIDEO||contentType == Application.ContentTypeEnum.MIXED
    }

    private val showVideosTab: Boolean
        get() = Common.getInstance().sharedPreferences.getBoolean("show_videos_tab",false) == true

    /**
     * The first call reads the preference and later calls use the cached value. updateAppMetadata
     * refreshes both.
     */
    fun isDisabledDownload(): Boolean{
        if(disableDownload == null) disableDownload = Common.getInstance().sharedPreferences.getBoolean(DISABLED_DOWNLOAD,false)
        return disableDownload?:false
    }

    fun hasVideoTab(): Boolean{
        // Only mixed content shows a separate videos tab, and only when the remote flag allowed
        // it.
        return contentType == Application.ContentTypeEnum.MIXED && showVideosTab
    }

    /**
     * Null when the API service is unavailable. Results are delivered on the Android main thread,
     * unlike the other calls here.
     */
    val freeResourcesObservable: Observable<PlayerResources>?
        get() = applicationsApi.service?.getFreeResources()?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())

    /**
     * Requests resources for a single id and merges the answer into Realm through
     * updatePlayerResources. Failures are only logged.
     */
    fun refreshPlayerResources(resourceId: String) {

        Profiler.getInstance().start("$TAG:refreshPlayerResources:$resourceId")
        applicationsApi.service?.getPlayerResources(listOf(resourceId))
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe({ t: PlayerResources ->
                realmHandler?.post {
                    realm?.writeBlocking {
                        updatePlayerResources(t,this)
                    }
                }
            }, { throwable: Throwable? ->
                Log.w(TAG, "refreshPlayerResources failed", throwable)
            })?.apply { subscriptions?.add(this) }
        Profiler.getInstance().end("$TAG:refreshPlayerResources:$resourceId")

    }


    /**
     * Finds the pager by name or creates and copies a managed one. It then applies the remote data
     * and returns the managed object. It must run inside a write transaction, such as the one
     * refreshPager opens.
     */
    fun updatePager(p: Pager, pagerName: String, realm: MutableRealm): com.garmefen.play.data.realm.model.Pager {
        var pager = realm.query<com.garmefen.play.data.realm.model.Pager> ( "id == $0",pagerName) .first().find()
        if (pager == null) {
            Log.d(TAG, "createPager $pagerName")
            pager = com.garmefen.play.data.realm.model.Pager().apply{
                id= pagerName
            }
            pager = realm.copyToRealm(pager!!)
        }
        // The Boolean result is used only to decide whether to log.
        if (pager!!.updateWithRemoteData(p)) {
            Log.d(TAG, "updatePager $pagerName")
        }
        return pager
    }


    /**
     * Dispatches by URL scheme. Resources already in realm open at once when postEvent is true.
     * Otherwise they are fetched.
     */
    fun handleUrl(url: String, postEvent: Boolean, realm: Realm, context: Context){
        if (TextUtils.isEmpty(url)) return

        if (postEvent) Log.d(TAG, "Handle URL: $url")
        if(url.startsWith("station://")) {
            val stationId= Utils.getResourceIdFromUrl(url)
            // Only a station-not-found refresh posts the open event after its callback. A
            // refreshed channel or stream is only fetched, not opened.
            val stationFound =  realm.query<Station>( "id == $0",stationId).first().find()!=null
            if(stationFound && postEvent)
                UIEventBus.getInstance().post(OpenStationEvent(stationId))
            else {
                StationsManager.getInstance().refreshStation(stationId) {
                    if (it != null && postEvent)
                        UIEventBus.getInstance().post(OpenStationEvent(stationId))
                }
            }

        } else if(url.startsWith("channel://")) {
            val channelId = Utils.getResourceIdFromUrl(url)
            val found = realm.query<Channel>( "id == $0",channelId).first().find()
            if(found != null && postEvent)
                UIEventBus.getInstance().post(OpenChannelEvent(channelId))
            else
                ChannelsManager.getInstance().refreshChannel(channelId)

        } else if(url.startsWith("stream://")) {
            val streamId = Utils.getResourceIdFromUrl(url)
            val found = realm.query<Stream>( "id == $0",streamId).first().find()
            if(found != null && postEvent)
                UIEventBus.getInstance().post(OpenStreamEvent(found))
            else
                refreshPlayerResources(streamId)
        }else if(url.startsWith("zpdeeplink://")){
            // The text after the prefix selects an explorer section. Destinations other than the
            // three listed are ignored.
            val destination = url.replace("zpdeeplink://","")
            Log.d(TAG,"Handle URL destination: $destination")
            when(destination){
                "explorer.stations" -> {
                    Log.d(TAG,"destination stations")
                    UIEventBus.getInstance().post(ChangeTabAndOpenOpenSearch(OpenBrowseSearchDetailedFragment("",Carousel.TypeEnum.STATIONS)))
                }
                "explorer.podcasts" -> {
                    Log.d(TAG,"destination podcasts")
                    UIEventBus.getInstance().post(ChangeTabAndOpenOpenSearch(OpenBrowseSearchDetailedFragment("",Carousel.TypeEnum.CHANNELS)))
                }
                "explorer.shows" -> {
                    Log.d(TAG,"destination shows")
                    UIEventBus.getInstance().post(ChangeTabAndOpenOpenSearch(OpenBrowseSearchDetailedFragment("",Carousel.TypeEnum.STREAMS)))
                }

            }
        } else if(postEvent) {
            openLink(url, context)
        }
    }

    /**
     * Order matters: stations are written first, so channels and live streams in the same payload
     * can be linked to them. Channels are written before streams are attached to them.
     */
    fun updatePlayerResources(playerResources: PlayerResources, realm: MutableRealm){
        playerResources.stations.forEach {
            StationsManager.getInstance().updateStation(it, realm)
        }
        playerResources.channels.forEach {
            val channel =ChannelsManager.getInstance().updateChannel(it, realm)
            // A channel is attached only when its station already exists in realm. Otherwise it is
            // stored without a station link, and cleanupOrphan may delete it later.
            it.stationId?.let {
                val station = realm.query<Station>("id == $0",it).first().find()
                if (station != null) {
                    ChannelsManager.getInstance().addChannelToStation(channel, station)
                }
            }

        }
        playerResources.streams.forEach {
            StreamsManager.getInstance().updateStream(it, realm)
            if(it.live) {
                StreamsManager.getInstance().addLiveStreamToStation(it.id, it.stationId, realm)
            }else {
                StreamsManager.getInstance().addStreamToChannel(it.id, it.channelId, realm)
            }
        }
    }

    /**
     * Only stores and remembers the id. Strings are not reloaded here, so the caller must call
     * loadStrings for the new language to take effect.
     */
    fun changeLanguage(lang: String){
        Log.d(TAG,"changeLanguage $lang")
        Common.getInstance().sharedPreferences.set(LANGUAGE, lang)
        language = lang
    }

    /**
     * With no SMS auth config the skippable count is 0, so every count, including 0, is reported
     * as exceeded.
     */
    fun countSkipExcedeed(currentCount: Int): Boolean{
        if(currentCount>=this.smsSkippableCount()) return true
        return false
    }

    fun smsSkippableCount(): Int{
        smsAuthConfig?.let{
            return it.skippableCount
        }?: return 0

    }
    fun isHardStop(): Boolean{
        smsAuthConfig?.let{
            return it.hardStop
        } ?: return false
    }
    fun isSmsAuthEnabled(): Boolean {
        return smsAuthConfig != null
    }

    /**
     * With displayAfter = 3, counts 0 to 2 return false and 3 or more return true. Without an SMS
     * auth config the result is always true.
     */
    fun countAppStartsExcedeed(currentCount: Int): Boolean{
        smsAuthConfig?.let{
            if(currentCount < it.displayAfter){
                return false
            }
        }
        return true
    }

    private fun callPayPhoneAuth(app: Application){
        if(app.payfoneAuthRequired){
            ProfileManager.getInstance().callPayphoneAuthenticate()
        }
    }


    /**
     * Invalid URLs are ignored. A null context also makes this a no-op. A missing handler activity
     * is logged rather than thrown.
     */
    fun openLink(url: String, context: Context?) {
        if(URLUtil.isValidUrl(url)) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                context?.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, "no activity found to open link", e)
            }
        }
    }

    /**
     * Upserts one ZNLanguage per localization by id and overwrites the name of existing rows.
     * Languages no longer present remotely are left in place. It must run inside a write
     * transaction.
     */
    fun updateLanguagesInDb(app: Application, realm: MutableRealm) {
        app.localizations.forEach { language: Localization ->
            Log.d(TAG, "addLanguage ${language.id}-${language.name}")
            var znLanguage = realm.query<ZNLanguage>( "id == $0",language.id).first().find()
            if (znLanguage == null) {
                znLanguage = ZNLanguage().apply{
                    id = language.id
                    name = language.name
                }
                realm.copyToRealm(znLanguage)
            } else {
                znLanguage.name = language.name
            }
        }
    }

    private fun downloadApplication(): Observable<Application> {
        // Assumes the API service exists, and throws at once if it does not. The call runs on io,
        // and callers choose the observe scheduler.
        val application = applicationsApi.service!!.getApplication(Common.getInstance().applicationName, ProfileManager.getInstance().carrier)
            .subscribeOn(Schedulers.io())
        return application
    }

    /**
     * Values are written to preferences so the getters above keep working on later launches that
     * cannot download. The flags below are kept only in memory.
     */
    internal fun updateAppMetadata(app: Application) {
        Common.getInstance().sharedPreferences.set("premiumPackageId", app.premiumPackageId)
        Common.getInstance().sharedPreferences.set("youtubeApiKey", app.youtubeApiKey)
        Common.getInstance().sharedPreferences.set("contentType", app.contentType?.toString())
        Common.getInstance().sharedPreferences.set("show_videos_tab", app.showVideoTab?:false)
        Common.getInstance().sharedPreferences.set(DISABLED_DOWNLOAD, app.downloadsDisabled)
        disableDownload = app.downloadsDisabled
        numberEightEnabled = app.numberEightEnabled
        smsAuthConfig = app.smsAuth
        gdprCountry = app.gdprCountry
        gdprUserConsent = app.gdprUserConsent
        streamQueryParams = app.streamQueryParams
        callPayPhoneAuth(app)
        // When downloads are disabled remotely, all downloaded streams are removed, not just
        // hidden.
        if(disableDownload==true) DownloadManager.getInstance().deleteAllStreams()
    }

    /**
     * Fetches all strings for the current language and upserts them into Realm. It then loads
     * every stored string for that language into StringsManager. Only when initStage is true does
     * it emit the result on initSubject.
     */
    fun loadStrings(initStage: Boolean, callback: (() -> Unit)?=null) {
        Log.d(TAG, "loadStrings")
        applicationsApi.service!!.getStrings(Common.getInstance().applicationName, language)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .subscribe({ map: Map<String, String?> ->
                realmHandler?.post {
                    realm?.writeBlocking {
                        Log.d(TAG, "update  " + map.size + " strings for " + language)
                        for ((key, value) in map) {
                            // Stored keys are prefixed with the language. Language "eng" and key
                            // "title" give "eng-title", while id holds the bare key "title". Each
                            // language therefore keeps its own rows.
                            var string = query<ZNString>( "key == $0","$language-$key").first().find()
                            if (string == null) {
                                string = ZNString().apply {
                                    this.key = "${this@ApplicationsManager.language}-$key"
                                    this.id = key
                                    this.value = value
                                    this.language = this@ApplicationsManager.language
                                }
                                copyToRealm(string!!)
                            } else {
                                string.id = key
                                string.value = value
                                string.language = language
                            }
                        }

                        Log.d(TAG, "update finished")
                    }
                    // Reads every stored string for the language, not just the ones just fetched,
                    // so strings cached earlier stay available.
                    val result = realm?.query<ZNString>("language == $0", language)?.find()

                    if (result!=null && result.size > 0) {
                        StringsManager.getInstance().initStrings(result)
                        if (initStage) {
                            initSubject.onNext(true)
                        }
                    } else {
                        Log.d(TAG, "no strings found")
                        if (initStage) {
                            initSubject.onNext(false)
                        }
                    }
                }
                // Invoked on the computation thread right after the Realm work is posted, so it
                // can run before strings are written or StringsManager is updated.
                callback?.invoke()
            }, { t: Throwable? ->
                Log.e(TAG, "error loading strings", t)
                // A failed fetch emits false only when it is part of startup, and the callback is
                // still invoked.
                if (initStage) {
                    initSubject.onNext(false)
                }
                callback?.invoke()
            })?.apply { subscriptions?.add(this) }
    }

    /**
     * Builds the report and returns the uncommitted call. The caller must subscribe to send it.
     * Returns null when the service is unavailable.
     */
    fun sendReportContent(reasonEnum: ReportContentRequest.ReasonEnum, podcastKeyOrPrettyUrl: String?, stationKeyOrPrettyUrl: String?): Completable? {
        val request = ReportContentRequest()
        request.reason = reasonEnum
        request.podcastKeyOrPrettyUrl = podcastKeyOrPrettyUrl
        request.stationKeyOrPrettyUrl = stationKeyOrPrettyUrl
        return applicationsApi.service?.reportContent(request)
    }

    /**
     * Compares against the time stored by initialize. If none was stored, the default -1 makes the
     * difference huge, so the result is false.
     */
    fun isFirstDayOfInstall(): Boolean {
        val installDate = Common.getInstance().sharedPreferences.getLong("installDateMs", -1)
        val now = System.currentTimeMillis()
        val differenceMs = now - installDate
        return differenceMs < 86400000 //considered less than 24 hours
    }

    companion object {
        internal const val TAG = "ApplicationsManager"
        private const val LANGUAGE = "language"
        private const val DISABLED_DOWNLOAD = "disabled_download"
        /**
         * Created eagerly when the class loads. INSTANCE, instance and getINSTANCE all return this
         * same object.
         */
        @JvmField val INSTANCE = ApplicationsManager()
        val instance get() = INSTANCE
        fun getINSTANCE() = INSTANCE
    }
}
