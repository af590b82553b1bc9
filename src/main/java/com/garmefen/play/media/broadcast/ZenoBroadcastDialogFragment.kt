/*
 * Runs a call-in dialog that collects a name and a subject, asks ZenoBroadcastManager for access,
 * and then switches between input, waiting and connected views. On view creation it requests
 * RECORD_AUDIO if needed and listens on UserPermissionsBus, dismissing when that request comes
 * back denied. connect() sets isConnectionRequestSent, which turns the main button from connect
 * into end-call. The LiveCallUIListener callbacks onJoined and onCallEnded move the dialog to the
 * connected state or close it. Every dismissal goes through onDismiss, which turns the speaker
 * off, restores the normal audio mode and leaves the call.
 */
package com.garmefen.play.media.broadcast

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.Chronometer
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.ui.UserPermission
import com.garmefen.play.ui.UserPermissionsBus

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Both LiveCallUIListener callbacks post their work with runOnUiThread, so view changes happen on
 * the UI thread whichever thread calls them.
 */
class ZenoBroadcastDialogFragment : DialogFragment(), LiveCallUIListener {
    /**
     * The lateinit views are assigned in onViewCreated, and reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var name: TextInputEditText
    private lateinit var subject: TextInputEditText

    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var connectButton: Button
    private lateinit var bg: View
    private lateinit var inputLayout: View
    private lateinit var connectedLayout: View
    private lateinit var chronometer: Chronometer
    private lateinit var ripple: ImageView
    private lateinit var nameInputLayout: TextInputLayout
    private lateinit var subjectInputLayout: TextInputLayout
    /**
     * Assigned only in animateIconBg, which is why onDestroyView checks isInitialized before
     * cancelling it.
     */
    private lateinit var bounceValueAnimator: ValueAnimator
    private lateinit var zoomInAnimation: Animation

    /**
     * Becomes true only after connect() passes validation, and onDismiss resets it; the connect
     * button reads it to choose between connecting and dismissing.
     */
    private var isConnectionRequestSent = false
    /**
     * Stays null when the permission was already granted, because no subscription is made then;
     * onDismiss disposes it with a null-safe call.
     */
    private var permissionSubscription: Disposable? = null

    /**
     * Sets the dialog style
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The style is set in onCreate because DialogFragment applies it when it builds the
        // dialog, and a later call would have no effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ZenoBroadcastDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.broadcast_dialog_fragment, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestWindowFeature must run before the dialog gets its content view, so the title bar
        // is removed here, right after the dialog is built.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The grant check uses requireContext(), but the request casts the passed context to
        // Activity, so the fragment has to be hosted by an Activity.
        checkAudioPermissions(context)
        name = view.findViewById(R.id.name)
        subject = view.findViewById(R.id.subject)
        title = view.findViewById(R.id.title)
        description = view.findViewById(R.id.description)
        connectButton = view.findViewById(R.id.button)
        bg = view.findViewById(R.id.bg)
        inputLayout = view.findViewById(R.id.input_layout)
        connectedLayout = view.findViewById(R.id.connected_layout)
        chronometer = view.findViewById(R.id.chronometer)
        nameInputLayout = view.findViewById(R.id.name_input_layout)
        subjectInputLayout = view.findViewById(R.id.subject_input_layout)
        title.text = StringsManager.getInstance().getString(R.string.an_callin_dialog_title)

        setupCloseButton(view)

        setupInputFields()

        setupConnectButton()

        setupSpeaker(view)

        // The zoom listener reads ripple only when the animation ends, so assigning ripple in the
        // next step is still in time.
        setupZoomInAnimation(view)

        setupRipple(view)

        animateIconBg()
    }

    /**
     * If RECORD_AUDIO is already granted, nothing happens; otherwise it requests the permission
     * with REQUEST_AUDIO and subscribes to UserPermissionsBus to hear the outcome.
     */
    private fun checkAudioPermissions(context: Context?) {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                REQUEST_AUDIO
            )
            permissionSubscription = UserPermissionsBus.getInstance().observe()
                .subscribe(Consumer { userPermission: UserPermission ->
                    Log.d(TAG, "permissionSubscription $userPermission")
                    // Folds every grant result with AND, so [GRANTED, DENIED] gives false; an
                    // empty grantResults array leaves it true, and the dialog stays open.
                    var granted = true
                    for (result in userPermission.grantResults) {
                        granted = result == PackageManager.PERMISSION_GRANTED && granted
                    }
                    // Events for other request codes are ignored, even when they carry denials.
                    if (userPermission.requestCode == REQUEST_AUDIO && !granted) {
                        dismiss()
                    }
                }, Consumer { obj: Throwable -> obj.printStackTrace() })
        }
    }


    /**
     * Handles close click
     *
     * @param view the root view
     */
    private fun setupCloseButton(view: View) {
        view.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
    }

    /**
     * Sets up all the input fields
     */
    private fun setupInputFields() {
        name.hint =
            StringsManager.getInstance().getString(R.string.an_callin_dialog_name_placeholder)
        subject.hint =
            StringsManager.getInstance().getString(R.string.an_callin_dialog_subject_placeholder)
        name.addTextChangedListener(
            getTextWatcher(
                nameInputLayout,
                StringsManager.getInstance().getString(R.string.an_please_enter_name)
            )
        )
        subject.addTextChangedListener(
            getTextWatcher(
                subjectInputLayout,
                StringsManager.getInstance().getString(R.string.an_please_enter_subject)
            )
        )
        // On IME DONE in the subject field it hides the keyboard and tries connect(), returning
        // true to consume the action; any other action returns false and keeps the default
        // handling.
        subject.setOnEditorActionListener { textView: TextView, i: Int, _: KeyEvent? ->
            var ret = false
            if (i == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(textView)
                connect()
                ret = true
            }
            ret
        }
    }

    /**
     * Hides soft keyboard
     *
     * @param view
     */
    private fun hideKeyboard(view: View) {
        val imm = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Creates reusable text watcher
     *
     * @param inputLayout
     * @param errorLabel
     * @return TextWatcher
     */
    private fun getTextWatcher(inputLayout: TextInputLayout, errorLabel: String): TextWatcher {
        // Only afterTextChanged does anything: it sets the given error while the field is empty
        // and clears it once the field has text, so the error follows each edit.
        return object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (editable.length == 0) {
                    inputLayout.error = errorLabel
                } else {
                    inputLayout.error = null
                }
            }
        }
    }

    /**
     * Handles connect button click
     */
    private fun setupConnectButton() {
        connectButton.text =
            StringsManager.getInstance().getString(R.string.an_callin_dialog_button_title)
        // Before a request is sent the button connects; after that it works as end-call by
        // dismissing, which runs onDismiss and leaveCall.
        connectButton.setOnClickListener {
            if (!isConnectionRequestSent) {
                connect()
            } else {
                dismiss()
            }
        }
    }

    /**
     * Both fields must be non-empty by TextUtils.isEmpty, so whitespace such as "  " passes. With
     * name "" and subject "x", only the name error is set and no request is made.
     */
    private fun connect() {
        if (!TextUtils.isEmpty(name.text.toString()) && !TextUtils.isEmpty(subject.text.toString())) {
            isConnectionRequestSent = true
            inputLayout.visibility = View.GONE
            // Switches the dialog to the waiting state: input hidden, button recoloured as
            // end-call, title and description replaced.
            connectButton.setBackgroundColor(resources.getColor(R.color.zeno_broadcast_disconnect_color))
            connectButton.text =
                StringsManager.getInstance().getString(R.string.an_callin_end_call)
            title.text =
                StringsManager.getInstance().getString(R.string.an_callin_waiting_title)
            description.visibility = View.VISIBLE
            description.text =
                StringsManager.getInstance().getString(R.string.an_callin_waiting_text)
            // Hands this fragment, as the LiveCallUIListener, to requestAccess together with the
            // entered name and subject.
            ZenoBroadcastManager.getInstance()!!.requestAccess(this, name.text.toString(), subject.text.toString())
        } else {
            if (TextUtils.isEmpty(name.text.toString())) {
                nameInputLayout.error =
                    StringsManager.getInstance().getString(R.string.an_please_enter_name)
            }
            if (TextUtils.isEmpty(subject.text.toString())) {
                subjectInputLayout.error =
                    StringsManager.getInstance().getString(R.string.an_please_enter_subject)
            }
        }
    }

    /**
     * Handle speaker click
     *
     * @param view root view
     */
    private fun setupSpeaker(view: View) {
        val speaker = view.findViewById<CheckBox>(R.id.speaker)
        val speakerTitle = view.findViewById<TextView>(R.id.speaker_title)
        speakerTitle.text =
            StringsManager.getInstance().getString(R.string.an_speaker_off)
        // Every toggle sets MODE_IN_CALL, then changes speakerphone and the label only when the
        // speakerphone state differs from the checkbox; if they already match, nothing else
        // changes.
        speaker.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            val audioManager =
                view.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.mode = AudioManager.MODE_IN_CALL
            if (!audioManager.isSpeakerphoneOn && isChecked) {
                audioManager.isSpeakerphoneOn = true
                speakerTitle.text =
                    StringsManager.getInstance().getString(R.string.an_speaker_on)
            } else if (audioManager.isSpeakerphoneOn && !isChecked) {
                audioManager.isSpeakerphoneOn = false
                speakerTitle.text =
                    StringsManager.getInstance().getString(R.string.an_speaker_off)
            }
        }
    }

    /**
     * Creates zoom in animation when connected
     *
     * @param view root view
     */
    private fun setupZoomInAnimation(view: View) {
        zoomInAnimation = AnimationUtils.loadAnimation(view.context, R.anim.zoom_in_animation)
        zoomInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            // When the header zoom finishes, the ripple is shown and fades from fully transparent
            // to opaque over 1000 ms.
            override fun onAnimationEnd(animation: Animation) {
                ripple.visibility = View.VISIBLE
                val animation1 = AlphaAnimation(0.0f, 1.0f)
                animation1.duration = 1000
                ripple.startAnimation(animation1)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * Hides the ripple until the zoom in animation ends
     *
     * @param view root view
     */
    private fun setupRipple(view: View) {
        ripple = view.findViewById(R.id.ripple)
        // INVISIBLE keeps the ripple's layout space, so showing it later does not shift the other
        // views.
        ripple.visibility = View.INVISIBLE
    }

    /**
     * Animates bg header icon
     */
    private fun animateIconBg() {
        // The drawable's intrinsic width in pixels is the base for both width and height; a 100 px
        // drawable makes bg swing between 100 and 130 px square.
        val dpSize = resources.getDrawable(R.drawable.zb_header_bg).intrinsicWidth
        // Scales from 1.0x to 1.3x over 1500 ms, then reverses, repeating until onJoined or
        // onDestroyView cancels it.
        bounceValueAnimator = ValueAnimator.ofFloat(1.0f, 1.3f)
        bounceValueAnimator.duration = 1500
        bounceValueAnimator.repeatMode = ValueAnimator.REVERSE
        bounceValueAnimator.repeatCount = ValueAnimator.INFINITE
        // currentAlpha holds the scale factor from 1.0 to 1.3; each frame sets the new size and
        // calls requestLayout so the resize is applied.
        bounceValueAnimator.addUpdateListener { valueAnimator: ValueAnimator ->
            val currentAlpha = valueAnimator.animatedValue as Float
            val size = (dpSize * currentAlpha).toInt()
            bg.layoutParams.width = size
            bg.layoutParams.height = size
            bg.requestLayout()
        }
        bounceValueAnimator.start()
    }

    /**
     * onJoined listener
     */
    override fun onJoined() {
        // Pauses playback, stops the bounce, zooms the header and shows the connected layout with
        // the title and description hidden.
        requireActivity().runOnUiThread {
            PlayerManager.getInstance().pause()
            bounceValueAnimator.cancel()
            bg.startAnimation(zoomInAnimation)
            connectedLayout.visibility = View.VISIBLE
            // Setting base to the current elapsed time makes the chronometer count the call from
            // 00:00.
            chronometer.base = SystemClock.elapsedRealtime()
            chronometer.start()
            title.visibility = View.GONE
            description.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        // The guard stops an uninitialized-property exception if the view is torn down before
        // animateIconBg has run.
        if (::bounceValueAnimator.isInitialized) {
            bounceValueAnimator.cancel()
        }
        super.onDestroyView()
    }

    override fun onCallEnded() {
        requireActivity().runOnUiThread {
            // Dismissing here runs onDismiss, so a call ended from outside gets the same audio
            // reset and leaveCall as a user close.
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Resetting the flag means a reused fragment starts again in connect mode.
        isConnectionRequestSent = false
        permissionSubscription?.dispose()
        // Undoes what setupSpeaker may have done: the speaker is turned off and the mode goes back
        // to MODE_NORMAL.
        val audioManager = (dialog as Dialog).context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.isSpeakerphoneOn = false
        audioManager.mode = AudioManager.MODE_NORMAL
        // Runs on every dismissal, including closing the dialog or a permission denial before any
        // connect.
        ZenoBroadcastManager.getInstance()!!.leaveCall()
    }

    companion object {
        /**
         * The request code that permissionSubscription matches against, so it reacts only to this
         * dialog's RECORD_AUDIO request.
         */
        private const val REQUEST_AUDIO = 1002
        private val TAG = ZenoBroadcastDialogFragment::class.java.name
    }
}
