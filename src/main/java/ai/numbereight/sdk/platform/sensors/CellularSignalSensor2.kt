/*
 * Publishes the signal of the device's registered cell as an event on the engine. When the
 * listener fires, it builds a base station ID and dBm strength from the registered cell, falling
 * back to the strength in the SignalStrength callback. It then publishes straight away, or, with
 * device-info consent, waits for a reachability event and attaches a cached or freshly fetched WAN
 * address. The listener callbacks share the lastCellId and wanAddress fields. onStart registers
 * the listener and also triggers one update at once.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.DeviceUtils
import ai.numbereight.sdk.common.IpAddressFetcher
import ai.numbereight.sdk.common.Log
import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.Sensor
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEReachability
import ai.numbereight.sdk.types.NESignal
import ai.numbereight.sdk.types.event.Event

import android.Manifest
import android.content.Context
import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager

/**
 * A sensor that produces signal information for the device's current cellular connection
 * base station.
 */
internal class CellularSignalSensor2(
	engine: Engine,
	private val context: Context,
	private val manager: TelephonyManager
) : Sensor(engine, "signal/cellular/connection") {

	/**
	 * Values from a fresh NESignal act as "unknown" markers that later code compares against.
	 */
	private val baseStationIdInit = NESignal().baseStationID
	private val strength = NESignal().strength
	private val remoteAddressInit = NESignal().remoteAddress

	/**
	 * Holds the cell ID from the newest update, so a reachability callback can tell whether the
	 * cell changed after its request.
	 */
	private var lastCellId = baseStationIdInit
	/**
	 * Cached WAN address; null forces a fetch on the next cellular-only reachability event.
	 */
	private var wanAddress: String? = null

	private val listener = CellularSignalListener(engine)

	override fun onStart() {
		this.manager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
		// Publishes right away rather than waiting for the first callback; with a null
		// SignalStrength, the strength comes only from the cell info.
		listener.onSignalStrengthsChanged(null)
	}

	override fun onStop() {
		manager.listen(listener, PhoneStateListener.LISTEN_NONE)
	}

	inner class CellularSignalListener(private val engine: Engine) : PhoneStateListener() {

		// Cell info is only read when the location permissions are granted
		fun getRegisteredCell(): CellInfo? {
			// On Q and later, fine location is needed as well as coarse; without it, no cell is
			// read and the signal keeps its defaults.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
				!DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
			) {
				return null
			}

			if (!DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				return null
			}

			// orEmpty turns a null list into no cell; only the first registered entry is used.
			return manager.getAllCellInfo().orEmpty().firstOrNull { it.isRegistered }
		}

		@Deprecated(message = "Deprecated in API 29")
		override fun onSignalStrengthsChanged(sStrength: SignalStrength?) {
			val registered = getRegisteredCell()
			val signal = toSignal(registered)

			// fall back to the strength from `SignalStrength` when the cell gave none
			if (signal.strength == (strength)) {
				signal.strength = parseStrength(sStrength) ?: strength
			}

			// Keeps the previous ID before it is overwritten; it is passed on so the address cache
			// can be dropped when the cell changes.
			val lastCellID = lastCellId
			lastCellId = signal.baseStationID

			// The signal is published only through this callback, after its remote address is set.
			val publishSignalFun = fun(s: String) {
				signal.remoteAddress = s
				publishSignal(signal)
			}

			if (NumberEight.consentOptions.hasConsent(ConsentOptionsProperty.ALLOW_USE_OF_DEVICE_INFO)) {
				requestRemoteAddress(lastCellID, publishSignalFun)
			} else {
				publishSignal(signal)
			}
		}

		fun publishSignal(signal: NESignal) {
			val event = Event("CellularSignalCompat", signal)
			try {
				publish(event)
			} catch (e: ChannelClosed) {
				close()
			}
		}

		private fun requestRemoteAddress(previousCellID: String, callback: (String) -> Unit) {
			val given = engine.request(
				"reachability",
				{ s, reachEvent -> onReachabilityChanged(callback, previousCellID, s, reachEvent) }
			)
			// If the engine does not take the request, the signal is published at once with the
			// default address.
			if (!given) {
				callback(remoteAddressInit)
			}
		}

		private fun onReachabilityChanged(
			callback: (String) -> Unit,
			previousCellID: String,
			s: String,
			reachEvent: Event
		) {
			val reachability = reachEvent.value() as NEReachability
			// Only cellular data with WiFi off counts; any other state clears the cache and uses
			// the default address.
			if (reachability.cellDataState == NEReachability.CellDataState.Connected &&
				reachability.wifiState != NEReachability.WifiState.Connected
			) {
				val savedWan = wanAddress
				// For example, previous ID "A" and current ID "B" cause a fetch even when an
				// address is cached.
				if (savedWan == null || lastCellId != previousCellID) {
					// Fetch the address again when none is cached or the cell has changed
					IpAddressFetcher.fetchIp {
						// A failed fetch yields the default address, and that default is cached
						// too.
						val wan = it.getOrElse { remoteAddressInit }
						wanAddress = wan
						it.exceptionOrNull()?.let { e ->
							Log.d("CellularSignalCompat", "Failed to retrieve remote address", e)
						}
						callback(wan)
					}
				} else if (savedWan != remoteAddressInit) {
					callback(savedWan)
				} else {
					callback(remoteAddressInit)
				}
			} else {
				// Clearing the cache forces a new fetch once the device is cellular-only again.
				wanAddress = null
				callback(remoteAddressInit)
			}
		}
	}

	companion object CellularSignalCompanion : IDaemonInitializable {
		override val requiredConsentOptions
			get() = listOf(ConsentOptionsProperty.ALLOW_PRECISE_GEOLOCATION)

		override val requiredPermissions
			get() = emptyList<String>()

		/**
		 * These permissions won't prevent publisher init; they are checked before attempting
		 * data reads.
		 */
		override val optionalPermissions
			get() = mutableListOf(Manifest.permission.ACCESS_COARSE_LOCATION).apply {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					add(Manifest.permission.ACCESS_FINE_LOCATION)
				}
			}

		/**
		 * Returns an empty list when a publisher already exists for the topic or no
		 * TelephonyManager is available; otherwise it returns one initialised sensor.
		 */
		override fun init(params: IDaemonInitializable.Params): List<CellularSignalSensor2> {
			val sensors = mutableListOf<CellularSignalSensor2>()
			if (!params.engine.publisherExists("signal/cellular/connection")) {
				val telephonyManager =
					params.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
				if (telephonyManager != null) {
					val sensor = CellularSignalSensor2(params.engine, params.context, telephonyManager)
					sensor.init()
					sensors.add(sensor)
				}
			}
			return sensors
		}

		/**
		 * The ID joins mcc, mnc, area code and cell ID with no separators; for example, mcc 234,
		 * mnc 10, lac 5 and cid 77 give "23410577". Other cell types and null give a default
		 * NESignal.
		 */
		fun toSignal(cell: CellInfo?): NESignal {
			val asId = StringBuilder()
			return when (cell) {

				is CellInfoGsm -> {
					val identity = cell.cellIdentity
					// For API 28+, mcc and mnc are read as strings; below, as integers.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						asId.append(identity.mccString).append(identity.mncString)
					} else {
						@Suppress("DEPRECATION")
						asId.append(identity.mcc).append(identity.mnc)
					}
					asId.append(identity.lac)
						.append(identity.cid)

					NESignal(
						asId.toString(),
						cell.cellSignalStrength.dbm
					)
				}

				is CellInfoWcdma -> {
					val identity = cell.cellIdentity
					// For API 28+, mcc and mnc are read as strings; below, as integers.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						asId.append(identity.mccString).append(identity.mncString)
					} else {
						@Suppress("DEPRECATION")
						asId.append(identity.mcc).append(identity.mnc)
					}
					asId.append(identity.lac)
						.append(identity.cid)

					NESignal(
						asId.toString(),
						cell.cellSignalStrength.dbm
					)
				}

				is CellInfoLte -> {
					val identity = cell.cellIdentity
					// For API 28+, mcc and mnc are read as strings; below, as integers.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						asId.append(identity.mccString).append(identity.mncString)
					} else {
						@Suppress("DEPRECATION")
						asId.append(identity.mcc).append(identity.mnc)
					}
					// LTE uses the tracking area code and cell identity in place of lac and cid.
					asId.append(identity.tac)
						.append(identity.ci)

					NESignal(
						asId.toString(),
						cell.cellSignalStrength.dbm
					)
				}

				else -> NESignal()
			}
		}

		/**
		 * Reads the strength in dBm from [sStrength], or null when it is not available.
		 */
		fun parseStrength(sStrength: SignalStrength?): Int? {
			return if (sStrength == null) null
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Takes the strongest (highest) dBm across all reported cell strengths; an empty
				// list gives null.
				sStrength.cellSignalStrengths.map{it.dbm}.maxOrNull()
			} else {
				var level: Int? = null
				// Before Q, the first negative value among the GSM, CDMA and EVDO readings is
				// used, in that order.
				if (sStrength.gsmSignalStrength < 0) {
					level = sStrength.gsmSignalStrength
				} else if (sStrength.cdmaDbm < 0) {
					level = sStrength.cdmaDbm
				} else if (sStrength.evdoDbm < 0) {
					level = sStrength.evdoDbm
				} else {
					try {
						// As a last resort, the token at index 9 of the space-split string is
						// parsed; a missing or non-numeric token leaves the level null.
						level = sStrength.toString().split(" ")[9].toInt()
					} catch (e: Exception) {
						// The strength stays unknown
					}
				}
				level
			}
		}
	}
}
