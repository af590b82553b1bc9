package com.garmefen.play.statistics.v2

/**
 * Possible app launch types.
 */
enum class V2LaunchType(val value: String) {
    /**
     * The value is chosen by whether a session id already exists in this process.
     */
    COLD("cold"),           // Cold start (app killed)
    WARM("warm");           // Warm start (app in background)
}
