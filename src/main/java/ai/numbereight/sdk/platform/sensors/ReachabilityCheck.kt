/*
 * Sets the internet flag on the given NEReachability and hands the same object to the callback.
 * When neither cell data nor Wi-Fi is Connected, the callback fires once with false and no request
 * is sent. Otherwise it fires immediately with true and again once the test GET completes, with
 * the flag set from that response.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.platform.HTTPRequest
import ai.numbereight.sdk.platform.NEHTTPMethod
import ai.numbereight.sdk.types.NEReachability

internal fun checkReachability(
        reachability: NEReachability,
        callback: (NEReachability) -> Unit
) {
    val cellsAvailable = reachability.cellDataState == NEReachability.CellDataState.Connected
    val wifiAvailable = reachability.wifiState == NEReachability.WifiState.Connected

    if (!cellsAvailable && !wifiAvailable) {
        reachability.setInternet(false)
        return callback(reachability)
    } else {
        reachability.setInternet(true)
        callback(reachability)
    }

    // Perform a test HTTP check
    val request = HTTPRequest.newNERequest()
    request.method = NEHTTPMethod.GET
    request.setHeader("reason", "CheckReachability")

    request.call {
        reachability.setInternet(it.ok())
        callback(reachability)
    }
}
