package com.garmefen.play.ui.station.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.bus.ChatBus
import com.garmefen.play.data.bus.EulaAgreed
import com.garmefen.play.data.bus.EulaDeclined
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.databinding.EulaDialogBinding

/**
 * Shows the terms the user must accept before taking part in a chat. Accepting is stored in the
 * profile and posts EulaAgreed, which replays the chat action that was held back; declining
 * posts EulaDeclined. Either way the listener is told first and the dialog closes.
 */
class EulaDialog : DialogFragment() {

    private var listener: OnUserConsentListener? = null

    fun setOnUserConsentListener(listener: OnUserConsentListener) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return EulaDialogBinding.inflate(inflater, container, false).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = EulaDialogBinding.bind(view)
        binding.title.text = StringsManager.getInstance().getString(R.string.an_terms_and_conditions)
        binding.webView.loadUrl(Common.getInstance().termsUrl)
        binding.acceptButtonTxt.text = StringsManager.getInstance().getString(R.string.an_agree_terms)
        binding.declineButtonTxt.text = StringsManager.getInstance().getString(R.string.an_cancel)
        binding.acceptButtonTxt.setOnClickListener {
            ProfileManager.getInstance().setEulaAgreed(true)
            listener?.onUserConsent(true)
            ChatBus.getInstance().post(EulaAgreed())
            dismiss()
        }
        binding.declineButtonTxt.setOnClickListener {
            listener?.onUserConsent(false)
            ChatBus.getInstance().post(EulaDeclined())
            dismiss()
        }
    }

    interface OnUserConsentListener {
        fun onUserConsent(userConsent: Boolean)
    }
}
