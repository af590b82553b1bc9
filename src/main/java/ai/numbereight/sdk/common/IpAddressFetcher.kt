/*
 * Fetches the device's public IP with a GET to the "ip" path of an NE request and delivers it as a
 * Result. It also formats an integer IPv4 address as dotted text.
 */
package ai.numbereight.sdk.common

import ai.numbereight.sdk.platform.HTTPRequest
import ai.numbereight.sdk.platform.HTTPResponse
import ai.numbereight.sdk.platform.NEHTTPMethod
import java.io.IOException

/**
 * Helper class to fetch the device's publicly-facing ip address.
 */
internal object IpAddressFetcher {

    /**
     * A non-OK status and an empty body both become failures carrying an IOException. If the
     * callback throws on success, the catch calls it a second time with that failure.
     */
    private fun handleResponse(callback: (Result<String>) -> Unit, response: HTTPResponse) {
        try {
            if (!response.ok()) {
                throw IOException("${response.getStatusCode()} - ${response.getData()}")
            }

            if (response.getData().isEmpty()) {
                throw IOException("Received an empty response")
            }

            callback(Result.success(response.getData()))
        } catch (error: Exception) {
            callback(Result.failure(error))
        }
    }

    /**
     * Fetch the current publicly-facing ip address for the device.
     */
    fun fetchIp(callback: (Result<String>) -> Unit) {
        val request = HTTPRequest.newNERequest()
        request.method = NEHTTPMethod.GET
        request.setPath("ip")
        request.call { response ->
            handleResponse(callback, response)
        }
    }

    /**
     * The lowest byte becomes the first octet; for example, 0x0101A8C0 gives 192.168.1.1.
     */
    fun formatIp(ip: Int): String {
        return String.format(
            "%d.%d.%d.%d",
            ip and 0xff,
            ip shr 8 and 0xff,
            ip shr 16 and 0xff,
            ip shr 24 and 0xff
        )
    }

}
