/*
 * Builds share text for stations, channels and streams, and opens the system share sheet with it.
 * share joins shareMessage and shareUrl, separated by a space, into one plain-text ACTION_SEND
 * intent wrapped in a chooser and started from the application context. A separate Retrofit-based
 * client looks up share-code details.
 */
package com.garmefen.play.data.station

import android.content.Intent
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.api.ShareApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.ShareCodeData
import io.reactivex.Observable
import io.realm.kotlin.types.RealmObject

class ShareManager private constructor(){
    companion object {
        @JvmField val instance = ShareManager()
        fun getInstance() = instance
        private const val TAG = "ShareManager"
    }

    val shareApi = ANRetrofit(Common.getInstance().apiUrl, ShareApi::class.java)

    private var shareUrl: String? = null

    fun initialize() {
        shareUrl = Common.getInstance().shareUrl
    }

    /**
     * Returns the object's own stored share link; a null link, or any type other than these three,
     * gives an empty string.
     */
    fun shareUrl(realmObj: RealmObject): String {
        if (realmObj is Station) {
            realmObj.shareLink?.let { return it }
        } else if (realmObj is Channel) {
            realmObj.shareLink?.let { return it }
        } else if (realmObj is Stream) {
            realmObj.shareLink?.let { return it }
        }

        return ""
    }

    /**
     * Fills the %@ placeholders of localized templates; any other type gives an empty message.
     */
    fun shareMessage(realmObj: RealmObject): String {
        return if (realmObj is Station) {
            // replaceFirst puts the station name into the first %@, then replace fills every
            // remaining %@ with the app name, so "Hear %@ on %@" becomes "Hear Name on App".
            StringsManager.instance.getString(R.string.an_share_station_content)
                .replaceFirst("%@", realmObj.name!!, true)
                .replace("%@", Common.getInstance().applicationName, true)
        } else if (realmObj is Channel) {
            StringsManager.instance.getString(R.string.an_share_channel_content)
                .replace("%@", (realmObj.station?.name + " - " + realmObj.name!!), true)
        } else if (realmObj is Stream) {
            // Live streams are named by their station, recordings by channel name and stream name
            // joined with " - ".
            if (realmObj.live) {
                StringsManager.instance.getString(R.string.an_share_live_content).replace(
                    "%@",
                    realmObj.station?.name.toString(),
                    true
                )
            } else {
                StringsManager.instance.getString(R.string.an_share_record_content).replace("%@",
                    realmObj.channel?.name + " - " + realmObj.name, true)
            }
        } else {
            ""
        }
    }

    fun share(realmObj: RealmObject) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, shareMessage(realmObj) + " " + shareUrl(realmObj))
            type = "text/plain"
        }

        val shareIntent = Intent.createChooser(sendIntent, StringsManager.instance.getString(R.string.an_share))
        // FLAG_ACTIVITY_NEW_TASK lets the chooser be started from a context that is not an
        // activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        Common.getInstance().context.startActivity(shareIntent)
    }

    /**
     * Returns null when the client has no service.
     */
    fun getShareCodeDetails(url: String): Observable<ShareCodeData>? {
        return shareApi.service?.getShareCodeDetails(url)
    }
}
