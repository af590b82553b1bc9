/*
 * Dismiss callback that does nothing when the dialog is dismissed.
 */
package com.garmefen.play.ui.player

import android.content.DialogInterface

internal object GoToDialogDismissHandler : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        // no-op
    }
}
