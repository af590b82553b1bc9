/*
 * An empty ChatEvent subclass, so subscribers match on its class alone.
 */
package com.garmefen.play.data.bus

class AuthorizationFailed : ChatEvent()
