package ai.numbereight.audiences

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * An IAB audience membership
 */
data class IABAudience(
    /**
     * The IAB id
     */
    val id: String,

    /**
     * The IAB extensions
     */
    val extensions: List<String> = emptyList()
) {

    /**
     * The extended unique id for an IAB audience.
     */
    val extendedId: String = when {
        // Sorting makes the id independent of extension order, e.g. id "1" with ["b", "a"] gives
        // "1|a|b". With no extensions it is just the id.
        !extensions.isEmpty() -> id + "|" + extensions.sorted().joinToString(separator = "|")
        else -> id
    }

    /**
     * Serialize this IABAudience to a String.
     */
    @Throws(JSONException::class)
    fun serialize(): String = serializeToObject().toString()

    /**
     * Serialize this audience to a JSONObject.
     */
    @Throws(JSONException::class)
    fun serializeToObject(): JSONObject {
        return JSONObject().apply {
            put("id", id)
            // Always written, even when empty, because unserialize reads it with getJSONArray,
            // which throws if the key is missing.
            put("extensions", JSONArray().apply {
                extensions.forEach { put(it) }
            })
        }
    }

    companion object {

        /**
         * Unserialize an IABAudience from a String.
         */
        @Throws(JSONException::class)
        fun unserialize(jsonString: String): IABAudience {
            val json = JSONObject(jsonString)
            return unserialize(json)
        }

        /**
         * Unserialize a list of IABAudience from a String.
         */
        @Throws(JSONException::class)
        fun unserializeList(jsonString: String): List<IABAudience> {
            val json = JSONArray(jsonString)
            return unserialize(json)
        }

        /**
         * Unserialize a list of IABAudience from a JSONArray.
         */
        @Throws(JSONException::class)
        fun unserialize(json: JSONArray): List<IABAudience> {
            // A non-object element throws, so one bad entry fails the whole list.
            return (0 until json.length()).map {
                json.getJSONObject(it)
            }.map {
                unserialize(it)
            }
        }

        /**
         * Unserialize an IABAudience from a JSONObject.
         */
        @Throws(JSONException::class)
        fun unserialize(json: JSONObject): IABAudience {
            val id = json.getString("id")
            // Extensions keep input order. Only extendedId sorts them.
            val extensions = with(json.getJSONArray("extensions")) {
                (0 until length()).map {
                    val extension = getString(it)
                    extension
                }
            }
            return IABAudience(
                id,
                extensions
            )
        }
    }
}
