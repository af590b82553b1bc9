/*
 * Pairs a topic with the glimpse's most probable value, serialized to a string.
 */
package ai.numbereight.sdk.common.snapshots

import ai.numbereight.sdk.types.NEType
import ai.numbereight.sdk.types.event.Glimpse

class SerializingTranslator(val useGlimpseTopic: Boolean = false) :
    ITranslator<String> {
    /**
     * The glimpse's own topic is used only when enabled and non-null.
     */
    override fun translate(originalTopic: String, glimpse: Glimpse<NEType>) =
        (if (useGlimpseTopic) glimpse.topic ?: originalTopic else originalTopic) to
                glimpse.mostProbable.serialize()
}
