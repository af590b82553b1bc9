package ai.numbereight.sdk.types

/**
 * Declares read-write major and minor situation values for NESituation.
 */
public interface INESituation {
    public var major: NESituation.Major

    public var minor: NESituation.Minor
}
