/*
 * Shows a themed single-choice list dialog and reports the user's choice through a callback.
 * buildDialog stores the title, items, starting selection and callback on a new instance. When the
 * dialog is created, those values build the list, and the buttons are wired to cancel or clear.
 * The background is then recolored where the window allows it.
 */
package com.garmefen.play.ui.main.carousel.search

import android.app.Dialog
import android.content.Context
import android.graphics.LightingColorFilter
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources

class ChooseItemListDialog : DialogFragment() {
    /**
     * These fields are filled only by buildDialog and read in onCreateDialog.
     */
    private var items: List<String>? = null
    private var selectedPosition = 0
    private var title: String? = null
    private var callback: ((Int) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dark or light dialog style follows the app's current theme.
        val themedContext: Context = if (UIResources.instance.isThemeDark()) {
            ContextThemeWrapper(
                context,
                R.style.LanguageDialog_Dark
            )
        } else {
            ContextThemeWrapper(context, R.style.LanguageDialog)
        }
        val builder = AlertDialog.Builder(themedContext)
        builder.setTitle(title)
            .setSingleChoiceItems(
                items?.toTypedArray(), selectedPosition
            ) { dialog, which ->
                if (selectedPosition == which) {
                    dialog?.dismiss()
                } else {
                    callback?.invoke(which)
                    dialog?.dismiss()
                }
            }
        // A null listener means Cancel just closes the dialog without calling back.
        builder.setNegativeButton(
            StringsManager.instance.getString(R.string.an_cancel),
            null
        )
        // Clear reports -1 in place of an index, so callers must treat -1 as no choice.
        builder.setNeutralButton(
            StringsManager.instance.getString(R.string.an_clear)
        ) { dialog, i ->
            callback?.invoke(-1)
        }

        val dialog = builder.create()
        // The window or its background may be missing, so any failure here leaves the default
        // background in place.
        try {
            val window = dialog.window
            val background = window?.decorView?.background
            // The multiply color has zero red, green and blue, so each channel becomes colorB2's,
            // tinting the background to that color.
            background?.colorFilter =
                LightingColorFilter(0xFF000000.toInt(), UIResources.instance.colorB2)
        } catch (t: Throwable) {
            // we cannot set the dialog background, ignore it
        }
        return dialog
    }

    companion object {
        fun buildDialog(
            title: String?,
            items: List<String>?,
            selectedPosition: Int,
            callback: (Int) -> Unit
        ): ChooseItemListDialog {
            return ChooseItemListDialog().apply {
                this.items = items
                this@apply.title = title
                this@apply.selectedPosition = selectedPosition
                this@apply.callback = callback
            }
        }
    }
}
