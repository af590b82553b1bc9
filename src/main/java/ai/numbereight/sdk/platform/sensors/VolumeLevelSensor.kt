/*
 * Publishes the music stream volume as an integer percentage whenever system settings change.
 * VolumeObserver reads the current, minimum and maximum levels from AudioManager and hands the
 * event to the parent's publishEvent, which closes the sensor if the channel is closed. onStart
 * registers the observer and immediately publishes the current level. The registered flag makes
 * repeated start or stop calls harmless. The companion creates exactly one sensor, with no consent
 * or permission requirements.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.Sensor
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEInteger
import ai.numbereight.sdk.types.event.Event

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.provider.Settings

internal class VolumeLevelSensor(engine: Engine, private val context: Context, private val handler: Handler) :
    Sensor(engine, "volume/level/raw") {

  class VolumeObserver(context: Context, handler: Handler, private val parent: VolumeLevelSensor) : ContentObserver(handler) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun dispatchVolume() {
      val level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
      val min = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
      } else 0
      val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
      // Scale the stream volume to a percentage of its range
      val normalisedLevel: Float = 100f / (max - min)

      // toInt truncates, so level 7 with 6.666… per step gives 46.666…, published as 46.
      val outputVolume = (normalisedLevel * level).toInt()

      parent.publishEvent(
              Event(
                      "VolumeLevelSensor",
                      NEInteger(outputVolume)
              )
      )
    }

    /**
     * Any change under Settings.System triggers a fresh read, not only volume changes, so the same
     * level may be published repeatedly.
     */
    override fun onChange(selfChange: Boolean) {
      super.onChange(selfChange)
      dispatchVolume()
    }
  }

  private val observer = VolumeObserver(context, handler, this)
  private var registered = false

  override fun onStart() {
    if (!registered) {
      // notifyForDescendants is true, so changes to individual setting URIs beneath
      // Settings.System also reach the observer.
      context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer)
      registered = true

      // Dispatch an initial volume level event
      observer.dispatchVolume()
    }
  }

  override fun onStop() {
    if (registered) {
      context.contentResolver.unregisterContentObserver(observer)
      registered = false
    }
  }

  /**
   * Called from the nested observer; a ChannelClosed from publish closes this sensor instead of
   * escaping onChange.
   */
  private fun publishEvent(e: Event) {
    try {
      publish(e)
    } catch (closed: ChannelClosed) {
      close()
    }

  }

  companion object : IDaemonInitializable {
    override val requiredConsentOptions: List<ConsentOptionsProperty> get() = emptyList()

    override val requiredPermissions: List<String> get() = emptyList()

    override fun init(params: IDaemonInitializable.Params): List<VolumeLevelSensor> {
      val list = ArrayList<VolumeLevelSensor>()
      // Every init call yields a single-element list.
      val sensor = VolumeLevelSensor(params.engine, params.context, params.handler)
      sensor.init()
      list.add(sensor)
      return list
    }

  }
}
