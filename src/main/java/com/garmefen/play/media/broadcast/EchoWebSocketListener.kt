package com.garmefen.play.media.broadcast

import android.util.Log
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * WebSocketListener that logs the socket's events and answers the server's close, so the closing
 * handshake completes; subclasses override the events they act on and call super.
 */
open class EchoWebSocketListener : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        Log.d(TAG, "onOpen ${response.request.url}")
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        Log.d(TAG, "onMessage ${bytes.size} bytes")
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(NORMAL_CLOSURE, null)
        Log.d(TAG, "onClosing $code $reason")
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        Log.e(TAG, "onFailure", t)
    }

    companion object {
        private val TAG = EchoWebSocketListener::class.java.name
        private const val NORMAL_CLOSURE = 1000
    }
}
