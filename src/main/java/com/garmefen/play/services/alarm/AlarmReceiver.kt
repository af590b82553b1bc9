/*
 * Receives the alarm broadcast, logs its stream id and URL extras, and posts a play request for
 * that stream id onto the UI event bus; the URL is only logged.
 */
package com.garmefen.play.services.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.garmefen.play.data.bus.PlayStreamEvent
import com.garmefen.play.data.bus.UIEventBus

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val streamId = intent.getStringExtra("streamId")
        val streamUrl = intent.getStringExtra("streamUrl")

        Log.i(TAG, "Alarm is triggered for streamId:$streamId and streamUrl: $streamUrl")

        // A missing or empty streamId skips the post, so the non-null assertion below cannot fail.
        if (!TextUtils.isEmpty(streamId)) {
            UIEventBus.getInstance().post(PlayStreamEvent(streamId!!))
        }
    }

    companion object {
        private const val TAG = "AlarmReceiver"
    }
}
