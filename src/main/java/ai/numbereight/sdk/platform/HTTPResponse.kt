/*
 * Wraps a native response object, with the same lifecycle as HTTPRequest: create() in the
 * constructor and destroy() in finalize(). Every accessor is external. HTTPService fills in the
 * status, body, request, headers and timing, then passes the response to the caller's callback.
 * The companion functions classify a raw status code natively without needing an instance.
 */
package ai.numbereight.sdk.platform

internal class HTTPResponse
{
	init
	{
		create()
	}

	protected fun finalize()
	{
		destroy()
	}

	external fun getData(): String
	external fun getHeaders(): Map<String, String>
	external fun getRequest(): HTTPRequest
	external fun getRequestTime(): Double
	external fun getStatusCode(): Int
	external fun headerSize(): Long
	external fun ok(): Boolean
	external fun unacceptable(): Boolean
	external fun setData(value: String)
	external fun setHeaders(headers: Map<String, String>)
	external fun setRequest(value: HTTPRequest)
	external fun setRequestTime(value: Double)
	external fun setStatusCode(value: Int)
	external fun totalBytes(): Long

	companion object
	{
		external fun isOk(code: Int): Boolean
		external fun isUnacceptable(code: Int): Boolean
	}

	// Pointer to the native peer, managed by create() and destroy()
	private var mNativeHandle: Long = 0
	private external fun create()
	private external fun destroy()

	private var requestTime: Double = 0.0
	private var statusCode: Int = 0
	private var data: String? = null
	private var headers: Map<String, String>? = null
	private var request: HTTPRequest? = null
}
