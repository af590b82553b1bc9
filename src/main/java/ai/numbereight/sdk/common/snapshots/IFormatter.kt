/*
 * Defines how a map of topics to values becomes one string.
 */
package ai.numbereight.sdk.common.snapshots

/**
 * @suppress
 */
interface IFormatter<R> {
    fun format(state: Map<String, R>): String
}
