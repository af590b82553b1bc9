/*
 * Counts visible Wi-Fi access points. On a five-minute schedule it asks WifiManager to start a
 * scan when Wi-Fi is enabled. A broadcast receiver publishes the number of results when the
 * scan-results broadcast arrives. The schedule is set up in init, while the receiver is registered
 * in onStart and removed in onStop, tracked by registered. The companion creates a sensor only
 * when the Wi-Fi service exists, and its permission list grows with the Android version.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.Sensor
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEInteger
import ai.numbereight.sdk.types.event.Event

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build

import java.util.concurrent.TimeUnit

/** Sensor representing the results of Wi-Fi scans. */
internal class WifiScannerSensor(engine: Engine, private val context: Context, private val wifiManager: WifiManager) :
    Sensor(engine, "signal/wifi/scanner") {

  /**
   * Guards against double registration, and against unregistering a receiver that was never
   * registered, which Context.unregisterReceiver rejects with an exception.
   */
  private var registered = false

  private fun scanWifi() {
    if (wifiManager.isWifiEnabled) {
      // The boolean result of startScan is ignored; results arrive only through scanReceiver.
      wifiManager.startScan()
    }
  }

  override fun init() {
    super.init()

    // Scan requests are scheduled after the base init; each one does nothing while Wi-Fi is
    // disabled.
    every(5, TimeUnit.MINUTES) {
      scanWifi()
    }
  }

  override fun onStart() {
    // If Wi-Fi is off at start, no receiver is registered, and turning Wi-Fi on later does not
    // register it until onStart runs again.
    if (wifiManager.isWifiEnabled) {
      val intentFilter = IntentFilter()
      intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)

      if (!registered) {
        context.registerReceiver(scanReceiver, intentFilter)
        registered = true
      }
    }
  }

  override fun onStop() {
    if (registered) {
      context.unregisterReceiver(scanReceiver)
      registered = false
    }
  }

  /**
   * This property initialiser runs during construction, so the receiver exists before onStart can
   * use it.
   */
  private val scanReceiver = object : BroadcastReceiver() {
    private var lastResults = emptyList<ScanResult>()
    override fun onReceive(context: Context, intent: Intent) {
      val action: String? = intent.action
      // Kotlin's equals on a nullable String returns false for a null action instead of throwing.
      if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
        // Only the size of the results is published; for example, 12 visible networks produce
        // NEInteger(12).
        lastResults = wifiManager.scanResults

        try {
          publish(
                  Event(
                          "WifiScanner",
                          NEInteger(lastResults.size)
                  )
          )
        } catch (closed: ChannelClosed) {
          close()
        }
      }
    }
  }

  companion object : IDaemonInitializable {
    override val requiredConsentOptions: List<ConsentOptionsProperty> get() = emptyList()

    override val requiredPermissions: List<String> get() {
      val required = listOf(
              Manifest.permission.ACCESS_WIFI_STATE,
              Manifest.permission.CHANGE_WIFI_STATE
      )

      // Q and later adds fine and coarse location (four entries in total), P adds only coarse
      // location, and older versions add nothing.
      return required + when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
          listOf(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        else -> {
            emptyList<String>()
        }
      }
    }

    override fun init(params: IDaemonInitializable.Params): List<WifiScannerSensor> {
      val list = ArrayList<WifiScannerSensor>()
      // The nullable cast means a missing Wi-Fi service yields an empty list instead of a sensor.
      val manager = params.context.getSystemService(Context.WIFI_SERVICE) as WifiManager?
      if (manager != null) {
        val sensor = WifiScannerSensor(params.engine, params.context, manager)
        sensor.init()
        list.add(sensor)
      }
      return list
    }
  }
}
