package ai.numbereight.sdk.types

/**
 * Declares the read-write indoor/outdoor state that NEIndoorOutdoor implements.
 */
public interface INEIndoorOutdoor {
    public var state: NEIndoorOutdoor.State
}
