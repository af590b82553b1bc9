/*
 * A UIEvent whose only payload is a wrapped OpenBrowseSearchDetailedFragment event.
 */
package com.garmefen.play.data.bus

class ChangeTabAndOpenOpenSearch(val openBrowseSearchDetailedFragment:OpenBrowseSearchDetailedFragment):UIEvent() {
}
