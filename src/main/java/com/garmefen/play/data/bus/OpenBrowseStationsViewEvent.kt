/*
 * A UIEvent carrying a single non-null Tag from the model package.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.model.Tag

class OpenBrowseStationsViewEvent(val tag: Tag) : UIEvent()
