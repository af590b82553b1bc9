/*
 * Connects playback to the NumberEight SDK when the applications config enables it. initialize
 * starts the SDK with the configured API key and, if a token comes back, starts Insights and
 * Audiences recording with that token. trackStreamEvent then adds a play marker with stream
 * metadata when a stream starts, and a bare pause marker when it is paused or stopped. The enabled
 * flag is read on every call, so turning it off stops further markers but not the recording;
 * stopInsights stops Insights recording separately.
 */
package com.garmefen.play.statistics

import ai.numbereight.audiences.Audiences
import ai.numbereight.insights.Insights
import ai.numbereight.insights.RecordingConfig
import ai.numbereight.sdk.ConsentOptions
import ai.numbereight.sdk.NumberEight
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.garmefen.play.R
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamInfo

class NumberEightManager {
    private val TAG = "NumberEightManager"
    private val PLAY = "play"
    private val PAUSE = "pause"
    /**
     * Token from NumberEight.start, passed to both recorders; it is null until initialize runs
     * with the feature enabled.
     */
    private var token: NumberEight.APIToken? = null

    fun initialize(context: Context) {
        try {
            if(!isNumberEightEnabled()) return

            // Consent is left to the SDK's consent manager, and the start listener only logs
            // success or failure.
            token = NumberEight.start(StringsManager.getInstance().getString(R.string.cfg_numbereight_api_key), context.applicationContext, ConsentOptions.useConsentManager(),
                object : NumberEight.OnStartListener {
                    override fun onSuccess() {
                        Log.d(TAG, "NumberEight started successfully.")
                    }

                    override fun onFailure(exception: Exception) {
                        Log.d(TAG, "NumberEight failed to start.", exception)
                    }
                })

            // Insights and Audiences are started only when start returned a token.
            if (token != null) {
                Insights.startRecording(token!!,
                    RecordingConfig(),
                    object : NumberEight.OnStartListener {
                        override fun onSuccess() {
                            Log.d(TAG, "NumberEight Insights started successfully.")
                        }

                        override fun onFailure(exception: Exception) {
                            Log.d(TAG, "NumberEight Insights failed to start.", exception)
                        }
                    })

                Audiences.startRecording(token!!,
                    object : NumberEight.OnStartListener {
                        override fun onSuccess() {
                            Log.d(TAG, "NumberEight Audiences started successfully.")
                        }

                        override fun onFailure(exception: Exception) {
                            Log.d(TAG, "NumberEight Audiences failed to start.", exception)
                        }
                    }
                )
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun stopInsights() {
        Insights.stopRecording()
    }

    /**
     * A null flag counts as disabled.
     */
    private fun isNumberEightEnabled(): Boolean {
        return ApplicationsManager.INSTANCE.numberEightEnabled == true
    }


    /**
     * Exceptions are logged rather than thrown, so a tracking error does not reach the caller.
     */
    fun trackStreamEvent(event: StreamEvent) {
        try {
            if (!isNumberEightEnabled()) return
            
            Log.d(TAG, "trackStreamEvent," + event.state)
            when (event.state) {
                StreamEvent.State.STARTED -> {
                    // A STARTED event with no stream adds no marker.
                    event.stream?.let { stream ->
                        val metadata = createPlayMetadata(stream)
                        Log.d(TAG, "track PLAY with metadata,$metadata")
                        val result = Insights.addMarker(PLAY, metadata)
                        Log.d(TAG, "track PLAY result $result")
                    }
                }
                // Pause and stop map to the same marker, sent without metadata; all other states
                // are ignored.
                StreamEvent.State.PAUSED, StreamEvent.State.STOPPED -> {
                    Log.d(TAG, "track PAUSE without metadata")
                    val result = Insights.addMarker(PAUSE)
                    Log.d(TAG, "track PAUSE result $result")
                }
                else -> {}
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error tracking NumberEight event", e)
        }
    }

    /**
     * Id, title and live flag are always set, and the other keys appear only when present. For
     * example, a stream with no genre and an empty logo has neither genre nor image_url.
     */
    private fun createPlayMetadata(stream: StreamInfo): Bundle {
        return Bundle().apply {
            putString("stream_id", stream.id)
            putString("title", stream.name)
            putBoolean("is_live", stream.live)
            if (stream.channelId != null) putString("channel_id", stream.channelId)
            if (stream.stationID != null) putString("station_id", stream.stationID)
            if (stream.stationName != null) putString("station_name", stream.stationName)
            if (stream.channelName != null) putString("channel_name", stream.channelName)
            if (stream.logo.isNotEmpty()) putString("image_url", stream.logo)
            if (stream.genre != null) putString("genre", stream.genre)
            if (ProfileManager.getInstance().countryIso != null) putString("country", ProfileManager.getInstance().countryIso)
        }
    }
}
