/*
 * Renders a topic-to-value map as URL-encoded key=value pairs joined by ampersands.
 */
package ai.numbereight.sdk.common.snapshots

import java.net.URLEncoder

class QueryStringFormatter<R> : IFormatter<R> {
    override fun format(state: Map<String, R>): String {
        var s = ""
        for ((topic, stringable) in state) {
            val key = URLEncoder.encode(topic, "UTF-8")
            val value = URLEncoder.encode(stringable.toString(), "UTF-8")
            // The first pair gets no leading ampersand, and an empty map yields an empty string.
            s =
                if (s.isEmpty())
                    "$key=$value"
                else
                    "$s&$key=$value"
        }
        return s
    }
}
