/*
 * Handles a notification switch change: it posts the new value as a NotificationStatusEvent on the
 * UI event bus, then stores it in the shared Compose state.
 */
package com.garmefen.play.ui.main.profile

import androidx.compose.runtime.MutableState
import com.garmefen.play.data.bus.NotificationStatusEvent
import com.garmefen.play.data.bus.UIEventBus

class NotificationToggleAction(
    private val isNotificationChecked: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        UIEventBus.getInstance().post(NotificationStatusEvent(isChecked))
        isNotificationChecked.value = isChecked
    }
}
