/*
 * Tests the content screens of MainActivity after startAsReturningUser. Pages are reached by tab
 * selection, by taps on shown texts or ids, and by UIEventBus open events, and settle polls until
 * the shown texts or fragments match. What the app sends to the server, such as favourites,
 * comments and reports, is checked in the text stubState returns. Changes made on the server's
 * side go through request. The fixed screen qualifiers give every test the same layout size. The
 * After hook drains posted work so it cannot land in the next test.
 */
package com.garmefen.play.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.support.v4.widget.SwipeRefreshLayout
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.TestServer
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Pager as RPager
import com.garmefen.play.model.Pager
import com.garmefen.play.model.PagerLink
import com.garmefen.play.ui.browse.BrowseSearchDetailedFragment
import com.garmefen.play.ui.channel.ChannelFragment
import com.garmefen.play.ui.main.channels.NewHistoryPodcastsListFragment
import com.garmefen.play.ui.main.channels.NewPodcastsListFragment
import com.garmefen.play.ui.station.FavoriteStationsListFragment
import com.garmefen.play.ui.station.StationFragment
import com.garmefen.play.ui.station.chat.ChatItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** The content screens and the station's chat tab, each reached from the app's start as a returning user. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ScreensTest {
    /** The app's io threads may still post to the main looper: they finish here, not in the next test's set-up. */
    @After
    fun letBackgroundWorkFinish() { settle(2) }

    /**
     * The home tab: the banner pager, favourite stations, refresh by pull, and banner routes
     * before and after the banners are replaced.
     */
    @Test
    fun homeShowsPagerAndStationsRoutesBannersAndRefreshesOnPull() {
        val a = startAsReturningUser()
        val pager = a.shown(R.id.homePager).findViewById<ViewPager>(R.id.viewPager)
        // The home banners arrive from the server as four pages.
        assertTrue(settle { pager.adapter?.count == 4 })
        assertTrue(settle { "Blue Note Jazz" in a.texts() })
        // a favourite added elsewhere (on the server) shows after a pull to refresh
        request("PUT", "favorites/stations/radio-paris", mapOf("Accept-User" to userId()))
        // A pull gesture isn't simulated, so the listener is read from SwipeRefreshLayout's
        // private mListener field and onRefresh is called on it directly.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(a.shown(R.id.swipeToRefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(settle { "Radio Paris Pop" in a.texts() })
        // the first banner is station://jazz-fm: a tap opens that station
        pager.currentItem = 0
        settle(1)
        pager.getChildAt(0).findViewById<android.view.View>(R.id.image).performClick()
        assertTrue(settle { a.shows(StationFragment::class.java) && "Blue Note Jazz" in a.texts() })
        // banners that arrive later (a refresh's answer after the cached ones) replace the pages shown: reversed,
        // the first page opens the explorer
        a.onBackPressed(); settle(2)
        // Writes the home pager in a Realm transaction with its links in reverse order, passing
        // the transaction's realm to updatePager. The instance is closed once the write is done.
        RealmManager.instance.newRealmInstance().run {
            writeBlocking {
                val home = query(RPager::class, "id == $0", RPager.HOME_PAGER).first().find()!!
                ApplicationsManager.instance.updatePager(Pager().apply { links = home.links.reversed().map { link ->
                    PagerLink().apply { imageUrl = link.imageUrl; targetUrl = link.targetUrl } } }, RPager.HOME_PAGER, this)
            }
            close()
        }
        settle(2)
        // The pager is looked up again because the views may have been rebuilt when the banners
        // changed.
        val banners = a.shown(R.id.homePager).findViewById<ViewPager>(R.id.viewPager)
        // The jump is made without smooth scrolling so it lands at once. ViewPager keeps neighbour
        // pages as children, so the shown one is found as the child whose left edge equals
        // scrollX.
        banners.setCurrentItem(0, false)
        settle(1)
        (0 until banners.childCount).map { banners.getChildAt(it) }.first { it.left == banners.scrollX }
            .findViewById<View>(R.id.image).performClick()
        // After the reversal, the explorer link is first, so the tap opens the detailed search.
        assertTrue(settle { a.shows(BrowseSearchDetailedFragment::class.java) })
    }

    @Test
    fun discoverSearchesAsYouTypeAndOpensAPodcast() {
        val a = startAsReturningUser()
        // The discover tab first lists the station genres, and the search field is opened from its
        // card.
        a.selectTab(R.id.menu_discover)
        assertTrue(settle { "Jazz" in a.texts() && "Classical" in a.texts() }) // the station genres
        a.shown(R.id.search_cardView).performClick()
        (a.shown(R.id.searchTextView) as EditText).setText("jazz")
        // Typing runs the search without a submit, and one query returns both a station and a
        // podcast.
        assertTrue(settle { "Blue Note Jazz" in a.texts() && "Jazz Stories" in a.texts() })
        a.tap("Jazz Stories")
        // The channel page counts as loaded once an episode title shows.
        assertTrue(settle { a.shows(ChannelFragment::class.java) && "Kind of Blue" in a.texts() }) // its episodes
    }

    @Test
    fun exploreBannerOpensDetailedSearchThatFiltersByCountry() {
        val a = startAsReturningUser()
        val pager = a.shown(R.id.homePager).findViewById<ViewPager>(R.id.viewPager)
        assertTrue(settle { pager.adapter?.count == 4 })
        // The pager already holds four pages, so index 3 is the last banner.
        pager.setCurrentItem(3, false) // zpdeeplink://explorer.stations
        settle(1)
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }
            .findViewById<View>(R.id.image).performClick()
        // With no filter, stations of both countries are listed.
        assertTrue(settle { a.shows(BrowseSearchDetailedFragment::class.java) && "Blue Note Jazz" in a.texts() && "Radio Paris Pop" in a.texts() })
        // The countries control opens an AlertDialog list, which the next lines read from
        // ShadowDialog.
        a.shown(R.id.countries_layout).performClick(); settle(2)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Finds France's position by each adapter item's string form.
        val france = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == "France" }
        list.performItemClick(list.getChildAt(france), france, 0)
        // Choosing France keeps the French station and drops the other.
        assertTrue(settle { "Radio Paris Pop" in a.texts() && "Blue Note Jazz" !in a.texts() })
    }

    @Test
    fun libraryOpensFavouriteStationsPodcastsAndHistory() {
        val a = startAsReturningUser()
        // Each library entry is reached by its localized label, and Back returns to the library
        // before the next tap.
        a.selectTab(R.id.menu_library)
        a.tap(a.getString(R.string.an_radio_stations))
        assertTrue(settle { a.shows(FavoriteStationsListFragment::class.java) })
        a.onBackPressed(); settle(2)
        a.tap(a.getString(R.string.an_podcasts))
        assertTrue(settle { a.shows(NewPodcastsListFragment::class.java) })
        a.onBackPressed(); settle(2)
        a.tap(a.getString(R.string.an_history))
        assertTrue(settle { a.shows(NewHistoryPodcastsListFragment::class.java) })
    }

    @Test
    fun stationPageShowsDetailsTogglesFavouriteAndOpensLinksCallAndShare() {
        val a = startAsReturningUser()
        // The bus event opens the station page without going through a list.
        UIEventBus.getInstance().post(OpenStationEvent("jazz-fm"))
        assertTrue(settle { "Blue Note Jazz" in a.texts() && "Jazz Stories" in a.texts() }) // its name and shows
        a.shown(R.id.favorite_layout).performClick()
        // Matches a favoriteStations object in the server state that holds jazz-fm before its
        // closing brace.
        assertTrue(settle { Regex("\"favoriteStations\":\\{[^}]*jazz-fm").containsMatchIn(stubState()) })
        // Each nextStartedActivity call takes the oldest intent off the queue, so each check reads
        // the intent from the tap just before it.
        val started = shadowOf(a)
        a.shown(R.id.facebook_imageView).performClick()
        assertEquals("https://example.org/facebook/bluenote", started.nextStartedActivity.dataString)
        a.shown(R.id.donatePayPal).performClick()
        assertEquals("https://example.org/donate/bluenote", started.nextStartedActivity.dataString)
        // The call row starts a dial intent with the station's number.
        a.shown(R.id.ctl_layout).performClick(); settle(2)
        assertEquals("tel:+15550100", started.nextStartedActivity.dataString)
        a.shown(R.id.share).performClick(); settle(2)
        assertEquals(Intent.ACTION_CHOOSER, started.nextStartedActivity.action)
        // its show opens the channel page; Back returns to the station's page laid out as on first opening (its pager,
        // tab labels and rows), which acts on the station; the next station's page shows that one
        val tabs = { listOf(R.id.firstButton, R.id.secondButton, R.id.thirdButton).map { a.findViewById<TextView>(it).text.toString() } }
        // The station's tab labels as first shown. The first two must not be empty, and the later
        // equality check compares all three.
        val opened = tabs()
        assertTrue("" !in opened.take(2))
        a.tap("Jazz Stories")
        assertTrue(settle { a.shows(ChannelFragment::class.java) })
        a.onBackPressed()
        assertTrue(settle { a.shows(StationFragment::class.java) && "Blue Note Jazz" in a.texts() })
        val page = shownFragments(a.supportFragmentManager).filterIsInstance<StationFragment>().single().requireView()
        // The height check makes sure the rows were laid out again, not just present as views.
        assertTrue(settle { page.findViewById<ViewPager>(R.id.viewPager).adapter != null && a.withText("Jazz Stories")!!.height > 0 })
        assertEquals(opened, tabs())
        // A second tap removes the favourite, and the regex must then stop matching.
        a.shown(R.id.favorite_layout).performClick()
        assertTrue(settle { !Regex("\"favoriteStations\":\\{[^}]*jazz-fm").containsMatchIn(stubState()) })
        a.onBackPressed(); settle(2)
        UIEventBus.getInstance().post(OpenStationEvent("radio-paris"))
        // The page must show the new station and not keep the old one's content.
        assertTrue(settle { "Radio Paris Pop" in a.texts() && "Blue Note Jazz" !in a.texts() })
        a.shown(R.id.share).performClick(); settle(2)
        // The share text comes from the station shown now.
        assertTrue(started.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Radio Paris Pop"))
    }

    @Test
    fun channelPageShowsAboutPremiumCardAndTogglesFavourite() {
        val a = startAsReturningUser()
        // Opened by bus event. The page loads the channel's title and a premium card.
        UIEventBus.getInstance().post(OpenChannelEvent("paris-comedy"))
        assertTrue(settle { "Rire à Paris" in a.texts() })
        assertTrue(settle { a.shown(R.id.premiumCardView).isShown })
        a.shown(R.id.favoriteSection).performClick()
        assertTrue(settle { Regex("\"favoriteChannels\":\\{[^}]*paris-comedy").containsMatchIn(stubState()) })
    }

    @Test
    fun chatTabListsPostsAndReportsComments() {
        TestServer.start()
        // Gets an access token by posting a form-encoded password grant to the token path, then
        // reads it from the JSON with a regex. The !! throws if no token came back.
        val token = Regex("\"access_token\":\"([^\"]+)\"").find(request("POST", "auth/token", body = "grant_type=password&username=listener&password=listen"))!!.groupValues[1]
        val a = startAsReturningUser()
        // signed in as AuthActivity leaves it, EULA agreed (ProfileManager outlives a test: set on the one the app reads)
        with(ProfileManager.getInstance()) {
            // Writes to the ProfileManager the running app reads, since the app starts only once
            // per test JVM. The token, code and name are set as after a sign-in.
            setAuthAccessToken(token); authUserCode = "u-owl"; authUserName = "Night Owl"
            // commit writes at once, so the EULA flag is stored before the chat tab checks it.
            sharedPreferences.edit().putBoolean("auth_eula_agreed", true).commit()
        }
        UIEventBus.getInstance().post(OpenStationEvent("jazz-fm"))
        assertTrue(settle { "Blue Note Jazz" in a.texts() })
        // Second button is the chat tab for an audio-only station.
        a.shown(R.id.secondButton).performClick() // jazz-fm is audio only: Audio, Chat
        assertTrue(settle { "Some Coltrane please" in a.texts() })
        (a.shown(R.id.new_comment) as EditText).setText("Take Five next?")
        a.shown(R.id.send_comment).performClick()
        // The posted comment shows up in the server state as a comment field.
        assertTrue(settle { "\"comment\":\"Take Five next?\"" in stubState() })
        // another listener's comment, reported as spam from its options menu
        val row = generateSequence(a.withText("Welcome to the lounge! Requests are open.")) { it.parent as? View }
            .first { it is ChatItemView } as ChatItemView
        // The row is found by walking up the parents from the comment's text to its ChatItemView.
        row.optionsButton!!.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's click listener directly with the spam item, as a tap on that menu item
        // would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.spam))
        // The report reaches the server with the reason spam.
        assertTrue(settle { "\"reason\":\"spam\"" in stubState() })
    }
}
