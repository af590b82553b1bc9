/*
 * Wraps a native request object so that Kotlin code can build it and read it back. The constructor
 * calls create() and finalize() calls destroy(), so the native peer lives as long as this wrapper.
 * Almost every accessor is external. Enum values cross the boundary as ordinals, and an ordinal
 * read back from native code is mapped back to an enum value. call() passes the request and its
 * callback to HTTPService.request, which is also external.
 */
package ai.numbereight.sdk.platform

internal class HTTPRequest
{
	init
	{
		create()
	}

	companion object
	{
		fun methodStr(method: NEHTTPMethod): String
		{
			// Only the ordinal is sent, so reordering NEHTTPMethod changes which method native
			// code sees.
			return methodStrNative(method.ordinal)
		}
		private external fun methodStrNative(method: Int): String

		fun cachePolicyStr(cachePolicy: NEHTTPCachePolicy): String
		{
			return cachePolicyStrNative(cachePolicy.ordinal)
		}
		private external fun cachePolicyStrNative(cachePolicy: Int): String

		fun isMutating(method: NEHTTPMethod): Boolean
		{
			return isMutatingNative(method.ordinal)
		}
		private external fun isMutatingNative(method: Int): Boolean

		// Builds the request on the native side; HTTPService.newNEHeaders uses it to read the
		// default headers for a method.
		external fun newNERequest(): HTTPRequest
	}

	protected fun finalize()
	{
		destroy()
	}

	var cachePolicy: NEHTTPCachePolicy
		get() = when (val ordinal = getCachePolicyNative()) {
			in NEHTTPCachePolicy.values().indices -> NEHTTPCachePolicy.values()[ordinal]
			else -> NEHTTPCachePolicy.DefaultCachePolicy
		}
		set(value)
		{
			setCachePolicyNative(value.ordinal)
		}

	external fun getCachePolicyStr(): String
	external fun getData(): String
	external fun getMethodStr(): String
	external fun getPath(): String
	external fun getUrl(): String
	external fun headerSize(): Long
	external fun setData(value: String)
	external fun setHeader(key: String, value: String)

	var method: NEHTTPMethod
	get()
	{
		val ordinal = getMethodNative()
		// As with cachePolicy, an unknown ordinal maps to GET: the enum has nine entries, so 9
		// yields GET.
		return when (ordinal)
		{
			in NEHTTPMethod.values().indices -> NEHTTPMethod.values()[ordinal]
			else -> NEHTTPMethod.GET
		}
	}
	set(value)
	{
		setMethodNative(value.ordinal)
	}

	external fun setPath(value: String)
	external fun totalBytes(): Long

	external fun getHost(): String
	external fun setHost(value: String)

	external fun getHeaders(): Map<String, String>
	external fun setHeaders(headers: Map<String, String>)

	// Pointer to the native peer, managed by create() and destroy()
	private var mNativeHandle: Long = 0
	private external fun create()
	private external fun destroy()
	private external fun getCachePolicyNative(): Int
	private external fun getMethodNative(): Int
	private external fun setCachePolicyNative(cachePolicy: Int)
	private external fun setMethodNative(method: Int)

	private var data: String? = null
	private var headers: Map<String, String>? = null
	private var host: String? = null
	private var path: String? = null
	private var url: String? = null

	fun call(
		callback: HTTPService.RequestCallback
	) {
		// The response arrives asynchronously through callback, and on failure it carries status
		// 500.
		ServiceManager.getHttpService().request(this, callback)
	}
}
