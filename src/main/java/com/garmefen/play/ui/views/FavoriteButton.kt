/*
 * A two-state framed button that shows one label-and-icon pair when checked and another when
 * unchecked, and can play a circular reveal overlay before switching between them. init inflates
 * the layout, caches the child views, applies theme colors and draws the unchecked state, and only
 * then clears disableAnimation so that later calls may animate. setIsChecked either posts an
 * animation on the reveal view or updates the views at once. Both animation paths finish by
 * calling updateToChecked or updateToUnChecked. applyTheme re-applies the stored state, so the
 * icon tint and border follow the current theme colors.
 */
package com.garmefen.play.ui.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources

class FavoriteButton : FrameLayout, Themable {

    private var favorite_textView: TextView? = null
    private var strokeBackground_view: View? = null

    /**
     * Use to scale out use revealBackground_view to scale out
     */
    internal var revealBackground_view: View? = null
    private var solidBackground_view: View? = null
    /**
     * Last requested state. applyTheme reads it to redraw the same state with fresh colors.
     */
    private var isChecked = false
    /**
     * Use disableAnimation when you need to initialize the button but without showing any
     * animation
     */
    private var disableAnimation = true

    /**
     * Label for the checked state. It is read on every updateToChecked, so a change shows at the
     * next state update or theme call.
     */
    var enabledStringResId = R.string.an_add
    /**
     * Label for the unchecked state, read on every updateToUnChecked.
     */
    var disabledStringResId = R.string.an_added

    /**
     * Icon for the checked state, tinted with colorA.
     */
    var enabledDrawableResId = R.drawable.ic_home_padding
    /**
     * Icon for the unchecked state, tinted with colorT.
     */
    var disabledDrawableResId = R.drawable.ic_home_padding

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.favorite_button, this, true)
        solidBackground_view = findViewById(R.id.solidBackground_view)
        favorite_textView = findViewById(R.id.favorite_textView)
        strokeBackground_view = findViewById(R.id.strokeBackground_view)
        revealBackground_view = findViewById(R.id.revealBackground_view)
        // applyTheme calls setIsChecked(false, false) while disableAnimation is still true, so
        // this first state is drawn without animation.
        applyTheme()
        // Keeps the solid fill faint; applyTheme tints it with colorT.
        solidBackground_view?.alpha = 0.05f
        setIsChecked(false, false)
        // Only after this line can setIsChecked run an animation when withAnimation is true.
        disableAnimation = false
    }

    /**
     * When everything is ready, button should be attached to windows, then call this method
     * to properly checked
     */
    fun setIsChecked(checked: Boolean, withAnimation: Boolean = true) {
        this.isChecked = checked
        // Both flags must allow it; otherwise the views switch immediately with no overlay.
        if (!disableAnimation && withAnimation) {
            revealBackground_view?.clearAnimation()
            // Posting defers the animation to a later pass of the message loop, after pending
            // layout, so the sizes used for the reveal center and radius are measured.
            revealBackground_view?.post {
                if (checked) {
                    startCheckAnimation()
                } else {
                    startUnCheckAnimation()
                }
            }
        } else {
            if (checked) {
                updateToChecked()
            } else {
                updateToUnChecked()
            }
        }
    }

    /**
     * This animation will do as following:
     * 1. start the reveal animation
     * 2. show the favorite text
     * 3. hide the reveal animation
     */
    private fun startCheckAnimation() {
        // Tints the overlay with the accent color and raises it above the label and border so it
        // covers them.
        revealBackground_view!!.background.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)
        revealBackground_view!!.alpha = 0.6f
        revealBackground_view!!.visibility = View.VISIBLE
        revealBackground_view!!.bringToFront()

        // The reveal is centered on the middle of the border view: a 200x60 view gives (100, 30).
        val cx = strokeBackground_view!!.measuredWidth / 2
        val cy = strokeBackground_view!!.measuredHeight / 2

        // Half the larger side of the overlay: 200x60 gives a radius of 100.
        val finalRadius = Math.max(revealBackground_view!!.width, revealBackground_view!!.height) / 2f

        val anim = ViewAnimationUtils.createCircularReveal(revealBackground_view!!, cx, cy, 0f, finalRadius)
        // With a null animator nothing runs, and the views keep their old state even though
        // isChecked has changed.
        if (anim != null) {
            anim.interpolator = DecelerateInterpolator()
            // The check reveal takes twice the base duration, 320 ms.
            anim.duration = ANIMATION_DURATION_IN * 2
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The state is swapped under the overlay, and then the overlay fades out over
                    // 160 ms.
                    updateToChecked()
                    revealBackground_view!!.animate()
                            .alpha(0f)
                            .setDuration(ANIMATION_DURATION_OUT)
                            .setInterpolator(AccelerateInterpolator()).withEndAction { revealBackground_view!!.visibility = View.INVISIBLE }
                            .start()

                }
            })
            anim.start()
        }
    }

    private fun startUnCheckAnimation() {
        revealBackground_view!!.background.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)
        // The uncheck overlay starts fully opaque, whereas the check overlay starts at 0.6.
        revealBackground_view!!.alpha = 1f
        revealBackground_view!!.visibility = View.VISIBLE
        revealBackground_view!!.bringToFront()

        val cx = strokeBackground_view!!.measuredWidth / 2
        val cy = strokeBackground_view!!.measuredHeight / 2

        val finalRadius = Math.max(revealBackground_view!!.width, revealBackground_view!!.height) / 2f

        val anim = ViewAnimationUtils.createCircularReveal(revealBackground_view!!, cx, cy, 0f, finalRadius)
        if (anim != null) {
            // The uncheck reveal grows in 160 ms, half the duration of the check reveal.
            anim.duration = ANIMATION_DURATION_IN
            anim.interpolator = DecelerateInterpolator()
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    updateToUnChecked()
                    // Shrinks from half the measured width down to 0 around the same center, so a
                    // width of 200 goes from radius 100 to 0.
                    val scaleOutAnim = ViewAnimationUtils.createCircularReveal(revealBackground_view!!, cx, cy, revealBackground_view!!.measuredWidth / 2f, 0f)
                    if (scaleOutAnim != null) {
                        scaleOutAnim.interpolator = AccelerateInterpolator()
                        scaleOutAnim.duration = ANIMATION_DURATION_IN
                        scaleOutAnim.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                revealBackground_view!!.visibility = View.INVISIBLE
                            }
                        })
                        scaleOutAnim.start()
                    }

                }
            })
            anim.start()
        }
    }

    private fun updateToChecked() {
        // mutate gives this view its own drawable state, so the color filter set below does not
        // tint other uses of the same resource.
        var drawable = ContextCompat.getDrawable(favorite_textView!!.context, enabledDrawableResId)!!.mutate()
        favorite_textView!!.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        favorite_textView!!.text = StringsManager.getInstance().getString(enabledStringResId)

        // The border appears only while checked. updateToUnChecked removes it with resource 0.
        strokeBackground_view?.setBackgroundResource(R.drawable.station_page_favorite_btn_border)
        strokeBackground_view?.background?.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)

        // Index 0 is the left drawable that was set just above.
        val left = favorite_textView!!.compoundDrawables[0]
        left.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)
    }

    private fun updateToUnChecked() {
        var drawable = ContextCompat.getDrawable(favorite_textView!!.context, disabledDrawableResId)!!.mutate()
        favorite_textView!!.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        favorite_textView!!.text = StringsManager.getInstance().getString(disabledStringResId)
        strokeBackground_view!!.setBackgroundResource(0)

        val left = favorite_textView!!.compoundDrawables[0]
        // The unchecked icon uses the text color instead of the accent color.
        left.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
    }

    override fun applyTheme() {
        // Label and solid fill both take colorT. The state redraw then re-tints the icon and
        // border.
        favorite_textView!!.setTextColor(UIResources.getInstance().colorT)
        solidBackground_view!!.background.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
        setIsChecked(isChecked, false)
    }

    companion object {
        /**
         * Durations in milliseconds.
         */
        private val ANIMATION_DURATION_IN: Long = 160
        private val ANIMATION_DURATION_OUT: Long = 160
    }
}
