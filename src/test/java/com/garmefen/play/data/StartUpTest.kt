package com.garmefen.play.data

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.AppTestRunner
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.model.Carousel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.ZNLanguage
import com.garmefen.play.data.realm.model.ZNString
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.sdks.SdkHelpers
import com.garmefen.play.sdks.SdkHelpers.idleUntil
import com.garmefen.play.ui.countryselector.CountrySelectorActivity
import io.realm.kotlin.ext.query
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * A new user's first start (its own JVM: the start-up chain runs once a process): Initializer fills Realm from the
 * API stand-in, the country chosen in the selector is stored and the carousels are loaded for it.
 */
@RunWith(AppTestRunner::class)
class StartUpTest {

    private fun carousel(id: String, of: (Carousel) -> List<Any?>) = realm().query<Carousel>("id == $0", id).first().find()?.let(of)

    @Test
    fun firstStartFillsRealmAndTheChosenCountryDrivesTheCarousels() {
        val main = SdkHelpers.startApp().get()
        val realm = realm()
        assertEquals(listOf("eng", "fra", "por"), realm.query(ZNLanguage::class).find().mapNotNull { it.id }.sorted())
        assertEquals("Search stations and podcasts", realm.query<ZNString>("key == $0", "eng-an_explore_search_placeholder").first().find()!!.value)
        assertEquals("Search stations and podcasts", StringsManager.instance.getString(R.string.an_explore_search_placeholder))
        assertEquals("plus_monthly", Common.instance.sharedPreferences.getString("premiumPackageId", null))
        assertEquals("Blue Note Jazz", realm.query<Station>("id == $0", "jazz-fm").first().find()!!.name)
        // the carousels with what they show, kept through the start's clean-up of orphan channels and episodes
        assertEquals(listOf("jazz-fm", "jazz-tv"), carousel("explore-jazz") { it.stations.map { s -> s.id } })
        assertEquals(listOf("jazz-stories", "science-hour"), carousel("home-podcasts") { it.channels.map { c -> c.id } })
        assertEquals("Results day", carousel("home-latest") { it.streams.map { s -> s.name } }!!.first())
        assertTrue(stubJson("state").getJSONObject("profiles").has(ProfileManager.instance.userId))

        // No country yet: MainActivity asks for one; the user searches and picks Kenya
        val request = generateSequence { shadowOf(main).nextStartedActivityForResult }
            .first { it.intent.component?.className == CountrySelectorActivity::class.java.name }
        val selector = Robolectric.buildActivity(CountrySelectorActivity::class.java, request.intent).setup().get()
        val list = selector.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(idleUntil(5) { list.childCount > 0 })
        selector.findViewById<SearchView>(R.id.searchView).setQuery("Kenya", false)
        assertTrue(idleUntil(3) { list.childCount == 1 })
        list.getChildAt(0).performClick()
        selector.findViewById<View>(R.id.continue_card).performClick()
        shadowOf(main).receiveResult(request.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        assertEquals(listOf("KE", "Kenya"), listOf(ProfileManager.instance.countryIso, ProfileManager.instance.countryName))
        assertTrue(idleUntil(10) { carousel("home-country") { it.stations.map { s -> s.id } } == listOf("nairobi-talk") })

        // A language chosen in Settings is stored, and its strings go into Realm and the strings overlay
        ApplicationsManager.INSTANCE.changeLanguage("fra")
        ApplicationsManager.INSTANCE.loadStrings(false)
        assertTrue(idleUntil(5) { StringsManager.instance.getString(R.string.an_home) == "Accueil" })
        assertEquals("fra", Common.instance.sharedPreferences.getString("language", null))
        assertEquals("Bibliothèque", realm().query<ZNString>("key == $0", "fra-an_library").first().find()!!.value)
    }
}
