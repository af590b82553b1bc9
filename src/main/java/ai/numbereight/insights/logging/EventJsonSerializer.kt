/*
 * Turns events into JSON: each topic maps to an array of value and confidence objects, and all
 * topics share one entries object.
 */
package ai.numbereight.insights.logging

import ai.numbereight.sdk.types.event.Event
import org.json.JSONArray
import org.json.JSONObject

internal class EventJsonSerializer(
    var singleValue: Boolean
) {

    val entries = JSONObject()

    fun putEvent(topic: String, event: Event?) {
        if (event == null) return
        val values = JSONArray()

        for ((value, confidence) in event.values()) {
            // Skip low-confidence values, but always keep the first one
            if (confidence < 0.10 && values.length() > 0) {
                continue
            }

            values.put(JSONObject().apply {
                put("value", value.serialize())
                put("confidence", confidence)
            })

            // With singleValue set, only the first kept value is written.
            if (singleValue) break
        }

        // Locking entries lets several callers add topics at once; a repeated topic replaces its
        // earlier array.
        synchronized(entries) {
            entries.put(topic, values)
        }
    }
}
