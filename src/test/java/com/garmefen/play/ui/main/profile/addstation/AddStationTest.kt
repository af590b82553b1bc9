package com.garmefen.play.ui.main.profile.addstation

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.TestServer
import com.garmefen.play.data.bus.AddNewStationViewEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.media.startAsReturningUser
import com.garmefen.play.media.broadcast.tap
import com.garmefen.play.media.idleUntil
import com.garmefen.play.ui.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.net.URL

/**
 * No screen that a user reaches opens the add-station dialog; the profile screen (unreachable) posts
 * AddNewStationViewEvent, which MainActivity answers with AddStationDialog.showDialog. The test posts that event.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AddStationTest {

    private inline fun <reified T> MainActivity.dialog(): T? = supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    private fun proposals() = URL(TestServer.server.baseUrl() + "_stub/state").readText().substringAfter("\"stationProposals\"")

    @Test
    fun aProposedStationIsUploaded() {
        val a = startAsReturningUser()
        UIEventBus.getInstance().post(AddNewStationViewEvent())
        assertTrue(idleUntil(3000) { a.dialog<AddStationDialog>()?.view?.isShown == true })
        val v = a.dialog<AddStationDialog>()!!.requireView()
        v.findViewById<EditText>(R.id.station_name_input).setText("Harbor FM")
        v.findViewById<EditText>(R.id.stream_url_input).setText("http://127.0.0.1:18080/live/harbor")
        v.findViewById<EditText>(R.id.email_address_input).setText("owner@harbor.example")
        val submit = v.findViewById<View>(R.id.add_station_button)
        submit.performClick() // the terms are not accepted: nothing is sent
        idleUntil(1000) { false }
        assertNotNull(v.findViewById<CheckBox>(R.id.agree_terms).error)
        assertFalse("Harbor FM" in proposals())

        v.findViewById<CheckBox>(R.id.agree_terms).isChecked = true
        // the rows open their lists once the countries and genres have come from the API
        val country = v.findViewById<View>(R.id.country_layout)
        val genre = v.findViewById<View>(R.id.genre_layout)
        assertTrue(idleUntil(3000) { country.hasOnClickListeners() && genre.hasOnClickListeners() })
        // the list reports the user's own country as picked when it opens (CountrySelectorAdapter), which closes it
        country.performClick()
        assertTrue(idleUntil(2000) { v.findViewById<TextView>(R.id.country_button).text.toString() == "United States" })
        // the country list can be made again, as a rotation or a restored process makes it
        assertNotNull(a.supportFragmentManager.fragmentFactory.instantiate(a.classLoader, CountriesDialog::class.java.name))
        genre.performClick()
        assertTrue(idleUntil(2000) { a.dialog<TagsDialog>()?.view?.isShown == true })
        tap(a.dialog<TagsDialog>()!!.requireView(), "News")
        submit.performClick()
        assertTrue(idleUntil(5000) { a.dialog<StationAddedDialog>()?.view?.isShown == true })
        val sent = proposals()
        assertTrue(sent, listOf("\"stationName\":\"Harbor FM\"", "\"email\":\"owner@harbor.example\"", "\"country\":\"United States\"",
            "\"genre\":\"News\"", "\"streamUrl\":\"http://127.0.0.1:18080/live/harbor\"").all { it in sent })
    }
}
