/*
 * A UIEvent holding nullable search text and a non-null Carousel.TypeEnum.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.model.Carousel

class OpenBrowseSearchDetailedFragment(val searchText: String?, val type: Carousel.TypeEnum) :UIEvent()
