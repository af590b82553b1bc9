/*
 * Times named intervals through one shared instance. start stores the elapsedRealtime timestamp
 * under a name, end returns and removes it, and stop discards it. Every method is synchronized on
 * the instance.
 */
package com.garmefen.play

import android.os.SystemClock
import android.util.Log

class Profiler {
    private val t0Map: HashMap<String, Long>

    companion object {
        private const val TAG = "Profiler"
        @JvmField val instance = Profiler()
        fun getInstance() = instance
    }

    init {
        t0Map = HashMap()
    }

    @Synchronized
    fun start(name: String) {
        Log.d(TAG, "start "+ name)
        // Starting a name that is already running restarts its timing.
        t0Map[name] = SystemClock.elapsedRealtime()
    }


    @Synchronized
    fun end(name: String): Long {
        val t0 = t0Map[name]
        if (t0 == null) {
            Log.e(TAG, "$name not started")
            // Returns -1 if the name was never started or was already ended or stopped.
            return -1
        } else {
            val elapsed = SystemClock.elapsedRealtime() - t0
            Log.d(TAG, "end $name: $elapsed")
            t0Map.remove(name)
            return elapsed
        }
    }

    @Synchronized
    fun stop(name: String) {
        Log.d(TAG, "stop $name")
        t0Map.remove(name)
    }
}
