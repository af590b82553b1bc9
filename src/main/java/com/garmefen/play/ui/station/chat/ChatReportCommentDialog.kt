/*
 * Shows a list of report reasons and passes the chosen one to a listener as a fixed server key.
 * getReasons supplies localized labels and serverReasons the keys in the same order, so the tapped
 * index selects the key: tapping the second label yields "inappropriate". Cancel only closes the
 * dialog.
 */
package com.garmefen.play.ui.station.chat

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager

class ChatReportCommentDialog : DialogFragment() {
    private var listener: ChatCommentListener? = null
    abstract class ChatCommentListener {
        abstract fun onSelected(reason: String)
    }
    fun setListener(listener: ChatCommentListener?) {
        this.listener = listener
    }
    private fun getReasons(): Array<String> {
        val reasons = listOf(
            StringsManager.getInstance().getString(R.string.an_spam),
            StringsManager.getInstance().getString(R.string.an_inappropriate))
        return reasons.toTypedArray()
    }
    private fun serverReasons(): List<String> {
        return listOf("spam", "inappropriate")
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached when the dialog is built.
        val builder = AlertDialog.Builder(activity!!)
            .setTitle(StringsManager.getInstance().getString(R.string.an_report_content))
            .setItems(getReasons()) { _: DialogInterface?, which: Int ->
                val items = serverReasons()
                if (listener != null) {
                    listener!!.onSelected(items[which])
                }
            }.setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel)) { _: DialogInterface?, _: Int -> }
        return builder.create()
    }
}
