/*
 * A ChatEvent subtype without fields, found by class, e.g. via observeEvents.
 */
package com.garmefen.play.data.bus

class AuthorizationSuccess : ChatEvent()
