/*
 * Backs a native key-value cache with Android SharedPreferences, split into a private and a shared
 * store chosen by Visibility. The @JvmStatic Impl methods fetch the current context and route
 * through getStore, which lazily memoizes one PreferenceStore per visibility. A store registers
 * one preference listener when its first key is observed. It reports changes to observed keys back
 * to native code through emitStorageChange.
 */
package ai.numbereight.sdk.platform

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.Log
import android.content.Context
import android.content.SharedPreferences

object CacheService {

    enum class Visibility {
        PRIVATE,
        SHARED,
    }

    class Observer {

        private var uuid: String? = null

        /**
         * Runs on garbage collection, so an observer dropped without cancel is still cancelled,
         * though on the finalizer thread at no set time.
         */
        protected fun finalize() {
            cancel()
        }

        fun cancel() {
            cancelImpl(uuid)
        }

        private external fun cancelImpl(uuid: String?)
    }

    interface ObserverCallback {
        fun onChange(newValue: String?)
    }

    external fun clear()
    external fun get(key: String, visibility: Visibility): String?
    external fun observe(key: String, visibility: Visibility, callback: ObserverCallback): Observer?
    external fun remove(key: String, visibility: Visibility)
    external fun set(key: String, value: String, visibility: Visibility)

    /**
     * Clears only the PRIVATE store; SHARED preferences are left untouched. A missing context
     * throws here, as in every Impl method except getImpl.
     */
    @JvmStatic
    private fun clearImpl() {
        val context = NumberEight.currentContext()
        if (context != null) {
            clearAll(context)
        }
        else {
            throw IllegalStateException("Can't clear cache data: no context.")
        }
    }

    /**
     * The one Impl method that tolerates a missing context: it logs and returns null, so the
     * caller sees the same result as for an absent key.
     */
    @JvmStatic
    private fun getImpl(key: String, visibility: Visibility): String? {
        val context = NumberEight.currentContext()
        if (context != null) {
            return readStoredValue(context, key, visibility)
        }
        else {
            Log.e("CacheService", "Can't get cache data: no context.")
            return null
        }
    }

    /**
     * Adds the key to the store's watched set; the first watched key also registers that store's
     * change listener.
     */
    @JvmStatic
    private fun observeImpl(key: String, visibility: Visibility) {
        val context = NumberEight.currentContext()
        if (context != null) {
            startObserving(context, key, visibility)
        }
        else {
            throw IllegalStateException("Can't observe cache: no context.")
        }
    }

    @JvmStatic
    private fun removeImpl(key: String, visibility: Visibility) {
        val context = NumberEight.currentContext()
        if (context != null) {
            removeValue(context, key, visibility)
        }
        else {
            throw IllegalStateException("Can't remove cache data: no context.")
        }
    }

    @JvmStatic
    private fun setImpl(key: String, value: String, visibility: Visibility) {
        val context = NumberEight.currentContext()
        if (context != null) {
            writeValue(context, key, value, visibility)
        }
        else {
            throw IllegalStateException("Can't set cache data: no context.")
        }
    }

    @JvmStatic
    private fun unobserveImpl(key: String, visibility: Visibility) {
        val context = NumberEight.currentContext()
        if (context != null) {
            stopObserving(context, key, visibility)
        }
        else {
            throw IllegalStateException("Can't unobserve cache: no context.")
        }
    }

    /**
     * Lazily creates and caches one PreferenceStore per visibility, so the SharedPreferences from
     * the first context seen is reused afterwards. SHARED opens the packageName_preferences file,
     * the name Android gives an app's default preferences.
     */
    private fun getStore(context: Context, visibility: Visibility): PreferenceStore {
        var store = stores[visibility]
        if (store == null) {
            val preferences =  when (visibility) {
                Visibility.PRIVATE -> context.getSharedPreferences("ai.numbereight.sdk", Context.MODE_PRIVATE)
                Visibility.SHARED -> context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            }
            store =  PreferenceStore(visibility, preferences)
            stores[visibility] = store
        }
        return store
    }

    private fun readStoredValue(context: Context, key: String, visibility: Visibility): String? {
        return getStore(context, visibility).getValue(key)
    }

    fun readValue(context: Context, key: String, visibility: Visibility = Visibility.PRIVATE): String? {
        return readStoredValue(context, key, visibility)
    }

    private fun writeValue(context: Context, key: String, value: String, visibility: Visibility) {
        getStore(context, visibility).putValue(key, value)
    }

    /**
     * Writes with apply(), so the value is visible in memory at once while the disk write happens
     * asynchronously.
     */
    fun saveValue(context: Context, key: String, value: String, visibility: Visibility = Visibility.PRIVATE) {
        writeValue(context, key, value, visibility)
    }

    private fun clearAll(context: Context) {
        getStore(context, Visibility.PRIVATE).clearAll()
    }

    private fun startObserving(context: Context, key: String, visibility: Visibility) {
        getStore(context, visibility).addKey(key)
    }

    private fun removeValue(context: Context, key: String, visibility: Visibility) {
        getStore(context, visibility).deleteKey(key)
    }

    private fun stopObserving(context: Context, key: String, visibility: Visibility) {
        getStore(context, visibility).unobserveKey(key)
    }

    private external fun emitStorageChange(key: String, value: String?, visibility: Visibility)

    fun initialize() {
        register()
    }

    private external fun register()

    private val stores: MutableMap<Visibility, PreferenceStore> = mutableMapOf()

    private class PreferenceStore(private val visibility: Visibility, private val preferences: SharedPreferences) {

        private val keys: MutableSet<String> = mutableSetOf()
        // Held in a field because SharedPreferences keeps listeners weakly; an unreferenced lambda
        // could be collected and stop firing.
        private val changeListener = SharedPreferences.OnSharedPreferenceChangeListener { p, k ->
            onPreferenceChanged(this, p, k)
        }

        // A null key, which newer Android versions send when preferences are cleared, is ignored,
        // so clearAll emits nothing. A removed watched key is emitted with a null value.
        private fun onPreferenceChanged(store: PreferenceStore, preferences: SharedPreferences, key: String?) {
            if (key == null) {
                return
            }
            if (store.keys.contains(key)) {
                val newValue = preferences.getString(key, null)
                CacheService.emitStorageChange(key, newValue, store.visibility)
            }
        }

        // Registers only on the empty-to-non-empty transition, so repeated adds, even of the same
        // key, never register the listener twice.
        fun addKey(key: String) {
            if (keys.isEmpty()) {
                preferences.registerOnSharedPreferenceChangeListener(changeListener)
            }
            keys.add(key)
        }

        fun deleteKey(key: String) {
            preferences.edit().remove(key).apply()
        }

        // Unregisters once the set is empty; unregistering a listener that is not registered has
        // no effect.
        fun unobserveKey(key: String) {
            keys.remove(key)
            if (keys.isEmpty()) {
                preferences.unregisterOnSharedPreferenceChangeListener(changeListener)
            }
        }

        // Reads through the all map so non-String values still come back as text: Boolean true
        // gives "1", false gives "0", an Int 42 gives "42", and an absent key gives null.
        fun getValue(key: String): String? {
            val value = preferences.all[key] ?: return null
            if (value is Boolean) {
                return if (value) "1" else "0"
            }
            return value.toString()
        }

        fun putValue(key: String, value: String) {
            preferences.edit().putString(key, value).apply()
        }

        fun clearAll() {
            preferences.edit().clear().apply()
        }
    }
}
