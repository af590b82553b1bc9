package ai.numbereight.sdk.common.snapshots

/**
 * Implementations collect glimpses in the background. takeSnapshot reads whatever has been
 * collected so far, and pause and resume only control collection.
 */
interface ISnapshotter {
    /**
     * Creates a snapshot using the given translator.
     *
     * @param translator The [ITranslator]
     * @return The [ISnapshot]
     */
    fun <R> takeSnapshot(translator: ITranslator<R>): ISnapshot<R>

    /**
     * Creates a snapshot of the current state. The values of the snapshot's [ISnapshot.toDict]
     * will be string serialized.
     *
     * @return The [ISnapshot]
     */
    fun takeSnapshot(): ISnapshot<String>

    /**
     * Stops the collection of new glimpses. The snapshotter can be resumed at any time.
     */
    fun pause()

    /**
     * Resumes the collection of new glimpses that have been paused by calling [pause].
     */
    fun resume()
}
