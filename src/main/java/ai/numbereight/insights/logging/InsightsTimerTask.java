/*
 * Timer task that, on each run, passes the timestamp of a newly built Event to the shared logger's
 * updateHeartbeat.
 */
package ai.numbereight.insights.logging;

import ai.numbereight.sdk.types.event.Event;

import java.util.TimerTask;

public final class InsightsTimerTask extends TimerTask {

    public final InsightsLogger logger;

    public InsightsTimerTask(InsightsLogger logger) {
        this.logger = logger;
    }

    @Override
    public void run() {
        // The Event is built only to read its timestamp.
        logger.updateHeartbeat(new Event("", 0.0).timestamp());
    }
}
