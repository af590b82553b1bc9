/*
 * Shows a single-choice list of the languages stored in Realm and switches the app language when a
 * different one is picked. The language whose name matches the current language name is
 * pre-checked. Picking another language records a statistic, changes the language and shows a
 * progress dialog while strings reload. After that, on the UI thread, the application reloads and
 * the first initSubject value decides what follows: true restarts the activity and refreshes
 * carousels. Either way both dialogs close.
 */
package com.garmefen.play.ui.main.profile

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.LightingColorFilter
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment
import com.garmefen.play.R
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.RestartActivity
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.carousels.CarouselsManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.ZNLanguage
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.profile.addstation.ProgressDialog
import io.reactivex.android.schedulers.AndroidSchedulers

class LanguageDialog : DialogFragment() {
    val TAG = LanguageDialog::class.java.simpleName

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(
                ContextThemeWrapper(context, if (UIResources.instance.isThemeDark()) R.style.LanguageDialog_Dark else R.style.LanguageDialog))
        val realm = RealmManager.instance.newRealmInstance()
        val languages = realm?.query(ZNLanguage::class)?.find()
        // Names and ids go into parallel arrays of equal size, so the clicked index `which` maps
        // straight back to the language id.
        val names = arrayOfNulls<String>(languages!!.size)
        val langs = arrayOfNulls<String>(languages.size)
        val currentLanguage = ApplicationsManager.INSTANCE.languageName
        // -1 leaves no item checked when no name matches. In that case every click counts as a
        // change.
        var currentIndex = -1
        var i = 0
        while (i < names.size) {
            names[i] = languages[i].name
            langs[i] = languages[i].id
            // The match is by display name, not id, because languageName is compared against each
            // name.
            if (languages[i]?.name == currentLanguage) {
                currentIndex = i
            }
            i++
        }
        // Realm is closed only after every name and id has been copied into the plain arrays, so
        // the click handler never reads Realm objects.
        realm?.close()
        builder.setTitle(StringsManager.instance.getString(com.garmefen.play.R.string.an_language))
                .setSingleChoiceItems(names, currentIndex) { dialog: DialogInterface?, which: Int ->
                    Log.v(TAG, "new language: " + langs[which])
                    // Picking the already-checked language only dismisses, with no reload.
                    if (currentIndex == which) {
                        dialog?.dismiss()
                        return@setSingleChoiceItems
                    }

                    StatisticsManager.instance.trackChangeLanguage(langs[which]!!)
                    ApplicationsManager.INSTANCE.changeLanguage(langs[which]!!)
                    val progressDialog = ProgressDialog()
                    progressDialog.show(getFragmentManager()!!)
                    ApplicationsManager.INSTANCE.loadStrings(false) {
                        Log.v(TAG, "the strings were loaded")
                        // Reloading the application and showing its result happen on the UI
                        // thread. If the fragment has no activity by then, this step is skipped.
                        activity?.runOnUiThread(Runnable {
                            ApplicationsManager.INSTANCE.loadApplication()
                            // take(1) reacts only to the first init result and then ends the
                            // subscription, so the dialogs are dismissed once.
                            ApplicationsManager.INSTANCE.initSubject
                                    .take(1)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ changed: Boolean ->
                                        Log.d(TAG, "language changed $changed")
                                        progressDialog.dismiss()
                                        dialog?.dismiss()
                                        // When changed is false, only the dialogs close; the
                                        // activity is not restarted.
                                        if (changed) {
                                            UIEventBus.instance.post(RestartActivity())
                                            CarouselsManager.instance.refreshCarousels()
                                        }
                                    }, { throwable: Throwable? -> Log.d(TAG, "app init failed", throwable) })
                        })
                    }
                }
        // A null listener means Cancel just closes the dialog without changing anything.
        builder.setNegativeButton(StringsManager.instance.getString(com.garmefen.play.R.string.an_cancel), null)
        val dialog = builder.create()
        try {
            // LightingColorFilter multiplies the RGB by the first color and then adds the second.
            // Multiplying by 0xFF000000 zeroes every channel, so the background takes exactly
            // colorB2's RGB. Any failure here is swallowed and the dialog is returned untinted.
            dialog.window?.decorView?.background?.colorFilter = LightingColorFilter(0xFF000000.toInt(), UIResources.instance.colorB2);
        } catch (ignored: Throwable) {
        }
        return dialog
    }
}
