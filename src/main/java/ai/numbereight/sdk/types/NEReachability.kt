package ai.numbereight.sdk.types

/**
 * General description of internet signal quality and connection data.
 *
 * @property cellState The statuses that a mobile network can have, e.g. [CellState.Unknown], [CellState.Off], [CellState.NoService], [CellState.InService].
 * @property wifiState The statuses that a Wi-Fi network can have, e.g. [WifiState.Unknown], [WifiState.Off], [WifiState.Disconnected], [WifiState.Connected].
 * @property cellDataState The statuses that mobile data can have, e.g. [CellDataState.Unknown], [CellDataState.Off], [CellDataState.Disconnected], [CellDataState.Connected].
 * @property flags Bit flags that describe the internet connection, see [Flags].
 * @property isMetered Whether the internet connection is measured, e.g. that is costs the user to use.
 * @property isSlow Whether the internet connection is unusually slow by comparison to other equivalent connections, for example real world performance of 3G.
 *
 * @constructor Constructs a reachability object.
 */
class NEReachability
/**
 * Java sees one overload per trailing default, so arguments can be dropped only from the end, e.g.
 * (cellState, cellDataState) with wifiState and flags left null.
 */
@JvmOverloads
constructor(cellState: CellState? = null, cellDataState: CellDataState? = null, wifiState: WifiState? = null, flags: Byte? = null) : NEType(), INEReachability {

    enum class CellState {
        /**
         * Unknown state of the mobile network
         */
        Unknown,

        /**
         * The mobile network is off
         */
        Off,

        /**
         * The device has a mobile network chip but no service
         */
        NoService,

        /**
         * The device has a mobile network chip and is in service
         */
        InService
    }

    enum class WifiState {
        /**
         * Unknown state of the Wi-Fi network.
         */
        Unknown,

        /**
         * The Wi-Fi network is off.
         */
        Off,

        /**
         * The device is disconnected from the Wi-Fi network.
         */
        Disconnected,

        /**
         * The device is connected to the Wi-Fi network.
         */
        Connected
    }

    enum class CellDataState {
        /**
         * The mobile data is in an unknown state.
         */
        Unknown,

        /**
         * The mobile data is switched off.
         */
        Off,

        /**
         * The device is disconnected from the mobile data service.
         */
        Disconnected,

        /**
         * The device is connected to the mobile data service.
         */
        Connected
    }

    // Each flag is a separate bit, so they can be combined. A metered connection that reaches the
    // internet is HasInternet | IsMetered = 0x01 | 0x04 = 0x05. NoFlag has no bit set.
    object Flags {

        /**
         * Default state.
         */
        const val NoFlag: Byte = 0x00

        /**
         * Whether the internet connection is measured, e.g. that is costs the user to use.
         */
        const val IsMetered: Byte = 0x04

        /**
         * Whether the internet connection is unusually slow by comparison to other equivalent connections, for example real world performance of 3G
         */
        const val SlowConnection: Byte = 0x02

        /**
         * Whether the internet connection is available and reaches the wider internet
         */
        const val HasInternet: Byte = 0x01
    }

    override external fun create()

    companion object {
        @JvmStatic
        external fun unserialize(serialized: String): NEReachability
    }

    override external fun destroy()

    // These accessors are implemented natively, and the property has no backing field in Kotlin.
    override var cellState: CellState
        external get
        external set

    override var wifiState: WifiState
        external get
        external set

    override var cellDataState: CellDataState
        external get
        external set

    override external fun hasInternet(): Boolean

    override external fun setInternet(value: Boolean)

    override var flags: Byte external get external set

    override var isMetered: Boolean external get external set

    override var isSlow: Boolean external get external set

    override val isGood: Boolean external get

    override val isWifiStateOn: Boolean external get

    override val isCellStateOn: Boolean external get

    override val isCellDataStateOn: Boolean external get

    // This runs after NEType's init has called create(), so the native object exists before these
    // external setters are called.
    init {
        // A null argument skips the setter and leaves the value the native object starts with.
        // `this.` is needed because each parameter shadows its property.
        if (cellState != null) this.cellState = cellState
        if (cellDataState != null) this.cellDataState = cellDataState
        if (wifiState != null) this.wifiState = wifiState
        if (flags != null) this.flags = flags
    }

}
