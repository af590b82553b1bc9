/*
 * Decides when to show a rate-the-app dialog, based on the number of launches, the time since
 * install and the user's earlier answers. It opens the store page if the user agrees to rate. init
 * loads thresholds from integer resources and counters from one preferences file, then saves the
 * launch count plus one. Each dialog answer writes back to those preferences: rating, or too many
 * ask-later answers, sets a persisted opt-out flag. An ask-later answer resets the launch count
 * and records the time. The cached fields in this singleton mirror the stored values, so init must
 * run before shouldShowRateDialog reads them.
 */
package com.garmefen.play.ui.rating

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

object AppRater {
    private const val TAG = "AppRater"

    private const val PREF_NAME = "RateThisApp"

    /**
     * These defaults apply only until init replaces them from the cfg_apprater integer resources.
     */
    private var criteriaLaunchTimes = 3                     // launches to wait for before showing popup
    private var criteriaInstallDays = 33                    // days to wait for before showing popup
    private var criteriaAskLaterDays = 1                    // days to wait for before showing popup after clicking ask later
    private var criteriaAskLaterCounts = 2                  // times to pop up the ask later dialog before quitting

    private const val KEY_INSTALL_DATE = "apprater_install_date"
    private const val KEY_LAUNCH_TIMES = "apprater_launch_times"
    private const val KEY_DONT_SHOW_ANYMORE = "apprater_dont_show_anymore"
    private const val KEY_ASK_LATER_DATE = "apprater_ask_later"
    private const val KEY_ASK_LATER_TIMES = "apprater_ask_times"

    /** Cached preference values */
    private var installedMillis: Long = 0
    private var launchTimes: Int = 0
    private var askLaterClickedMillis: Long = 0
    private var askLaterAskedTimes: Int = 0

    private var dontShowAnymore: Boolean = false

    /**
     * A weak reference, so this singleton does not keep the dialog alive. A non-null referent
     * means a dialog is still showing.
     */
    private var sDialogRef: WeakReference<AlertDialog>? = null

    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREF_NAME, 0)
        val editor = prefs.edit()

        criteriaLaunchTimes = context.resources.getInteger(R.integer.cfg_apprater_launch_times)
        criteriaInstallDays = context.resources.getInteger(R.integer.cfg_apprater_install_days)
        criteriaAskLaterDays = context.resources.getInteger(R.integer.cfg_apprater_ask_later_days)
        criteriaAskLaterCounts = context.resources.getInteger(R.integer.cfg_apprater_ask_later_counts)
        installedMillis = prefs.getLong(KEY_INSTALL_DATE, 0)
        // The stored count plus one, so every call to init counts as one launch.
        launchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1
        askLaterClickedMillis = prefs.getLong(KEY_ASK_LATER_DATE, 0)
        dontShowAnymore = prefs.getBoolean(KEY_DONT_SHOW_ANYMORE, false)
        askLaterAskedTimes = prefs.getInt(KEY_ASK_LATER_TIMES, 0)

        // Zero means no install date was stored yet. It is filled once from the package's
        // first-install time and then kept.
        if (installedMillis == 0L) {
            installedMillis = AppRater.getInstallDate(context)
            editor.putLong(KEY_INSTALL_DATE, installedMillis)
        }

        editor.putInt(KEY_LAUNCH_TIMES, launchTimes)
        editor.apply()

        Log.d(TAG, "AppRater init: installedMillis: $installedMillis, launchTimes: $launchTimes, dontShowAnymore: $dontShowAnymore")
    }

    fun showRateDialogIfNeeded(context: Activity): Boolean {
        // launchTimes is zero before the first init and again after ask-later. In both cases init
        // re-reads the preferences and counts another launch.
        if (launchTimes == 0) {
            init(context)
        }

        if (shouldShowRateDialog()) {
            showRateDialog(context)
            return true
        } else {
            return false
        }
    }

    private fun shouldShowRateDialog(): Boolean {
        // Check that user hasn't opt out of ratings.
        if (dontShowAnymore) {
            return false
        }

        // Both thresholds must pass. For example, with 3 launches and 33 days configured, the
        // third launch 34 days after install passes, and the ask-later delay is then checked.
        if (launchTimes >= criteriaLaunchTimes && System.currentTimeMillis() - installedMillis > TimeUnit.DAYS.toMillis(criteriaInstallDays.toLong())) {
            // When user has clicked Ask Later, check if we should show the dialog again
            return if (askLaterClickedMillis != 0L) {
                // The comparison is strict. With 1 ask-later day configured, the dialog returns
                // only once more than 24 hours have passed since the answer.
                System.currentTimeMillis() - askLaterClickedMillis > TimeUnit.DAYS.toMillis(criteriaAskLaterDays.toLong())
            } else {
                true
            }
        }

        return false
    }

    private fun showRateDialog(context: Activity) {
        // Prevents a second dialog while one is still referenced. The reference is cleared on
        // dismiss.
        if (sDialogRef != null && sDialogRef!!.get() != null) {
            return
        }

        val builder = AlertDialog.Builder(context)
        val inflater = context.layoutInflater
        val dialogView = inflater.inflate(R.layout.apprater_dialog, null)
        (dialogView.findViewById(R.id.title_textView) as TextView).text = StringsManager.getInstance().getString(R.string.an_store_feedback_title);
        (dialogView.findViewById(R.id.description_textView) as TextView).text = StringsManager.getInstance().getString(R.string.an_store_feedback_desc);
        builder.setView(dialogView)
        builder.setCancelable(true)
            .setPositiveButton(StringsManager.getInstance().getString(R.string.an_store_feedback_go)) { dialogInterface, i ->  onRateUsClicked(context) }
            .setNegativeButton(StringsManager.getInstance().getString(R.string.an_store_feedback_exit)) { dialogInterface, i ->  onShowLaterClicked(context) }
            .setOnCancelListener { onShowLaterClicked(context) }
            .setOnDismissListener {  sDialogRef!!.clear() }
        val dialog = builder.show()
        // The reference is set only after show returns, before any dismiss callback can read it.
        sDialogRef = WeakReference<AlertDialog>(dialog)
    }

    private fun getInstallDate(context: Context): Long {
        var installDate: Long
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            installDate = info.firstInstallTime
        } catch (e: Throwable) {
            // On any failure the current time is used, so the install-age check counts from this
            // moment.
            installDate = System.currentTimeMillis()
        }

        return installDate
    }

    private fun onShowLaterClicked(context: Context) {
        val prefs = context.getSharedPreferences(PREF_NAME, 0)
        val editor = prefs.edit()

        // With the count reset, the configured number of launches must pass again before the
        // dialog returns.
        launchTimes = 0
        askLaterAskedTimes++;

        editor.putInt(KEY_ASK_LATER_TIMES, askLaterAskedTimes)
        editor.putLong(KEY_ASK_LATER_DATE, System.currentTimeMillis())
        editor.putInt(KEY_LAUNCH_TIMES, launchTimes)
        editor.apply()

        // The check is strict. With 2 configured, the third ask-later answer sets the opt-out.
        if (askLaterAskedTimes > criteriaAskLaterCounts) {
            setDontShowAnymore(context, true);
        }
    }

    private fun onRateUsClicked(context: Context) {
        val packageName = context.packageName

        // The opt-out is stored before the store is opened, so the dialog stops appearing whatever
        // happens next.
        setDontShowAnymore(context, true)

        goToPlayStore(context, packageName)
    }

    /**
     * Disable showing this rate dialog some more. Consider as soft opt-out.
     */
    private fun setDontShowAnymore(context: Context, dontShowAnymore: Boolean) {
        this.dontShowAnymore = dontShowAnymore
        val prefs = context.getSharedPreferences(PREF_NAME, 0)
        val editor = prefs.edit()
        editor.putBoolean(KEY_DONT_SHOW_ANYMORE, AppRater.dontShowAnymore)
        editor.apply()
    }

    private fun goToPlayStore(context: Context, appPackage: String) {
        try {
            // The market scheme opens the store app. If no activity handles it, the web store page
            // is tried instead.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackage")))
        } catch (anfe: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appPackage")))
        }
    }
}
