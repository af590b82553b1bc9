package com.garmefen.play.ui.main.profile.addstation

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.garmefen.play.ui.UIResources

/**
 * A modal spinner shown while a request runs; the caller dismisses it when the request ends.
 */
class ProgressDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        val progressBar = ProgressBar(requireContext())
        progressBar.indeterminateDrawable?.setTint(UIResources.getInstance().colorA)
        val content = FrameLayout(requireContext())
        content.addView(progressBar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val dialog = Dialog(requireContext())
        dialog.setContentView(content)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    fun show(fm: FragmentManager) = show(fm, "ProgressDialog")
}
