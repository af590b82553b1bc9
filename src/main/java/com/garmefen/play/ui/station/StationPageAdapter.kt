/*
 * Builds one fragment per StationPage entry for a station's tab pager and resolves each tab's
 * title through the context. CHAT becomes ChatFragmentPage; any other page becomes
 * BaseStationFragmentPage with two flags. For example, with [VIDEO, AUDIO, CHAT], position 1 gives
 * a page flagged as having several pages and as audio.
 */
package com.garmefen.play.ui.station

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.garmefen.play.ui.station.chat.ChatFragmentPage

class StationPageAdapter(fm: FragmentManager, private val context: Context, private val stationId: String, private val pagesList: List<StationPage>)
    : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        val stationPage = pagesList[position]
        return if (stationPage==StationPage.CHAT) {
            ChatFragmentPage.newInstance(stationId)
        } else BaseStationFragmentPage.newInstance(stationId, pagesList.size>1, pagesList[position]==StationPage.AUDIO)
    }

    override fun getCount(): Int = pagesList.size


    override fun getPageTitle(position: Int): CharSequence? {
        // Resolves the enum's string resource id with the given context.
        return context.getString(pagesList[position].title)
    }
}
