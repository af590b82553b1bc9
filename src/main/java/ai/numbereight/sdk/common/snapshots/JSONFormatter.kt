/*
 * Renders a topic-to-value map as a JSON object string, either compact or indented.
 */
package ai.numbereight.sdk.common.snapshots

import org.json.JSONObject

class JSONFormatter<R>(private val indentSpaces: Int? = null) : IFormatter<R> {
    override fun format(state: Map<String, R>): String =
        JSONObject(state).let {
            // A null indent gives single-line output.
            if (indentSpaces != null)
                it.toString(indentSpaces)
            else
                it.toString()
        }
}
