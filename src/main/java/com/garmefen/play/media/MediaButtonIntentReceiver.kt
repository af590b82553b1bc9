/*
 * Turns media button broadcasts into PlayerManager calls. The key code is compared with the key
 * code of each PlaybackStateCompat action, giving pause, resume, or stop. Any other key or intent
 * action is ignored.
 */
package com.garmefen.play.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent

class MediaButtonIntentReceiver : BroadcastReceiver() {
    val TAG = MediaButtonIntentReceiver::class.simpleName

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_MEDIA_BUTTON != intent.action) {
            return
        }
        val event = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_KEY_EVENT)
        val keyEvent = event as KeyEvent
        val keyCode = keyEvent.keyCode
        // toKeyCode maps an action to its media key, so ACTION_PAUSE matches KEYCODE_MEDIA_PAUSE.
        if (keyCode == PlaybackStateCompat.toKeyCode(PlaybackStateCompat.ACTION_PAUSE)) {
            PlayerManager.instance.pause()
        } else if (keyCode == PlaybackStateCompat.toKeyCode(PlaybackStateCompat.ACTION_PLAY)) {
            PlayerManager.instance.resume()
        } else if (keyCode == PlaybackStateCompat.toKeyCode(PlaybackStateCompat.ACTION_STOP)) {
            // The notification is cancelled before stopping. This sets its canceled flag, so the
            // STOPPED event that follows does not show it again.
            MediaPlayerNotificationManager.instance?.cancelNotification()
            PlayerManager.instance.stop(true)
        }
    }

}
