package com.garmefen.play.ui.main.profile.addstation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.databinding.StationAddedDialogBinding
import com.garmefen.play.ui.UIResources

/**
 * Confirms that a station was sent by AddStationDialog; a tap closes it.
 */
class StationAddedDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = StationAddedDialogBinding.inflate(inflater, container, false)
        binding.root.setBackgroundColor(UIResources.getInstance().colorB1)
        binding.titleTextView.text = StringsManager.getInstance().getString(R.string.an_added)
        binding.titleTextView.setTextColor(UIResources.getInstance().colorT)
        binding.thankYouTextView.setTextColor(UIResources.getInstance().colorT)
        binding.descriptionTextView.setTextColor(UIResources.getInstance().colorT)
        binding.root.setOnClickListener { dismiss() }
        return binding.root
    }

    companion object {
        fun showDialog(fm: FragmentManager) = StationAddedDialog().show(fm, "StationAddedDialog")
    }
}
