/*
 * Tracks whether the app is in the foreground and which kind of network is active, through one
 * eagerly built shared instance. setAppVisible stores a start time when the app is shown. When the
 * app is hidden, it works out whole foreground seconds and sends a one-second delayed message to a
 * background handler thread. That thread reports the seconds to StatisticsManager only if the app
 * is still hidden by then. A broadcast receiver re-reads the active network on each connectivity
 * or Wi-Fi change, and Common.instance.context must exist before construction.
 */
package com.garmefen.play.data.application

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.SystemClock
import android.util.Log
import com.garmefen.play.Common
import com.garmefen.play.statistics.StatisticsManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject

class AppStateManager {
    private val TAG = "AppStateManager"
    private var appVisibile = false

    /**
     * Elapsed-realtime start of the open foreground span, where 0 means no span is open; only the
     * handler clears it, once the app has stayed hidden.
     */
    private var lastTimeOn = 0L
    /**
     * Whole seconds of foreground time waiting to be reported.
     */
    private var timeOn = 0L
    private val appVisibleSubject: Subject<Boolean> = ReplaySubject.createWithSize(1)
    /**
     * Replays only the latest network type, so a new subscriber gets the current value at once.
     */
    private val connectivitySubject: Subject<Int> = ReplaySubject.createWithSize(1)
    private var NETWORK_NONE = 0
    private val NETWORK_WIFI = 1
    private val NETWORK_MOBILE = 2
    /**
     * Starts at -1, which matches no type, so the first updateNetworkType call in init always
     * emits.
     */
    private var connectivityType = -1
    private lateinit var cm:ConnectivityManager
    private val MESSAGE_SEND_FOREGROUND_STAT = 1
    private lateinit var handler:Handler
    init {
        val handlerThread = HandlerThread("AppStateManagerHandlerThread")
        handlerThread.start()
        handler = object: Handler(handlerThread.looper){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                Log.d(TAG,"handleMessage ${msg.what}")
                // Locks the same monitor as the @Synchronized setAppVisible, so the handler thread
                // and callers share these fields under one lock.
                if(msg.what == MESSAGE_SEND_FOREGROUND_STAT) synchronized(this@AppStateManager) {
                    Log.d(TAG,"handleMessage $timeOn")
                    if(!appVisibile) lastTimeOn = 0
                    // timeOn is cleared only after a report has been sent.
                    if(timeOn>0 && !appVisibile) {
                        //send messages
                        if(StatisticsManager.instance != null) {
                            StatisticsManager.instance.trackAppForegroundTime(timeOn)
                            timeOn = 0L
                        }
                    }
                }
            }
        }
        cm = Common.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        updateNetworkType()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            val broadCastReceiver = object: BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    updateNetworkType()
                }
            }
            Common.instance.context.registerReceiver(broadCastReceiver,intentFilter,
                Context.RECEIVER_EXPORTED)
        } else {
            Common.instance.context.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    updateNetworkType()
                }
            }, intentFilter)
        }
    }

    fun isWifiConnectionType():Boolean{
        return connectivityType == NETWORK_WIFI
    }

    /**
     * Compares a value the caller passes in, such as one from subscribeToConnectivityType, not the
     * stored type.
     */
    fun isNetworkMobileConnectionType(networkType: Int): Boolean {
        return networkType == NETWORK_MOBILE
    }

    //1 wifi 2 mobile
    @Synchronized
    fun subscribeToConnectivityType():Observable<Int>{
        // Subscribers receive values on the Android main thread.
        return connectivitySubject.observeOn(AndroidSchedulers.mainThread())
    }

    @Synchronized
    fun setAppVisible(appVisibile: Boolean) {
        this.appVisibile = appVisibile
        appVisibleSubject.onNext(appVisibile)
        if(appVisibile){
            // Cancels a pending report, and lastTimeOn is still set, so a return within the
            // one-second delay continues the same span: shown at 10,000 ms, hidden at 75,500 ms
            // and shown again at 76,000 ms keeps 10,000 as the start.
            handler.removeMessages(MESSAGE_SEND_FOREGROUND_STAT)
            if(lastTimeOn == 0L){
                lastTimeOn = SystemClock.elapsedRealtime()
                timeOn=0
            }
        } else {
            if(lastTimeOn>0){
                //we have previous
                Log.d(TAG,"lastTimeOn>0")
                // Integer division truncates to whole seconds: shown at 10,000 ms and hidden at
                // 75,500 ms gives 65.
                timeOn = (SystemClock.elapsedRealtime()-lastTimeOn)/1000
                handler.sendEmptyMessageDelayed(MESSAGE_SEND_FOREGROUND_STAT,1000)
            }
        }
    }

    private fun updateNetworkType() {
        val activeNetworkInfo = cm.activeNetworkInfo
        // Anything but a connected Wi-Fi or mobile network, such as ethernet or no network, stays
        // NETWORK_NONE (0).
        var type = NETWORK_NONE
        if(activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            if(activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI
            ) {
                type = NETWORK_WIFI
            }
            if(activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                type = NETWORK_MOBILE
            }
        }
        // Emits only on a change, so repeated broadcasts for the same network produce one event.
        if(type != this.connectivityType) {
            Log.d(TAG,"updateNetworkType $type")
            this.connectivityType = type
            connectivitySubject.onNext(type)
        }
    }

    fun isAppVisible():Boolean {
        return appVisibile
    }

    companion object {
        @JvmField val instance:AppStateManager = AppStateManager()
        fun getInstance() = instance
    }
}
