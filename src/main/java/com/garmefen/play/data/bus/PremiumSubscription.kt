/*
 * A UIEvent carrying a single Boolean for the subscribed state.
 */
package com.garmefen.play.data.bus

class PremiumSubscription(
    val subscribed: Boolean
) : UIEvent()
