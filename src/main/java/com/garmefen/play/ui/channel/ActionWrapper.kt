/*
 * Holds a mutable title and UIEvent pair usable as a StreamElement.
 */
package com.garmefen.play.ui.channel

import com.garmefen.play.data.bus.UIEvent

class ActionWrapper(var title: String, var event: UIEvent) : StreamElement
