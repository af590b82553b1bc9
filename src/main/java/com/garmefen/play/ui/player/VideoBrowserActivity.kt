/*
 * Hosts a media route button limited to Cast receivers for the app's cast id and watches the
 * routes it can offer. onCreate builds the selector and router callback that onResume registers
 * with active discovery and onPause removes, so those steps rely on onCreate having run first. The
 * callback records the selected CastDevice and keeps a running count of added minus removed
 * routes. A session listener is registered on the shared CastContext and removed in onDestroy. If
 * Cast setup fails, the error is logged and the session fields stay null.
 */
package com.garmefen.play.ui.player

import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.garmefen.play.Common
import com.garmefen.play.R

class VideoBrowserActivity : AppCompatActivity() {
    private var mMediaRouter: MediaRouter? = null
    private var mMediaRouteSelector: MediaRouteSelector? = null
    private var mMediaRouterCallback: MediaRouter.Callback? = null
    /**
     * Taken from the selected route's extras and cleared to null when that route is unselected.
     */
    private var mSelectedDevice: CastDevice? = null
    private var mMediaRouteButton: MediaRouteButton? = null
    /**
     * Starts at 0 for each activity instance, grows with onRouteAdded and shrinks with
     * onRouteRemoved.
     */
    private var mRouteCount = 0;
    private var mSessionManager: SessionManager? = null
    private var mSessionManagerListener: SessionManagerListener<Session>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.media_router_button)
        mMediaRouter = MediaRouter.getInstance(applicationContext)
        // Only routes that support the Cast control category for the receiver id in google_cast_id
        // pass this selector.
        mMediaRouteSelector = MediaRouteSelector.Builder()
            .addControlCategory(
                CastMediaControlIntent.categoryForCast(
                    resources
                        .getString(R.string.google_cast_id)
                )
            )
            .build()
        mMediaRouterCallback = MyMediaRouterCallback()

        mMediaRouteButton = findViewById(R.id.castBtn)
        // The button offers only the routes matched by the selector.
        mMediaRouteButton!!.setRouteSelector(mMediaRouteSelector!!)


        // Any Throwable from getting the shared CastContext or registering the listener is caught
        // and logged, so the activity still opens without a session listener.
        try {
            val castContext: CastContext =
                CastContext.getSharedInstance(Common.getInstance().context)
            mSessionManager = castContext.sessionManager
            mSessionManagerListener = object :
                SessionManagerListener<Session> {
                override fun onSessionEnded(p0: Session, p1: Int) {
                    TODO("not implemented")
                }

                override fun onSessionEnding(p0: Session) {
                    TODO("not implemented")
                }

                override fun onSessionResumeFailed(p0: Session, p1: Int) {
                    TODO("not implemented")
                }

                override fun onSessionResumed(p0: Session, p1: Boolean) {
                    TODO("not implemented")
                }

                override fun onSessionResuming(p0: Session, p1: String) {
                    TODO("not implemented")
                }

                override fun onSessionStartFailed(p0: Session, p1: Int) {
                    TODO("not implemented")
                }

                override fun onSessionStarted(p0: Session, p1: String) {
                    TODO("not implemented")
                }

                override fun onSessionStarting(p0: Session) {
                    TODO("not implemented")
                }

                override fun onSessionSuspended(p0: Session, p1: Int) {
                    TODO("not implemented")
                }
            }
            mSessionManager!!.addSessionManagerListener(mSessionManagerListener!!)
        }catch (e:Throwable){
            Log.e(TAG,"Could not initialize chromecast",e);
        }


    }

    override fun onResume() {
        super.onResume()
        // CALLBACK_FLAG_REQUEST_DISCOVERY asks for active scanning, and it lasts only while the
        // activity is resumed because onPause removes the same callback.
        mMediaRouter!!.addCallback(
            mMediaRouteSelector!!,
            mMediaRouterCallback!!,
            MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY
        )
    }

    override fun onPause() {
        mMediaRouter!!.removeCallback(mMediaRouterCallback!!)
        super.onPause()
    }

    override fun onDestroy() {
        // Uses safe calls because mSessionManager and mSessionManagerListener stay null when Cast
        // setup failed in onCreate.
        mSessionManagerListener?.let { mSessionManager?.removeSessionManagerListener(it) }
        super.onDestroy()
    }

    private inner class MyMediaRouterCallback : MediaRouter.Callback() {
        override fun onRouteSelected(
            router: MediaRouter,
            info: MediaRouter.RouteInfo
        ) {
            Log.d(TAG, "onRouteSelected")
            mSelectedDevice = CastDevice.getFromBundle(info.extras);
            Toast.makeText(this@VideoBrowserActivity,"Connect to cast",Toast.LENGTH_LONG).show()
        }

        override fun onRouteUnselected(
            router: MediaRouter,
            info: MediaRouter.RouteInfo
        ) {
            Log.d(
                TAG,
                "onRouteUnselected: info=$info"
            )
            mSelectedDevice = null

        }

        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteAdded")
            mRouteCount++
        }

        override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteRemoved")
            mRouteCount--
        }
    }

    companion object {
        val TAG = "VideoBrowserActivity"
    }
}
