/*
 * A UIEvent wrapping a ProfileElement; its shape matches the click event, but it is a separate
 * type.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.ui.main.profile.ProfileElement

class ProfileElementLongClickEvent(
    val element: ProfileElement
) : UIEvent()
