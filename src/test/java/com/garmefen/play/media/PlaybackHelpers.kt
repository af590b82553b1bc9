package com.garmefen.play.media

import android.content.Intent
import android.media.AudioTrack
import android.os.Looper
import android.os.SystemClock
import com.garmefen.play.TestServer
import com.garmefen.play.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack
import java.time.Duration

/**
 * Starts the API stand-in and MainActivity from the launcher intent, and lets start-up finish. A [returning] user has
 * the prefs that onboarding stores at its end (flags and country), so the tabs and the player are added at once.
 */
fun startApp(returning: Boolean = false): ActivityController<MainActivity> {
    TestServer.start()
    val app = RuntimeEnvironment.getApplication()
    if (returning) android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean("KEY_FAVORITES_SELECTOR_SHOWN", true).putBoolean("onBoardingShown", true)
        .putString("selectedCountryIso", "US").putString("selectedCountryName", "United States").commit()
    // The values the google-services plugin would generate (config.xml holds them too, once the build's R has them)
    if (com.google.firebase.FirebaseApp.getApps(app).isEmpty()) com.google.firebase.FirebaseApp.initializeApp(app,
        com.google.firebase.FirebaseOptions.Builder().setApplicationId("1:000000000000:android:0000000000000000")
            .setApiKey("AIza00000000000000000000000000000000000").setGcmSenderId("000000000000").setProjectId("play-local").build())
    val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
    val controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
    idleUntil(20000) { com.garmefen.play.data.Initializer.instance(app).initialized }
    idleUntil(1000) { false }
    return controller
}

/** Idles the main looper in steps of 100 ms (letting io threads and the stream run) until done() or timeoutMs. */
fun idleUntil(timeoutMs: Long, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return true
        Thread.sleep(50)
    }
    return done()
}

/**
 * Runs the main looper's clock at the pace of the wall clock, by which the stand-in's live window slides on (idleUntil
 * runs it faster or slower, so a live player ran out of what the stand-in had sent, or fell behind the window).
 */
fun inRealTimeUntil(timeoutMs: Long, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    var last = System.currentTimeMillis()
    while (System.currentTimeMillis() < end) {
        Thread.sleep(20)
        val now = System.currentTimeMillis()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
        last = now
        if (done()) return true
    }
    return done()
}

/**
 * Robolectric doesn't run a service on startService: the intent that the app's own call started is taken from the
 * shadow application and that service is built with it, as Android would create and start it.
 */
fun startRequestedPlayerService(): MediaPlayerService? {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return null
    service = Robolectric.buildService(MediaPlayerService::class.java, intent).create().startCommand(0, 1)
    return service?.get()
}

private var service: org.robolectric.android.controller.ServiceController<MediaPlayerService>? = null

/** The app's singletons outlive a test: stop playback and destroy the service, as the system would at the end. */
fun stopPlayback() {
    PlayerManager.instance.stop(true)
    idleUntil(300) { false }
    service?.destroy()
    service = null
}

/** Plays a stream that the app stored, as a stream row's click does, then starts the service the app asked for. */
fun play(streamId: String): MediaPlayerService {
    val realm = com.garmefen.play.data.realm.RealmManager.instance.newRealmInstance()
    fun find() = realm.query(com.garmefen.play.data.realm.model.Stream::class, "id == $0", streamId).first().find()
    idleUntil(10000) { find() != null } // a station's live streams are stored once the screens have loaded it
    val stream = find()!!
    PlayerManager.instance.onStreamSelected(stream) // what a stream row's or card's click calls
    idleUntil(3000) { PlayerManager.instance.currentStream != null }
    val service = startRequestedPlayerService()!!
    idleUntil(8000) { PlayerManager.instance.isPlaying && service.getPlayer()?.isPlaying == true }
    return service
}


/**
 * A device's audio output, for every test (robolectric.properties names it).
 * Robolectric's AudioTrack counts every byte it is given as played at once, so media3 runs through all it has loaded
 * (a load is 1 MiB: 32 s of the stand-in's WAV), then stalls, buffering, with its clock stopped; a pause pressed then
 * resumes instead, and positions jump by 32 s. A live stream stalls whenever it has played what the stand-in sent, and
 * reports PAUSED for seconds. This one plays what it is given at the pace of the clock, and not while paused, as a
 * device does.
 */
@Implements(AudioTrack::class)
class DeviceAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var played = 0L // frames
    private var at = -1L

    private fun advance(): Int {
        val now = SystemClock.uptimeMillis()
        if (at >= 0 && track.playState == AudioTrack.PLAYSTATE_PLAYING) played += (now - at) * track.sampleRate / 1000
        at = now
        played = minOf(played, super.getPlaybackHeadPosition().toLong()) // no further than what was written
        return played.toInt()
    }

    @Implementation
    override fun getPlaybackHeadPosition() = advance()

    @Implementation
    override fun play() {
        advance()
        super.play()
    }

    @Implementation
    protected fun pause() {
        advance()
        Shadow.directlyOn<Any?, AudioTrack>(track, AudioTrack::class.java, "pause")
    }

    @Implementation
    override fun flush() {
        super.flush()
        played = 0
        at = -1
    }
}
