/*
 * Subscribes an InsightsLogger to engine events by forwarding each topic and event to its logEvent
 * method.
 */
package ai.numbereight.insights.logging

import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.types.event.Event

internal class LogEventCallbackAdapter(
    private val logger: InsightsLogger
) : Engine.Callback {
    override fun call(topic: String, event: Event) {
        logger.logEvent(topic, event)
    }

    // Adapters forwarding to the same logger are interchangeable
    override fun equals(other: Any?): Boolean =
        other is LogEventCallbackAdapter && other.logger == logger

    /**
     * The hash depends only on the logger, matching equals, so adapters behave consistently as set
     * or map keys.
     */
    override fun hashCode(): Int = logger.hashCode()
}
