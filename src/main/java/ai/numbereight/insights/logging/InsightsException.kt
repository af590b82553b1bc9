/*
 * Unchecked exception that carries only a message.
 */
package ai.numbereight.insights.logging

class InsightsException(message: String) : RuntimeException(message)
