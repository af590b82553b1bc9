/*
 * Calls the methods of each API interface through ANRetrofit against the test server at Common's
 * apiUrl, and checks the parsed model objects. Every call blocks on its Rx type (blockingFirst,
 * blockingGet or blockingAwait), so an HTTP error is thrown on the test thread and fails the test.
 * Writes are checked afterwards through stubJson, which reads what the server kept in its state or
 * statistics page. Later assertions often read what earlier calls in the same test wrote, so the
 * order of calls within each test matters.
 */
package com.garmefen.play.data

import com.garmefen.play.AppTestRunner
import com.garmefen.play.Common
import com.garmefen.play.api.*
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.model.*
import com.garmefen.play.sdks.SdkHelpers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.HttpException
import java.util.Date

/**
 * Each method of the API's interfaces, through ANRetrofit with the arguments its callers give, against the stand-in:
 * the answers parsed into the model, and what the stand-in kept of the requests.
 */
@RunWith(AppTestRunner::class)
class ApiTest {
    /**
     * Builds a new ANRetrofit on every call and returns its service for the given interface,
     * always pointed at Common's apiUrl.
     */
    private fun <T> api(type: Class<T>): T = ANRetrofit(Common.instance.apiUrl, type).service
    private val app get() = Common.instance.applicationName
    private val user get() = ProfileManager.instance.userId!!

    @Before
    fun start() {
        SdkHelpers.startApp() // a registered user, whose id goes out as Accept-User
    }

    @Test
    fun applicationsCountriesTagsAds() {
        val api = api(ApplicationsApi::class.java)
        val a = api.getApplication(app, ProfileManager.instance.carrier).blockingFirst()
        assertEquals(listOf("eng", "fra", "por"), a.localizations.map { it.id })
        // Four fields are compared as one list, so a failure message shows all four actual values
        // together.
        assertEquals(listOf("plus_monthly", 3, "android-app", false), listOf(a.premiumPackageId, a.smsAuth.skippableCount, a.streamQueryParams["source"], a.payfoneAuthRequired))
        assertEquals(true, api.getApplication(app, "Stub Mobile").blockingFirst().payfoneAuthRequired)
        assertEquals(listOf("station://jazz-fm", "channel://jazz-stories", "stream://morning-briefing-3", "zpdeeplink://explorer.stations"),
            api.getPager(app, "home").blockingFirst().links.map { it.targetUrl })
        assertEquals("Home", api.getStrings(app, "eng").blockingFirst()["an_home"])
        api.setGdprUserConsent(app, true).blockingAwait()
        api.setGdprUserStringConsent(app, "").blockingAwait() // sendGdprUserConsentString's default
        api.setGdprUserStringConsent(app, "CPx/y+z").blockingAwait()
        assertEquals(true, api.getApplication(app, null).blockingFirst().gdprUserConsent)
        val free = api.freeResources.blockingFirst().stations.map { it.id }
        assertTrue("jazz-fm" in free && "classics-plus" !in free)
        // The id "gone" matches nothing, so each of stations, channels and streams is expected to
        // hold exactly one item, and single() fails otherwise.
        val res = api.getPlayerResources(listOf("jazz-fm", "jazz-stories", "jazz-fm-live", "gone")).blockingFirst()
        assertEquals(listOf("jazz-fm", "jazz-stories", "jazz-fm-live", 3),
            listOf(res.stations.single().id, res.channels.single().id, res.streams.single().id, res.channels[0].streams.size))
        val isos = listOf("US", "FR", "BR", "KE", "DE")
        assertEquals(isos, api.countries.blockingFirst().map { it.iso })
        // The same five ISO codes, in the same order, are expected from both the applications and
        // the countries endpoints.
        assertEquals(isos, api(CountriesApi::class.java).listCountries().blockingFirst().map { it.iso })
        api.reportContent(ReportContentRequest().apply { reason = ReportContentRequest.ReasonEnum.SPAM_MISLEADING; stationKeyOrPrettyUrl = "jazz-fm" }).blockingAwait()
        val tags = api(TagsApi::class.java).get().blockingFirst()
        assertEquals(listOf(2, 5), listOf(tags.first { it.name == "Jazz" }.stationCount, tags.first { it.type == Tag.TypeEnum.LOCATION }.children.size))
        // Six ad configs, of which the last three have no placement.
        assertEquals(listOf(AdConfig.PlacementEnum.HOME, AdConfig.PlacementEnum.PLAYER, AdConfig.PlacementEnum.PROGRAM_LIST, null, null, null),
            api(AdsApi::class.java).appConfigs.blockingFirst().appAds.map { it.placement })
        val state = stubJson("state")
        assertEquals(listOf(true, "CPx/y+z"), listOf(state.getJSONObject("gdprConsents").get(user), state.getJSONObject("gdprConsents").get("$user:string")))
        assertEquals("SPAM_MISLEADING", state.getJSONArray("reports").let { it.getJSONObject(it.length() - 1) }.getJSONObject("report").get("reason"))
    }

    @Test
    fun stationsChannelsFavoritesRecommendedCarouselsShares() {
        val stations = api(StationsApi::class.java)
        val jazz = stations.getStation("jazz-fm", ProfileManager.instance.carrier).blockingFirst()
        assertEquals(listOf("Blue Note Jazz", "jazz-fm-live", "jazz-stories", "jazz-lounge"), listOf(jazz.name, jazz.liveStreams[0].id, jazz.channels[0].id, jazz.chatTopic))
        assertEquals(7, stations.list(null).blockingFirst().size)
        assertEquals(setOf("jazz-fm", "jazz-tv"), stations.list("genre-jazz").blockingFirst().map { it.id }.toSet())
        stations.addNewStation(UserStation().apply { stationName = "Lake FM"; streamUrl = "http://127.0.0.1:18080/live/lake" }).blockingAwait()
        val ch = api(ChannelsApi::class.java).getChannel("jazz-stories").blockingFirst()
        assertEquals(listOf("Jazz Stories", "jazz-fm", 3), listOf(ch.name, ch.station.id, ch.streams.size))

        val fav = api(FavoritesApi::class.java)
        fav.addFavoriteStation("radio-paris").blockingAwait()
        assertEquals("science-hour", fav.addFavoriteChannel("science-hour").blockingFirst().id)
        assertEquals(listOf("radio-paris"), fav.favoriteStations.blockingFirst().map { it.id })
        // The station nairobi-talk is not added by this test, yet it is expected in
        // favoriteChannels' stations list next to the added channel.
        fav.favoriteChannels.blockingFirst().let { assertEquals(listOf("science-hour", "nairobi-talk"), listOf(it.channels.single().id, it.stations.single().id)) }
        // If the call succeeded, exceptionOrNull is null and the cast throws, so the test fails
        // either way unless the server answers 404.
        assertEquals(404, (runCatching { fav.addFavoriteStation("gone").blockingAwait() }.exceptionOrNull() as HttpException).code())
        fav.deleteFavoriteStation("radio-paris").blockingAwait()
        fav.deleteFavoriteChannel("science-hour").blockingAwait()
        // A sum of zero means both lists are empty after the two deletes; the stations inside
        // favoriteChannels are not counted.
        assertEquals(0, fav.favoriteStations.blockingFirst().size + fav.favoriteChannels.blockingFirst().channels.size)

        val rec = api(RecommendedApi::class.java)
        assertEquals(listOf("samba-brasil"), rec.getStations(null, "BR", 1).blockingFirst().map { it.id })
        assertEquals(listOf("jazz-tv"), rec.getStations("VIDEO", null, null).blockingFirst().map { it.id })
        assertEquals("jazz-tv-sessions", rec.getChannels("VIDEO", "US", null).blockingFirst().channels.single().id)
        // Index 1, home-country, holds the stations for the country passed as the third argument.
        val carousels = api(CarouselsApi::class.java).getCarousels("HOME", null, "Kenya").blockingFirst()
        assertEquals(listOf("home-featured", "home-country", "home-latest", "home-podcasts"), carousels.map { it.id })
        assertEquals(listOf("nairobi-talk"), carousels[1].resources.stations.map { it.id })

        val share = api(ShareApi::class.java)
        // The share code is the last path segment of the share link, and it resolves back to the
        // same station id.
        assertEquals("jazz-fm", share.getShareCodeDetails(jazz.shareLink.substringAfterLast('/')).blockingFirst().stationId)
        assertEquals("jazz-stories", share.getShareCodeDetails(ch.shareLink.substringAfterLast('/')).blockingFirst().channelId)
        assertEquals("Lake FM", stubJson("state").getJSONArray("stationProposals").getJSONObject(0).get("stationName"))
    }

    @Test
    fun search() {
        val search = api(SearchApi::class.java)
        val p = SearchParams().apply { query = "jazz"; maxResults = 30; putFiltersItem("country", listOf("United States")) }
        assertEquals(setOf("jazz-fm", "jazz-tv"), search.searchStations(p).blockingFirst().map { it.objectID }.toSet())
        // Clears the query and the country filter, so only the content_type filter applies to the
        // next search.
        p.query = null; p.filters = null; p.putFiltersItem("content_type", listOf("World"))
        assertEquals("Samba Brasil", search.searchStations(p).blockingFirst().single().station_name)
        val podcasts = SearchParams().apply { putFiltersItem("categories", listOf("Music")) }
        assertEquals(listOf("jazz-stories", "jazz-tv-sessions"), search.searchPodcasts(podcasts, "").blockingFirst().map { it.objectID })
        // The categories filter stays set, so the query narrows the two Music podcasts to one.
        podcasts.query = "standards"
        assertEquals(listOf("jazz-stories"), search.searchPodcasts(podcasts, null).blockingFirst().map { it.objectID })
        search.searchContent("Kenya").blockingFirst().let {
            assertEquals(listOf("KE", "nairobi-talk"), listOf(it.popularCountryResults.country.iso, it.popularCountryResults.results[0].uid))
            assertTrue(it.resources.stations.any { s -> s.id == "nairobi-talk" })
        }
        assertEquals(6, search.stationGenres.blockingFirst().size)
        assertTrue(search.stationCountries.blockingFirst().any { it.name == "Kenya" })
        assertTrue(search.stationLanguages.blockingFirst().any { it.name == "English" })
        assertEquals("Arts", search.podcastCategories.blockingFirst().first { it.id == "Music" }.parent)
        assertTrue(search.podcastCountries.blockingFirst().any { it.name == "France" })
        assertTrue(search.podcastLanguages.blockingFirst().isNotEmpty())
        assertEquals("jazz-tv", search.getRelatedStations("jazz-fm", 30).blockingFirst()[0].objectID)
        assertEquals("jazz-tv-sessions", search.getRelatedPodcasts("jazz-stories", 30).blockingFirst()[0].objectID)
    }

    @Test
    fun authNotificationsTopicsStatisticsChat() {
        val auth = api(AuthApi::class.java)
        val other = auth.registerAnonymous("ad-1").blockingFirst()
        assertEquals("US", other.country)
        assertEquals(user, auth.updateProfile(UserProfile().apply { id = user; phoneNumber = "+15550199" }).blockingFirst().id)
        assertEquals("+15550100", auth.notifyCTLCall(CtlCallContext().apply { stationId = "jazz-fm" }).blockingFirst().number)
        auth.authenticateWithPayfone().blockingAwait()
        val token = auth.getStreamToken("classics-plus-live").blockingGet()
        assertEquals(listOf(StreamToken.TypeEnum.QUERY, "token"), listOf(token.type, token.name))

        api(NotificationsApi::class.java).run { setStatus(false).blockingAwait(); register("push-token-1").blockingAwait() }
        api(TopicsApi::class.java).run { subscribe("jazz-lounge").blockingAwait(); subscribe("nairobi-talk").blockingAwait(); unsubscribe("jazz-lounge").blockingAwait() }
        api(StatisticsApi::class.java).run {
            create(Statistic().apply { timestamp = Date(); events = listOf(Event().apply { type = Event.TypeEnum.PLAYER; name = Event.NameEnum.PLAY; stationId = "api-test" }) }).blockingAwait()
            createContentRatingEvent(ContentRatingEvent().apply { value = ContentRatingEvent.ValueEnum.LIKE; streamId = "jazz-fm-live" }).blockingAwait()
        }

        val chat = api(ChatApi::class.java)
        assertEquals(listOf("Some Coltrane please"), chat.getCommentsForTopic("jazz-lounge", 1).blockingFirst().map { it.comment })
        assertEquals(2, chat.getCommentsForTopic("jazz-lounge", null).blockingFirst().size)
        chat.getTopicById("jazz-lounge").blockingFirst()
        val comment = ChatComment().apply { this.comment = "Hello" }
        // Without an access token the post is refused with 401.
        assertEquals(401, (runCatching { chat.postComment("jazz-lounge", comment).blockingFirst() }.exceptionOrNull() as HttpException).code())
        ProfileManager.instance.setAuthAccessToken(chatSignIn("listener", "listen"))
        val posted = chat.postComment("jazz-lounge", comment).blockingFirst()
        assertEquals("Night Owl", posted.user.name)
        chat.reportComment(posted.id, "spam").blockingAwait()
        chat.reportUser("u-host", "jazz-lounge", ProfileManager.instance.accessToken).blockingAwait()
        // Cleared so that later calls in this JVM run without a chat sign-in.
        ProfileManager.instance.setAuthAccessToken(null)

        val state = stubJson("state")
        assertEquals(listOf("+15550199", true, false, "push-token-1", "nairobi-talk", "ad-1"), listOf(
            state.getJSONObject("profiles").getJSONObject(user).get("phoneNumber"), state.getJSONObject("profiles").getJSONObject(user).get("carrierVerified"),
            state.getJSONObject("notificationStatus").get(user), state.getJSONObject("pushTokens").get(user),
            state.getJSONObject("topicSubscriptions").getJSONArray(user).join(",").replace("\"", ""), state.getJSONObject("profiles").getJSONObject(other.id).get("advertisingIdentifier")))
        assertTrue(state.getJSONObject("comments").getJSONArray("jazz-lounge").getJSONObject(2).getBoolean("isFlaggedForReview"))
        val stats = stubJson("statistics")
        assertTrue(stats.getJSONArray("events").toString().contains("\"stationId\":\"api-test\",\"user\":\"$user\""))
        assertEquals("LIKE", stats.getJSONArray("contentRatings").let { it.getJSONObject(it.length() - 1) }.get("value"))
    }
}
