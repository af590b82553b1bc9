package ai.numbereight.sdk.types

/**
 * Declares an integer signal strength plus base station, local, gateway and remote address
 * strings.
 */
public interface INESignal {
    public var strength: Int

    public var baseStationID: String

    public var localAddress: String
    
    public var gatewayAddress: String
    
    public var remoteAddress: String
}
