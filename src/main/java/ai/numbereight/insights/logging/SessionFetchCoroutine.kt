/*
 * Uploads the logger's pending sessions, and does nothing when the logger has no writer.
 */
package ai.numbereight.insights.logging

internal class SessionFetchCoroutine(
    private val logger: InsightsLogger,
    private val force: Boolean
) {

    suspend fun fetch() {
        logger.writer?.uploadPendingSessions(logger.session, force)
    }
}
