/*
 * A data-free UIEvent subclass, matched by subscribers on its type.
 */
package com.garmefen.play.data.bus

class HideSubscriptionDialogEvent:UIEvent()
