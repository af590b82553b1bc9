package ai.numbereight.insights

/**
 * Every default topic has a matching key in filters, so adding or renaming a topic without
 * updating filters leaves it with no filter entry. Because this is a data class, equality and copy
 * cover all seven properties, and copy shares the same list and map instances.
 */
data class RecordingConfig(
    /** A per-device identifier. */
    var deviceId: String? = null,

    /**
     * If `true`, all uploads will occur over Wi-Fi.
     */
    var uploadWithWifiOnly: Boolean = false,

    /**
     * The time after recording starts that an upload will occur.
     */
    var initialUploadDelay: Long = 3000,

    /**
     * The interval between uploading logs to the remote server.
     */
    var uploadInterval: Long = 300000,

    /**
     * Controls whether or not only high confidence events are logged.
     * Set [mostProbableOnly] to `false` to log low confidence events.
     */
    var mostProbableOnly: Boolean = true,

    /** Topics that will be recorded. */
    var topics: List<String> = listOf(
        "activity",
        "battery/level",
        "network/connection_performance",
        "device_position",
        "indoor_outdoor",
        "geo",
        "devices/audio/headphones/wired",
        "devices/audio/headphones/bluetooth",
        "network/latency_upload",
        "reachability",
        "situation",
        "place",
        "time",
        "weather",
        "volume/level/granular/category"
    ),

    /**
     * Map from topic to filter (as String).
     */
    var filters: Map<String, String> = mapOf(
        "activity" to "movavg:20s|uniq",
        "battery/level" to "uniq",
        "network/connection_performance" to "hyst:3s|uniq",
        "device_position" to "movavg:10s|uniq",
        "indoor_outdoor" to "movavg:20s|uniq",
        "geo" to "uniq",
        "devices/audio/headphones/wired" to "hyst:10s|uniq",
        "devices/audio/headphones/bluetooth" to "hyst:10s|uniq",
        "network/latency_upload" to "",
        "reachability" to "hyst:20s|uniq",
        "situation" to "hyst:20s|uniq",
        "place" to "hyst:10s",
        "time" to "uniq",
        "weather" to "uniq",
        "volume/level/granular/category" to "uniq"
    )
)
