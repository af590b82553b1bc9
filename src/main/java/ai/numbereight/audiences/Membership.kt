package ai.numbereight.audiences

import java.text.ParseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A membership for a particular user in an audience.
 */
data class Membership(
    /**
     * The id of the membership.
     */
    val id: String,

    /**
     * A human readable name for the membership.
     */
    val name: String,

    /**
     * The identifiers of this membership on the IAB's networks.
     */
    val iabIds: List<IABAudience> = emptyList(),

    /**
     * The liveness of the membership.
     */
    val liveness: Liveness
) {

    /**
     * The extended unique id for a membership. This is of the form id|liveness.code(), e.g.
     * id may be gender:male and liveness may be LIVE, so extended id would be gender:male|L
     */
    val extendedId: String = id + "|" + liveness.code()

    /**
     * Serialize this Membership to a String.
     */
    @Throws(JSONException::class)
    fun serialize(): String = serializeToObject().toString()

    /**
     * Serialize this membership to a JSONObject.
     */
    @Throws(JSONException::class)
    fun serializeToObject(): JSONObject {
        return JSONObject().apply {
            put("id", id)
            put("name", name)
            // Written even when empty, because unserialize requires the key through getJSONArray.
            // Each entry is a nested object, not a string.
            put("iab_ids", JSONArray().apply {
                iabIds.forEach { put(it.serializeToObject()) }
            })
            put("liveness", liveness.serialize())
        }
    }

    companion object {
        /**
         * Unserialize a Membership from a String.
         */
        @Throws(JSONException::class)
        fun unserialize(jsonString: String): Membership {
            val json = JSONObject(jsonString)
            return unserialize(json)
        }

        /**
         * Unserialize a list of Membership from a String.
         */
        @Throws(JSONException::class)
        fun unserializeList(jsonString: String): List<Membership> {
            val json = JSONArray(jsonString)
            return unserialize(json)
        }

        /**
         * Unserialize a list of Membership from a JSONArray.
         */
        @Throws(JSONException::class)
        fun unserialize(json: JSONArray): List<Membership> {
            // Any element that is not an object, or that fails to parse, throws and fails the
            // whole list.
            return (0 until json.length()).map {
                json.getJSONObject(it)
            }.map {
                unserialize(it)
            }
        }

        /**
         * Unserialize a Membership from a JSONObject.
         */
        @Throws(JSONException::class)
        fun unserialize(json: JSONObject): Membership {
            // id, name, iab_ids and liveness are all required. A missing key or wrong type throws
            // JSONException.
            val id = json.getString("id")
            val name = json.getString("name")
            val iabIds = with(json.getJSONArray("iab_ids")) {
                (0 until length()).map {
                    getJSONObject(it)
                }.map {
                    IABAudience.unserialize(it)
                }
            }
            val livenessString = json.getString("liveness")
            // ParseException is rethrown as JSONException so callers only need to handle the
            // exception these methods declare. The message is kept, but the original cause is not
            // attached.
            val liveness = try {
                Liveness.unserialize(livenessString)
            } catch (e: ParseException) {
                throw JSONException(e.message)
            }

            // extendedId is not stored in the JSON. It is recomputed here from id and liveness.
            return Membership(id, name, iabIds, liveness)
        }
    }
}
