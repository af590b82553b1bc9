package ai.numbereight.sdk.common.snapshots

/**
 * Values captured at a single point in time, keyed by topic; R is the per-topic value type.
 */
interface ISnapshot<R> {
    /**
     *  @return Returns the snapshot as a dictionary object.
     */
    fun toDict(): Map<String, R>

    /**
     * @return Returns the snapshot formatted as a JSON string
     */
    override fun toString(): String

    /**
     * Formats the snapshot as a string using a custom formatter
     * @param formatter The formatter to use
     * @return Returns the snapshot formatted as string
     */
    fun toString(formatter: IFormatter<R>): String
}
