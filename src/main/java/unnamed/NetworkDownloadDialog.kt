/*
 * Shows a warning dialog before a stream is downloaded, with Download and Cancel buttons whose
 * backgrounds are tinted. The caller sets stream; its id is saved in onSaveInstanceState and, when
 * the dialog is recreated, looked up again in a new Realm that onDestroy closes. Download starts
 * the download for a non-null stream, dismisses the dialog and records in shared preferences that
 * the warning was shown.
 */
package unnamed

import android.app.Dialog
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import io.realm.kotlin.Realm

class NetworkDownloadDialog : DialogFragment() {

    var stream: Stream? = null
    private var realm: Realm? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A dialog recreated after a configuration change finds its stream again by the saved id,
        // in a Realm kept open until the dialog is destroyed.
        savedInstanceState?.getString("streamId")?.let { id ->
            realm = RealmManager.instance.newRealmInstance()
            // Takes the first Stream whose id matches; if none is found, stream stays null and
            // Download then only dismisses and records the flag.
            stream = realm?.query(Stream::class, "id == $0", id)?.first()?.find()
        }
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.TitleMedium_Regular))
        val inflater = requireActivity().layoutInflater

        val view = inflater.inflate(R.layout.an_network_download_warning, null)
        builder.setView(view)
        builder.create()
        val downloadButton = view.findViewById<TextView>(R.id.download)
        // SRC_IN replaces the background's colour with colorA while keeping its shape.
        downloadButton.background.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_IN)
        downloadButton.text = StringsManager.getInstance().getString(R.string.an_download)
        downloadButton.setOnClickListener {
            if (stream != null) {
                DownloadManager.getInstance().startDownload(stream!!)
            }
            dismiss()
            // The flag is written even when stream is null; apply() saves it asynchronously.
            Common.getInstance().sharedPreferences.edit().putBoolean("networkDownloadWarningShown", true).apply()

        }

        val cancelButton = view.findViewById<TextView>(R.id.cancel)
        cancelButton.setOnClickListener {
            dismiss()
        }
        cancelButton.background.setColorFilter(
            resources.getColor(R.color.zn_light_tab_not_selected),
            PorterDuff.Mode.SRC_IN
        )
        cancelButton.text = StringsManager.getInstance().getString(R.string.an_cancel)

        view.findViewById<TextView>(R.id.title).text = StringsManager.getInstance().getString(R.string.an_download_disclaimer)

        return builder.create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null stream stores a null id, so onCreateDialog then skips the lookup.
        outState.putString("streamId", stream?.id)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the Realm opened only on the restore path; otherwise realm is null and nothing is
        // closed.
        realm?.close()
    }

}
