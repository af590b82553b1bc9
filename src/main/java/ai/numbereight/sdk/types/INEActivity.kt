/*
 * Declares the read-write activity state and transport mode that NEActivity implements.
 */
package ai.numbereight.sdk.types

public interface INEActivity {
    public var modeOfTransport: NEActivity.Mode

    public var state: NEActivity.State
}
