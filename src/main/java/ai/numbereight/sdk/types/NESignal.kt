package ai.numbereight.sdk.types

/**
 * Information about the strength signals sent from connected cell towers and Wi-Fi networks.
 *
 * @property baseStationID The ID of the base station (cell tower).
 * @property strength Sets/gets the signal strength for the base station.
 * @property localAddress Sets/gets the local IP address of the data connection.
 * @property gatewayAddress Sets/gets the IP address of the data connection gateway (i.e. to the internet).
 * @property remoteAddress Sets/gets the IP address of the data connection remote endpoint (i.e. remote address if direct connection, base station on WWAN link).
 *
 * @constructor Creates a signal of a connected cell tower or Wi-Fi network.
 */
class NESignal : NEType, INESignal {

    override external fun create()

    companion object {
        @JvmStatic
        external fun unserialize(serialized: String): NESignal
    }

    override external fun destroy()

    override var baseStationID: String external get external set

    override var strength: Int external get external set

    override var localAddress: String external get external set

    override var gatewayAddress: String external get external set

    override var remoteAddress: String external get external set

    /**
     * Every field keeps the value the native object starts with.
     */
    constructor() : super() {}

    /**
     * The three address fields keep their native starting values.
     */
    constructor(baseStationID: String, strength: Int) : super() {
        this.baseStationID = baseStationID
        this.strength = strength
    }

    /**
     * All setters here run after NEType's init has created the native object. That is why the
     * constructor body can assign them directly.
     */
    constructor(baseStationID: String, strength: Int, localAddress: String, gatewayAddress: String, remoteAddress: String) : super() {
        this.baseStationID = baseStationID
        this.strength = strength
        this.localAddress = localAddress
        this.gatewayAddress = gatewayAddress
        this.remoteAddress = remoteAddress
    }
}
