package com.garmefen.play

import stubs.api.ApiServer

/** Starts the API stand-in once per test JVM on the port that R.string.cfg_player_api names. */
object TestServer {
    val server: ApiServer by lazy { ApiServer.start(18080) }

    fun start(): ApiServer = server
}
