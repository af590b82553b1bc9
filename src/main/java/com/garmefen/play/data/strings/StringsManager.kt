/*
 * Serves display strings by layering downloaded overrides on top of the app's bundled string
 * resources. Construction reads every R.string field name into a base map of default values.
 * initStrings rebuilds the active map from that base plus the supplied ZNString entries. Both
 * lookup methods check the active map first and then fall back to the resources, so before
 * initStrings runs every lookup comes straight from the resources.
 */
package com.garmefen.play.data.strings

import android.annotation.SuppressLint
import android.os.HandlerThread
import android.util.Log
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.realm.model.ZNString

class StringsManager {

    private var stringsMap = HashMap<String, String?>()
    private val baseMap = HashMap<String, String?>()

    companion object {
        private const val TAG = "StringsManager"
        @JvmField val instance = StringsManager()
        fun getInstance() = instance
    }

    init {
        // Field names are turned back into resource ids by name, and getIdentifier returns 0 for
        // names with no string resource, so those names are skipped.
        val id = R.string::class.java
        val fields = id.declaredFields
        for (i in fields.indices) {
            val key = Common.instance.resources.getIdentifier(
                fields[i].name,
                "string",
                Common.instance.packageName
            )
            if (key != 0) {
                baseMap[fields[i].name] = Common.instance.resources.getString(key)
            }
        }

        val thread = HandlerThread(TAG)
        thread.start()
        thread.quitSafely()
    }

    fun initStrings(list: List<ZNString>) {
        Log.d(TAG, "initStrings")
        // The map is cleared and refilled from the base first, so overrides replace defaults and a
        // later duplicate id in the list wins. A null id or value makes the !! throw.
        stringsMap.clear()
        stringsMap.putAll(baseMap)
        for (znString in list) {
            stringsMap[znString.id!!] = znString.value!!
        }
    }

    fun getString(stringId: Int): String {
        val name = Common.instance.resources.getResourceEntryName(stringId)
        var str: String? = null
        if (name != null) {
            str = stringsMap[name]
        }
        if (str == null) {
            str = Common.instance.resources.getString(stringId)
        }
        return str!!
    }

    @SuppressLint("DiscouragedApi")
    fun getString(key: String): String {
        // Only the map lookup uses the lowercased key, while the resource fallback uses the key as
        // given. Example: "Play_Now" checks the map for "play_now", then looks for a resource
        // named "Play_Now".
        var s: String? = stringsMap[key.lowercase()]
        if (s == null) {
            // Fall back to the bundled resource, then to a visible placeholder
            s = try {
                // An unknown name gives id 0, and getResourceEntryName(0) throws, so the catch
                // returns the "string:" placeholder.
                getStringResourceByName(key)
            } catch (ex: Exception) {
                "string:$key"
            }
        }
        return s!!
    }

    private fun getStringResourceByName(aString: String): String {
        val packageName = Common.instance.packageName
        val resId = Common.instance.resources.getIdentifier(aString, "string", packageName)
        return getString(resId)
    }

}
