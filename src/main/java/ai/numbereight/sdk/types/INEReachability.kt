package ai.numbereight.sdk.types

/**
 * Declares network reachability: a raw flags byte, Wi-Fi, cell and cell-data states, metered and
 * slow markers, and read-only derived checks.
 */
public interface INEReachability {
    public var flags: Byte

    public var wifiState: NEReachability.WifiState

    public var cellState: NEReachability.CellState

    public var cellDataState: NEReachability.CellDataState

    public var isMetered: Boolean

    public var isSlow: Boolean

    public val isGood: Boolean

    public val isWifiStateOn: Boolean

    public val isCellStateOn: Boolean

    public val isCellDataStateOn: Boolean

    /**
     * Internet availability is read and written through a function pair rather than a property.
     */
    public fun hasInternet(): Boolean

    public fun setInternet(value: Boolean)
}
