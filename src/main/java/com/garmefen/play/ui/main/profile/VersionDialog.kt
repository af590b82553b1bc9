/*
 * A dialog that shows the app's user id as its title and lists the network and SIM operator codes
 * and names read from TelephonyManager as its message. The positive button copies the user id to
 * the clipboard as plain text labelled ApplicationUuid. The negative button has no listener and
 * only closes the dialog.
 */
package com.garmefen.play.ui.main.profile

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.garmefen.play.R
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager

class VersionDialog : DialogFragment(){

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // activity!! throws if the fragment is not attached.
        val context = activity!!
        val builder = AlertDialog.Builder(context)
        // Read once while the dialog is built, so the copy button puts the same id on the
        // clipboard that the title shows.
        val applicationUuid = ProfileManager.getInstance().userId
        val telephonyManager = activity!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager


        builder.setTitle("App uid: $applicationUuid")
        builder.setMessage("Network Operator: ${telephonyManager.networkOperator}" +
                "\nNetwork Operator Name: ${telephonyManager.networkOperatorName}" +
                "\nSim Operator: ${telephonyManager.simOperator}" +
                "\nSim Operator Name: ${telephonyManager.simOperatorName}"
               )

        builder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_copy_to_clipboard)) { _, _ ->
            val clipboard = getContext()!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("ApplicationUuid", applicationUuid)
            if (clip != null) {
                clipboard.setPrimaryClip(clip)
            }
        }
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_ok), null)

        // Create the AlertDialog object and return it
        return builder.create()
    }
}
