/*
 * An audience id paired with days since its last stored observation.
 */
package ai.numbereight.audiences.live

internal class AudienceObservation(val audienceId: String, val daysAgo: Int)
