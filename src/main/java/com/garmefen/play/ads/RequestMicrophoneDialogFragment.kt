/*
 * Shows a titleless dialog that explains microphone access before the system permission prompt,
 * with its texts taken from StringsManager. Accept records through AdsManager that this dialog
 * should not be shown again and then requests RECORD_AUDIO. Decline does neither. Both buttons
 * dismiss the dialog.
 */
package com.garmefen.play.ads

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager

/**
 * This class used to show dialog before requesting permission.
 */
class RequestMicrophoneDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title area is dropped here because window features must be requested before the
        // dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is not attached to the container here, since the dialog attaches it.
        val view = inflater.inflate(R.layout.microphone_permission_dialog, container, false)
        view.findViewById<TextView>(R.id.text1).text =
            StringsManager.getInstance().getString(R.string.an_mic_access_text1)
        view.findViewById<TextView>(R.id.text2).text =
            StringsManager.getInstance().getString(R.string.an_mic_access_text2)
        view.findViewById<TextView>(R.id.text3).text =
            StringsManager.getInstance().getString(R.string.an_mic_access_text3)
        view.findViewById<TextView>(R.id.accept_button_txt).text =
            StringsManager.getInstance().getString(R.string.an_gdprform_accept)
        view.findViewById<TextView>(R.id.decline_button_txt).text =
            StringsManager.getInstance().getString(R.string.an_gdprform_noaccept)
        view.findViewById<View>(R.id.accept_button)
            .setOnClickListener { v: View? ->
                onUserClicked(
                    true
                )
            }
        view.findViewById<View>(R.id.decline_button)
            .setOnClickListener { v: View? ->
                onUserClicked(
                    false
                )
            }

        return view
    }

    private fun onUserClicked(userConsent: Boolean) {
        // Only acceptance sets the flag and requests the permission. A decline, or an accept while
        // the fragment has no activity, just closes the dialog.
        if (userConsent) {
            val activity = getActivity()
            if (activity != null) {
                AdsManager.getInstance().setDontShowAudioPermissionDialog()
                // Request code 1 is the value the activity's permission result callback receives
                // for this request.
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    1
                )
            }
        }
        dismiss()
    }
}
