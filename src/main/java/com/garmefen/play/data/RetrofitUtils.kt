/*
 * Keeps one process-wide helper that tags the http.agent system property with the app's package
 * and version, reports the current network type as an integer code, and lazily opens an OkHttp
 * disk cache. initialize() builds the object at most once under a lock, and getInstance() falls
 * back to the context held by Common when initialize() was never called. The user agent is
 * rewritten in the constructor, so it takes effect as soon as either entry point runs.
 */
package com.garmefen.play.data

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.garmefen.play.Common
import java.io.File
import okhttp3.Cache

class RetrofitUtils private constructor(context: Context) {


    companion object {

        private const val TAG = "RetrofitUtils"

        @Volatile
        private var instance: RetrofitUtils? = null
        var initialized = false

        private const val CACHE_SIZE = 10 * 1024 * 1024 // 10 MiB
        var TYPE_NOT_CONNECTED = 0
        var TYPE_WIFI = 1
        var TYPE_MOBILE = 2

        fun getInstance(): RetrofitUtils {

            if (instance == null) {
                initialize(Common.instance.context)
            }

            return instance!!
        }

        @Synchronized
        fun initialize(context: Context) {

            if (!initialized) {

                // Set after construction under the lock, so repeated calls never build a second instance.
                instance = RetrofitUtils(context)

                initialized = true
            }
        }

    }

    var userAgent: String

    init {

        // Throws a NullPointerException if the http.agent property is unset.
        userAgent = System.getProperty("http.agent")!!

        // The result is written back to the system property, so this check stops a later
        // construction from appending the tags twice; for example "Dalvik/2.1.0 (...)" becomes
        // "Dalvik/2.1.0 (...); appId=<package>; appVersion=1.4(14)".
        if (!this.userAgent.contains(context.applicationContext.packageName)) {
            val builder = StringBuilder()
            builder.append(this.userAgent).append("; appId=").append(context.applicationContext.packageName)

            try {
                val pinfo = context.packageManager.getPackageInfo(context.packageName, 0)
                builder.append("; appVersion=").append(pinfo.versionName)
                    .append("(").append(pinfo.versionCode).append(")")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            this.userAgent = builder.toString()

            System.setProperty("http.agent", this.userAgent)
        }
    }

    private var cache: Cache? = null

    private var context: Context = context


    fun getConnectivityStatus(): Int {

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo

        // Only Wi-Fi and mobile are recognized; any other connected network type falls through to
        // TYPE_NOT_CONNECTED, so isConnected() returns false for it.
        if (null != activeNetwork && activeNetwork.isConnected) {
            if (activeNetwork.type == ConnectivityManager.TYPE_WIFI)
                return RetrofitUtils.TYPE_WIFI

            if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE)
                return RetrofitUtils.TYPE_MOBILE
        }
        return RetrofitUtils.TYPE_NOT_CONNECTED
    }

    fun getConnectivityStatusString(context: Context): String? {

        val conn = getConnectivityStatus()

        return when (conn) {

            RetrofitUtils.TYPE_WIFI -> "Wifi enabled"
            RetrofitUtils.TYPE_MOBILE -> "Mobile data enabled"
            RetrofitUtils.TYPE_NOT_CONNECTED -> "Not connected to Internet"
            else -> null
        }
    }

    fun isConnected(): Boolean {

        return getConnectivityStatus() != RetrofitUtils.TYPE_NOT_CONNECTED
    }

    fun getRetrofitCache(): Cache? {

        // Built on the first call in files/retrofit with a 10 MiB (10,485,760 byte) limit and
        // reused after that.
        if (cache == null) {

            val httpCacheDir = File(context.filesDir, "retrofit")

            cache = Cache(httpCacheDir, CACHE_SIZE.toLong())

            try {
                // A failing initialize() is only logged, and the cache object is still returned to
                // the caller.
                cache?.initialize()
            } catch (e: Exception) {
                Log.e(TAG, "error initializating cache", e)
            }
        }

        return cache
    }

}
