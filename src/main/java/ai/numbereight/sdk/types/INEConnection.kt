/*
 * Declares the read-write connection state that NEConnection implements over native storage.
 */
package ai.numbereight.sdk.types

public interface INEConnection {
    public var state: NEConnection.State
}
