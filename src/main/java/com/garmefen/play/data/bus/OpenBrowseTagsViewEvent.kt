/*
 * A UIEvent holding one Tag; no behavior beyond carrying it.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.model.Tag

class OpenBrowseTagsViewEvent(
    val tag: Tag
) : UIEvent()
