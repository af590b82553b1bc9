/*
 * A UIEvent carrying a single integer count of tries.
 */
package com.garmefen.play.data.bus

class DeepLinkUpdate(val tries: Int) : UIEvent() {
}
