/*
 * A UIEvent wrapping the ProfileElement that the click applies to.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.ui.main.profile.ProfileElement

class ProfileElementClickEvent(
    val element: ProfileElement
) : UIEvent()
