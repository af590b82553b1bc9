package ai.numbereight.sdk.common.snapshots

import ai.numbereight.sdk.types.NEType
import ai.numbereight.sdk.types.event.Glimpse

/**
 * Defines an API for translating the snapshotter's state into a type appropriate for the
 * interface's parameterized type.
 *
 * @param <R> The parameterized return type. Used to define return types of interface methods.
 */
interface ITranslator<R> {
    /**
     * Translate a [Glimpse] and its topic into a different format.
     *
     * @param originalTopic The topic the glimpse was subscribed on.
     * @param glimpse The [Glimpse]
     * @return A [Pair] of topic and value
     */
    fun translate(originalTopic: String, glimpse: Glimpse<NEType>): Pair<String, R>
}
