/*
 * A field-less UIEvent; receivers match on its class only.
 */
package com.garmefen.play.data.bus

class PreRollAdsStarted() : UIEvent()
