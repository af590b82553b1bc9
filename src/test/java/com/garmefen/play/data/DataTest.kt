/*
 * Starts the app as a returning user, drives the favorite managers and the Home tab, and then
 * checks two places: the app's Realm and the state the test server kept. A favorite flag changes
 * in Realm only after the server accepts the change, and the Home tab's refresh of recently played
 * streams removes streams the server no longer returns.
 */
package com.garmefen.play.data

import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.media.startAsReturningUser
import com.garmefen.play.sdks.SdkHelpers.idleUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.ext.query
import io.realm.kotlin.types.RealmInstant
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The data layer's jobs from the app's start, asserted on what Realm holds and what the API stand-in received. */
@RunWith(AppTestRunner::class)
class DataTest {

    @Test
    fun favoritesChangeLocallyAfterTheServerAnswers() {
        startAsReturningUser()
        // Waits until the start-up sync has written science-hour, so the channel has a Realm row
        // whose favorite flag can change.
        assertTrue(idleUntil(10) { realm().query<Channel>("id == $0", "science-hour").first().find() != null })
        // A local station the server does not know; UpdatePolicy.ALL overwrites a row with the
        // same id if one exists.
        realm().writeBlocking { copyToRealm(Station().apply { id = "unknown-to-server" }, UpdatePolicy.ALL) }
        // optJSONArray gives null when the user has no list yet, which becomes an empty string, so
        // contains is false.
        fun favorites(kind: String) = stubJson("state").getJSONObject(kind).optJSONArray(ProfileManager.instance.userId!!)?.toString() ?: ""
        fun flag(id: String) = realm().query<Station>("id == $0", id).first().find()!!.favorite

        StationsManager.instance.setFavoriteStatus("radio-paris", true)
        StationsManager.instance.setFavoriteStatus("unknown-to-server", true) // the stand-in answers 404
        ChannelsManager.instance.setFavoriteStatus("science-hour", true)
        assertTrue(idleUntil(5) { flag("radio-paris") && realm().query<Channel>("id == $0", "science-hour").first().find()!!.favorite })
        assertTrue(favorites("favoriteStations").contains("radio-paris") && favorites("favoriteChannels").contains("science-hour"))
        // Checked after the wait above: the 404 left this station's flag false.
        assertFalse(flag("unknown-to-server"))

        StationsManager.instance.setFavoriteStatus("radio-paris", false)
        assertTrue(idleUntil(5) { !flag("radio-paris") })
        assertFalse(favorites("favoriteStations").contains("radio-paris"))
    }

    @Test
    fun recentlyListenedRefreshDropsWhatTheServerNoLongerHas() {
        val main = startAsReturningUser()
        val played = RealmInstant.now()
        realm().writeBlocking {
            query<Stream>("id == $0", "jazz-fm-live").first().find()!!.lastPlayingTime = played
            // Has a lastPlayingTime, so it counts as recently played, but the server has no such
            // stream.
            copyToRealm(Stream().apply { id = "withdrawn-live"; live = true; lastPlayingTime = played }) // gone from the API since
        }
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Leaving Home and selecting it again triggers the refresh.
        tabs.selectedItemId = R.id.menu_library
        tabs.selectedItemId = R.id.menu_home // the Home tab refreshes what was listened to
        assertTrue(idleUntil(5) { realm().query<Stream>("id == $0", "withdrawn-live").first().find() == null })
        // The stream the server still has is kept.
        assertTrue(realm().query<Stream>("id == $0", "jazz-fm-live").first().find() != null)
    }
}
