/*
 * A TagElement for a child tag; BrowseTagsFragment creates one per child.
 */
package com.garmefen.play.ui.browse

import com.garmefen.play.model.Tag

class TagChildElement(override val tag:Tag):TagElement(tag)
