/*
 * Stand-in for the part of Anko commons (org.jetbrains.anko) that the app calls: `Context.alert { }`
 * and its builder. Anko is not served by any registry; this builds a real android.app.AlertDialog
 * through AlertDialog.Builder.
 */
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class AlertBuilder(val ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)

    var title: CharSequence = ""
        set(value) {
            field = value
            builder.setTitle(value)
        }

    var message: CharSequence = ""
        set(value) {
            field = value
            builder.setMessage(value)
        }

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun items(items: List<CharSequence>, onItemSelected: (dialog: DialogInterface, index: Int) -> Unit) {
        builder.setItems(items.toTypedArray()) { dialog, which -> onItemSelected(dialog, which) }
    }

    fun build(): AlertDialog = builder.create()

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(init: AlertBuilder.() -> Unit): AlertBuilder = AlertBuilder(this).apply(init)
