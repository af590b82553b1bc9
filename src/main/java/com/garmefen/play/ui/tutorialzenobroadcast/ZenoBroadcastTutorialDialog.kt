/*
 * Shows a full-screen, cancelable dialog that walks the user through three tutorial pages, each
 * with a swipeable text, a cross-faded top image and a page indicator. After the view is created,
 * it binds views, wires the pager and click listeners, then waits for one layout pass to place the
 * card. If an optional target view is visible, the card sits above it with an arrow pointing at it
 * and a pulse around it; otherwise the card is centered. Tapping OK records in shared preferences
 * that the tutorial was shown and dismisses it, which notifies an optional listener and stops the
 * pulse. The target and the listener must be set before the dialog is shown, as newInstance does.
 */
package com.garmefen.play.ui.tutorialzenobroadcast

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.tutorialzenobroadcast.pulselayout.PulsingRelativeLayout

class ZenoBroadcastTutorialDialog : DialogFragment(), View.OnClickListener {

    private var pulsingLayout: PulsingRelativeLayout? = null
    private var top_imageView: ImageView? = null
    private var top_imageView_2: ImageView? = null
    private var viewPager: ViewPager? = null
    private var indicator1: ImageView? = null
    private var indicator2: ImageView? = null
    private var indicator3: ImageView? = null
    private var ok_cardView: CardView? = null
    private var ok_textView: TextView? = null
    private var arrow_imageView: ImageView? = null
    private var dialogLayout: View? = null

    private var broadcastButton: View? = null
    /**
     * Zero-based index of the selected page, shared by updateIndicator and updateTopImage; the
     * pager's three pages give values 0 to 2, matching both lists below.
     */
    private var pagePosition = 0

    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Indexed by pagePosition, so its order and size must match textsList and the three
     * indicators.
     */
    private val imagesList = listOf(
        R.drawable.zn_tutorial_zn_broadcast_1,
        R.drawable.zn_tutorial_zn_broadcast_2,
        R.drawable.zn_tutorial_zn_broadcast_3
    )

    /**
     * Resolved through StringsManager when the fragment object is constructed, then handed to the
     * pager adapter.
     */
    private val textsList = listOf(
        StringsManager.getInstance().getString(R.string.an_zb_pl_screen1txt),
        StringsManager.getInstance().getString(R.string.an_zb_pl_screen2txt),
        StringsManager.getInstance().getString(R.string.an_zb_pl_screen3txt))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tutorial_zeno_broadcast, container, false)
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
        // Stretching the window to full screen makes the root view's height the space used by the
        // positioning math in setupViews.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.setCancelable(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated")
        bindViews(view)
        setupViewPager()
        setupClickListeners()
        setupViews()
    }

    private fun bindViews(view: View) {
        pulsingLayout = view.findViewById(R.id.pulsingLayout)
        top_imageView = view.findViewById(R.id.top_imageView)
        top_imageView_2 = view.findViewById(R.id.top_imageView_2)
        viewPager = view.findViewById(R.id.viewPager)
        indicator1 = view.findViewById(R.id.indicator1)
        indicator2 = view.findViewById(R.id.indicator2)
        indicator3 = view.findViewById(R.id.indicator3)
        ok_cardView = view.findViewById(R.id.ok_cardView)
        ok_textView = view.findViewById(R.id.ok_textView)
        arrow_imageView = view.findViewById(R.id.arrow_imageView)
        dialogLayout = view.findViewById(R.id.dialogLayout)
    }
    private fun setupClickListeners() {
        Log.d(TAG, "setupClickListeners")
        pulsingLayout?.setOnClickListener(this)
        ok_cardView?.setOnClickListener(this)
    }

    private fun setupViews() {
        Log.d(TAG, "setupViews")
        // Sizes are still zero before the first layout, so positioning waits for a global layout
        // callback. It removes itself right away so it runs once; otherwise every relayout would
        // move the card again and re-attach the pulse.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                Log.d(TAG, "onGlobalLayout")
                view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                val rect = Rect()
                broadcastButton?.getLocalVisibleRect(rect)
                // The global rect overwrites the local one, so only screen coordinates are used
                // below; with no target, the rect stays empty and the null check picks the
                // centered branch.
                broadcastButton?.getGlobalVisibleRect(rect)

                Log.d(TAG,"broadcastButton rect: ${rect}")

                // The !! throws if the fragment is no longer attached to an activity when layout
                // completes.
                val arrowMargin = activity?.resources?.getDimensionPixelSize(R.dimen.zn_tutorial_zn_broadcast_arrow_margin)!!

                val dialogLayoutParams = dialogLayout?.layoutParams as RelativeLayout.LayoutParams

                // Place the dialog above the visible target button with the arrow pointing at it,
                // otherwise center the dialog and hide the arrow
                if (broadcastButton != null && rect.top <= view?.height!!) {
                    // Chosen only when a target exists and its top lies within the root view's
                    // height.
                    Log.d(TAG,"broadcastButton is NOT null, calculating the position of the dialog and arrow")
                    // The card's bottom ends arrowMargin above the target; the status bar height
                    // converts the screen coordinate into the layout's space. Example: top 1500,
                    // card height 600, status bar 60, margin 20 gives topMargin 820.
                    dialogLayoutParams.topMargin = rect.top - dialogLayout?.height!! - Utils.getStatusBarHeight(activity) - arrowMargin

                    val arrowLayoutParams = arrow_imageView?.layoutParams as RelativeLayout.LayoutParams
                    // Puts the arrow's right edge arrowMargin to the left of the target's left
                    // edge. Example: left 300, margin 20, arrow width 40 gives leftMargin 240.
                    arrowLayoutParams.leftMargin = rect.left - arrowMargin - arrow_imageView?.width!!
                    // Each setter is chained with ?., so a null return from any step skips the
                    // rest of the configuration.
                    pulsingLayout?.attachTo(activity, broadcastButton)
                        ?.setCirclePathOverride(true)
                        ?.setPulsingColor(ContextCompat.getColor(activity!!, R.color.zeno_broadcast_connect_color))
                        ?.setPulsingStrokeWidth(25)
                        ?.setPulseMaxScale(1.6f)
                        ?.setDurationMs(90000L)
                        ?.setPulseLifeSpanMs(1200L)
                        ?.setRespawnRateMs(900L)
                        ?.setAlphaInterpolator(AccelerateInterpolator())
                        ?.setScaleInterpolator(LinearInterpolator())
                } else {
                    Log.d(TAG,"broadcastButton is null, or BroadcastButton is out of view. Setting the dialog to center without arrow and BroadcastButton")
                    // Centers the card vertically, less the status bar. Example: view height 2000,
                    // card 600, status bar 60 gives topMargin 640. INVISIBLE keeps the arrow's
                    // space in the layout.
                    dialogLayoutParams.topMargin = (view?.height!! - dialogLayout?.height!!) / 2 - Utils.getStatusBarHeight(activity)
                    arrow_imageView?.visibility = View.INVISIBLE
                }

                // Reassigning the params requests a relayout, so the edited margins take effect.
                dialogLayout?.layoutParams = dialogLayoutParams
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    /**
     * Must be called before the layout callback in setupViews runs; null makes the card centered
     * without an arrow.
     */
    fun setTargetView(viewToGetPosition: View? = null) {
        broadcastButton = viewToGetPosition
    }

    fun setDismissListener(dismissListener: DialogInterface.OnDismissListener?) {
        this.dismissListener = dismissListener
    }

    override fun onClick(v: View?) {
        // Only the OK card's id triggers an action here.
        when (v?.id) {
            R.id.ok_cardView -> onOkClicked()
        }
    }

    private fun onOkClicked() {
        Log.d(TAG, "onOkClicked")
        // This is the key that isTutorialAvailable reads. Only the OK path sets it, so closing the
        // dialog with back or an outside tap leaves the tutorial available to show again.
        Common.getInstance().sharedPreferences.edit().putBoolean("tutorialZenoBroadcastShown", true).apply()
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        Log.d(TAG, "onDismiss")
        super.onDismiss(dialog);
        // The listener receives null instead of the dialog, so it must not rely on its argument.
        dismissListener?.onDismiss(null)
        clean()
    }

    /**
     * Clears the listener and stops the pulse; it is called on every dismissal.
     */
    fun clean() {
        dismissListener = null
        pulsingLayout?.stop()
    }

    private fun updateIndicator() {
        // The indicator for the current page gets the green drawable and the others get the
        // unselected one.
        indicator1?.setBackgroundResource(if (pagePosition == 0) R.drawable.indicator_selected_green else R.drawable.indicator_unselected)
        indicator2?.setBackgroundResource(if (pagePosition == 1) R.drawable.indicator_selected_green else R.drawable.indicator_unselected)
        indicator3?.setBackgroundResource(if (pagePosition == 2) R.drawable.indicator_selected_green else R.drawable.indicator_unselected)
    }

    private fun setupViewPager() {
        Log.d(TAG, "setupViewPager")
        updateIndicator()
        ok_textView?.text = StringsManager.getInstance().getString(R.string.an_zb_pl_button)
        top_imageView?.setImageResource(imagesList[0])
        // The cast throws if the fragment is not attached to an activity.
        viewPager?.adapter = SlidingTextViewAdapter(activity as Context, textsList)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                Log.d(TAG, "onPageSelected $position")
                pagePosition = position
                updateIndicator()
                updateTopImage()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private fun updateTopImage() {
        // Cancels any running fade so quick swipes do not stack, resets alpha, then fades the old
        // image out over 500 ms. The image for the current page is only swapped in once that fade
        // ends, using pagePosition as it is then.
        top_imageView?.animate()?.withEndAction {
        }?.cancel()
        top_imageView?.alpha = 1f
        top_imageView?.animate()?.withEndAction {
            top_imageView?.setImageResource(imagesList[pagePosition])
        }
            ?.setDuration(500)
            ?.setInterpolator(LinearInterpolator())
            ?.alpha(0f)
            ?.start()

        // The second view is given the new image at alpha 0 and faded in over the same 500 ms,
        // which produces a cross-fade with the first view.
        top_imageView_2?.animate()?.withEndAction {

        }?.cancel()
        top_imageView_2?.alpha = 0f
        top_imageView_2?.setImageResource(imagesList[pagePosition])
        top_imageView_2?.animate()?.withEndAction {
            top_imageView_2?.alpha = 1f
        }
            ?.setDuration(500)
            ?.setInterpolator(LinearInterpolator())
            ?.alpha(1f)
            ?.start()
    }

    companion object {
        /**
         * The fully qualified class name, used as the log tag.
         */
        val TAG: String = ZenoBroadcastTutorialDialog::class.java.name

        /**
         * Creates the dialog and stores the target view and listener on it before it is shown.
         */
        fun newInstance(viewToGetPosition: View? = null, dismissListener: DialogInterface.OnDismissListener? = null): ZenoBroadcastTutorialDialog {
            val ZenoBroadcastTutorialDialog = ZenoBroadcastTutorialDialog()
            ZenoBroadcastTutorialDialog.setTargetView(viewToGetPosition)
            ZenoBroadcastTutorialDialog.setDismissListener(dismissListener)
            return ZenoBroadcastTutorialDialog
        }

        /**
         * Returns true until the OK button has been pressed once, because it shares its key with
         * onOkClicked.
         */
        fun isTutorialAvailable(): Boolean {
            return !Common.getInstance().sharedPreferences.getBoolean("tutorialZenoBroadcastShown", false)
        }
    }

}
