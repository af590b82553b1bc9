/*
 * Shows a single-choice list of reasons for reporting a podcast or station and sends the chosen
 * reason through ApplicationsManager. showDialog stores the two keys on a new instance,
 * onSaveInstanceState keeps them, and onCreateDialog reads them back when the dialog is recreated.
 * A click on a list row only records its position in `which`. The positive button's own listener,
 * installed once the dialog is shown, turns that position back into a reason and runs the request
 * with a progress dialog. The subscription is kept in reportDisposable so onDestroy can cancel it.
 */
package com.garmefen.play.ui.player

import android.app.Dialog
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.garmefen.play.R
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.ReportContentRequest
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.profile.addstation.ProgressDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ReportContentDialog : DialogFragment() {

    val TAG = ReportContentDialog::class.simpleName
    /**
     * Position in the shown reasons list, not an enum ordinal; -1 means no row is checked yet, and
     * the positive button refuses to send in that case.
     */
    var which = -1
    /**
     * Both keys go unchanged to sendReportContent, and either one may be null.
     */
    var podcastKey: String? = null
    var stationKey: String? = null
    private var reportDisposable: Disposable? = null


    companion object {
        /**
         * Does nothing when manager is null; the keys are set as fields before show so the first
         * onCreateDialog sees them without a saved Bundle.
         */
        fun showDialog(manager: FragmentManager?, podcastKey: String?, stationKey: String?) {
            manager?.let {
                val dialog = ReportContentDialog()
                dialog.podcastKey = podcastKey
                dialog.stationKey = stationKey
                dialog.show(manager, "ReportContentDialog")
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("podcastKey", podcastKey)
        outState.putString("stationKey", stationKey)
    }

    override fun onDestroy() {
        reportDisposable?.dispose()
        reportDisposable = null
        super.onDestroy()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Only a recreated dialog has saved state; otherwise the fields set by showDialog stay as
        // they are.
        savedInstanceState?.let {
            podcastKey = it.getString("podcastKey")
            stationKey = it.getString("stationKey")
        }
        val myContext = if (UIResources.getInstance().isThemeDark()) {
            ContextThemeWrapper(context, R.style.LanguageDialog_Dark)
        } else {
            ContextThemeWrapper(context, R.style.LanguageDialog)
        }
        val builder = AlertDialog.Builder(myContext)
        // Built in enum order, with every value that getReasonString maps to null left out, so
        // list positions can differ from ordinals: if the third enum value were unmapped, the
        // fourth would sit at index 2.
        val reasons = mutableListOf<Pair<ReportContentRequest.ReasonEnum, String>>()
        ReportContentRequest.ReasonEnum.values().forEach {
            val reason = getReasonString(it)
            if (reason != null) {
                reasons.add(Pair(it, reason))
            }
        }
        builder.setTitle(StringsManager.getInstance().getString(R.string.an_report_content))
            .setSingleChoiceItems(reasons.map { it.second }.toTypedArray(), -1) { dialog, which ->
                this@ReportContentDialog.which = which
            }
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null)
        // Both buttons get a null listener here because a builder listener closes the dialog on
        // every click; the positive action is attached in the show listener so that a click with
        // no reason chosen leaves the dialog open.
        builder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_report), null)
        val dialog = builder.create()
        try {
            var drawable: Drawable? = null
            dialog.window?.let {
                it.decorView?.let { view ->
                    drawable = view.background
                }
            }
            // With multiply BLACK, each RGB channel becomes 0 times the source plus colorB2, so
            // the window background takes colorB2 whatever its own colour was, while alpha is
            // kept.
            drawable?.let {
                it.colorFilter = LightingColorFilter(
                    Color.BLACK,
                    UIResources.getInstance().colorB2
                )
            }
        } catch (e: Throwable) {

        }
        // The buttons, title and list views exist only after the dialog is shown, so all styling
        // and the positive click handler are set here.
        dialog.setOnShowListener {
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val buttonCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            val titleView: TextView? = dialog.findViewById(androidx.appcompat.R.id.alertTitle)
            val listView = dialog.listView

            val sf_pro_display_bold =
                ResourcesCompat.getFont(requireContext(), R.font.sf_pro_display_bold)
            val inter_semibold = ResourcesCompat.getFont(requireContext(), R.font.inter_semibold)
            button.typeface = sf_pro_display_bold
            buttonCancel.typeface = sf_pro_display_bold
            titleView?.typeface = inter_semibold

            // count is the adapter size, but getChildAt returns null for rows that have no view
            // yet; the is-check skips those.
            for (i in 0 until listView.count) {
                val view = listView.getChildAt(i)
                if (view is TextView) {
                    view.typeface = inter_semibold
                }

            }

            buttonCancel.setTextColor(UIResources.getInstance().colorA)
            button.setBackgroundResource(R.drawable.cardview_bg)
            button.background?.setTint(UIResources.getInstance().colorT)
            button.setTextColor(UIResources.getInstance().colorB1)
            // Replacing the button's listener stops the automatic dismiss; the dialog now closes
            // only through the dismiss calls in the request callbacks.
            button.setOnClickListener {

                if (which > -1) {
                    val progressDialog = ProgressDialog()
                    progressDialog.show(requireFragmentManager())
                    val selectedReason = reasons[which].first

                    // The request runs on the io scheduler and both callbacks run on the main
                    // thread, where they dismiss views and show a toast.
                    reportDisposable = ApplicationsManager.INSTANCE.sendReportContent(selectedReason, podcastKey, stationKey)?.subscribeOn(
                        Schedulers.io()
                    )?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({
                            progressDialog.dismiss()
                            dialog.dismiss()
                            val successText =
                                StringsManager.getInstance()
                                    .getString(R.string.an_success_reported)
                            Toast.makeText(requireContext(), successText, Toast.LENGTH_LONG)
                                .show()
                        }, {
                            // A failed request closes both dialogs with no message to the user.
                            it.printStackTrace()
                            progressDialog.dismiss()
                            dialog.dismiss()
                        })
                } else {
                    Toast.makeText(
                        requireActivity(),
                        StringsManager.getInstance().getString(R.string.an_report_select_option),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
        return dialog
    }

    /**
     * Maps each reason to its localized label; any value not named here yields null and is left
     * out of the list.
     */
    private fun getReasonString(reason: ReportContentRequest.ReasonEnum): String? {
        return when (reason) {
            ReportContentRequest.ReasonEnum.DMCA_VIOLATION -> StringsManager.getInstance().getString(R.string.an_report_dmca_violation)
            ReportContentRequest.ReasonEnum.PROMOTES_TERRORISM -> {
                StringsManager.getInstance().getString(R.string.an_report_promotes_terrorism)
            }
            ReportContentRequest.ReasonEnum.SEXUAL_CONTENT -> StringsManager.getInstance().getString(R.string.an_sexual_content)
            ReportContentRequest.ReasonEnum.SPAM_MISLEADING -> StringsManager.getInstance().getString(R.string.an_report_spam_misleading)
            ReportContentRequest.ReasonEnum.LEGAL_ISSUE -> StringsManager.getInstance().getString(R.string.an_legal_issue)
            ReportContentRequest.ReasonEnum.VIOLENT_REPULSIVE_CONTENT -> {
                StringsManager.getInstance().getString(R.string.an_report_violent_repulsive_content)
            }
            else -> null
        }

    }
}
