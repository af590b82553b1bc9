/*
 * A UIEvent carrying an Int position; the code sets no range on it.
 */
package com.garmefen.play.data.bus

class OpenPodcastsEvent(val selectedPosition: Int) : UIEvent()
