/*
 * Provides the app's top header: a primary or secondary title, a back arrow, a profile icon, a
 * country flag and a spacer sized to the status bar. Three flags (showBack, showSecondaryTitle,
 * showProfileIcon) hold its state. The public setters change one flag and then call the refresh
 * methods, which work out every icon's visibility from all three flags together. Taps post
 * UIEventBus events or act on MainActivity.activity. While attached to a window, the view listens
 * for SettingsUpdated on the main thread to reload the flag, and it drops that subscription on
 * detach.
 */
package com.garmefen.play.ui.views

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.OpenProfileFragment
import com.garmefen.play.data.bus.SettingsUpdated
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.statistics.v2.V2Analytics
import com.garmefen.play.ui.CountryUtils
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.countryselector.CountrySelectorActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class HeaderLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr), Themable {
    /**
     * All of these are assigned in init right after inflation, before any refresh or theme call
     * reads them.
     */
    private lateinit var profileIcon: ImageView
    private lateinit var countryFlagIcon: ImageView
    private lateinit var statusbarBackground: View
    private lateinit var textView: TextView
    private lateinit var textViewSecondary: TextView
    private lateinit var backIcon: ImageView
    private var showBack = false
    private var showSecondaryTitle = false
    private var showProfileIcon = true
    /**
     * This is replaced on every attach and cleared on detach, so it holds only the current
     * attachment's subscription.
     */
    private var subscriptions: CompositeDisposable = CompositeDisposable();

    init {
        inflate(context, R.layout.header_layout, this);
        profileIcon = findViewById(R.id.profileIcon);
        profileIcon.setOnClickListener(OnClickListener {
            UIEventBus.getInstance().post(OpenProfileFragment());
        })

        countryFlagIcon = findViewById(R.id.countryFlagIcon);
        countryFlagIcon.setOnClickListener(OnClickListener {
            V2Analytics.logHeaderCountryChangeClicked()
            // MainActivity.activity can be null, and then the tap does nothing beyond the
            // analytics log.
            var activity = MainActivity.activity;
            if (activity != null) {
                CountrySelectorActivity.showCountrySeletorActivity(activity, CountrySelectorActivity.CHANGE_COUNTRY_REQ);
            }
        })

        statusbarBackground = findViewById(R.id.statusbarBackground);
        textView = findViewById(R.id.textView);
        textViewSecondary = findViewById(R.id.textViewSecondary);
        backIcon = findViewById(R.id.backIcon);
        backIcon.setOnClickListener(OnClickListener {
            val activity: Activity? = MainActivity.activity
            if (activity != null) {
                activity.onBackPressed()
            }
        })

        statusbarBackground.visibility = View.VISIBLE
        // This gives a first height before any insets arrive; if layoutParams is still null, the
        // ?. skips the assignment.
        statusbarBackground.layoutParams?.height = Utils.getStatusBarHeight(
            context
        )
        // The height comes from a chain: the window insets first, then the system dimen resource,
        // then a fixed 24dp. A result below 1 moves on to the next source. The insets are returned
        // unchanged, so they stay available to other views.
        statusbarBackground.setOnApplyWindowInsetsListener { v, insets ->
            var statusBarHeight =getStatusBarHeightUsingInsets(insets)
            if (statusBarHeight<1){
                statusBarHeight=getStatusBarHeight(context)
            }
            if (statusBarHeight<1){
                statusBarHeight = getApproximateStatusBarHeight()
            }
            statusbarBackground.layoutParams?.height = statusBarHeight
            insets
        }
        refreshProfileIconVisibility();
        refreshBackIconVisibility();
        applyTheme();
    }

    private fun getApproximateStatusBarHeight(): Int {
        return Utils.convertDpToPixel(24)
    }

    /**
     * getIdentifier returns 0 when the framework has no such dimen. Then result stays 0, as it
     * does when an exception is swallowed, and the caller falls back to its next source.
     */
    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        try{
        val resourceId: Int =
            context.getResources().getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId)
        }
        } catch (ignored: Throwable) {

        }
        return result // in pixel
    }

    /**
     * systemWindowInsetTop is tried first. Only when it is 0 on API 30 or later are the
     * status-bar-type insets used, and otherwise the method returns 0.
     */
    fun getStatusBarHeightUsingInsets(insets: WindowInsets): Int {
        try {
            if (insets.systemWindowInsetTop >= 1) {
                return insets.systemWindowInsetTop
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return insets.getInsets(WindowInsets.Type.statusBars()).top
            }
        } catch (ignored: Throwable) {

        }
        return 0
    }

    /**
     * This takes the back press only to leave secondary-title mode. For example, after
     * showSecondary() the first back press returns true and restores the primary title, and the
     * next one returns false so the caller handles it.
     */
    fun onBackPress(): Boolean {
        if (showSecondaryTitle) {
            showSecondaryTitle = false
            hideSecondary();
            return true
        }
        return false;
    }

    fun setSecondaryTitle(text: String) {
        textViewSecondary.text = text
    }

    fun showSecondary() {
        showSecondaryTitle = true
        refreshSecondaryTitleVisibility()
    }

    fun hideSecondary() {
        showSecondaryTitle = false
        refreshSecondaryTitleVisibility()
    }

    /**
     * In secondary mode the back icon is shown and the profile icon hidden directly. Otherwise
     * both are worked out again from the flags, and then a new layout pass is requested.
     */
    private fun refreshSecondaryTitleVisibility() {
        if (showSecondaryTitle) {
            textView.visibility = View.GONE
            textViewSecondary.visibility = View.VISIBLE
            profileIcon.visibility = View.GONE
            backIcon.visibility = View.VISIBLE
        } else {
            textView.visibility = View.VISIBLE
            textViewSecondary.visibility = View.GONE
            refreshBackIconVisibility()
            refreshProfileIconVisibility()
        }
        requestLayout()
    }

    fun showProfileIcon(showProfileIcon: Boolean) {
        this.showProfileIcon = showProfileIcon
        refreshProfileIconVisibility()
    }

    fun setTitle(title: String) {
        textView.text = title
    }

    /**
     * Both refresh methods run because the profile icon's visibility also depends on showBack.
     */
    fun showBackIcon(show: Boolean) {
        showBack = show
        refreshBackIconVisibility()
        refreshProfileIconVisibility()
    }

    /**
     * The profile icon shows only when showProfileIcon is true and both showBack and
     * showSecondaryTitle are false. For example, true/false/false shows it, and any other mix
     * hides it.
     */
    private fun refreshProfileIconVisibility() {
        updateCountryFlag();
        profileIcon.visibility = if (showProfileIcon && !showBack && !showSecondaryTitle) VISIBLE else GONE;
    }

    /**
     * The flag is hidden when there is no country ISO, when the profile icon is turned off, or
     * when back is shown. Otherwise Glide loads the flag cropped to a circle.
     */
    private fun updateCountryFlag() {
        val iso = ProfileManager.getInstance().countryIso;
        if (iso.isNullOrEmpty() || !showProfileIcon || showBack) {
            countryFlagIcon.visibility = View.GONE;
            return;
        }
        countryFlagIcon.visibility = View.VISIBLE;
        GlideManager.getGlide(context, CountryUtils.getFlagByIso(iso)).transform(
            CircleCrop()
        ).into(countryFlagIcon);
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The flag is also refreshed right away so that changes made while detached appear,
        // because events from that time were not observed.
        subscriptions = CompositeDisposable();
        subscriptions.add(UIEventBus.getInstance().observeEvents(SettingsUpdated::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                updateCountryFlag();
            })
        updateCountryFlag()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subscriptions.clear();
    }

    private fun refreshBackIconVisibility() {
        backIcon.visibility = if (showBack || showSecondaryTitle) View.VISIBLE else View.GONE
    }

    /**
     * Titles and icons are tinted with colorT, and the status-bar spacer is filled with colorB1.
     */
    override fun applyTheme() {
        textView.setTextColor(UIResources.getInstance().colorT);
        textViewSecondary.setTextColor(UIResources.getInstance().colorT);
        profileIcon.background?.setColorFilter(
            UIResources.getInstance().colorT,
            PorterDuff.Mode.SRC_IN
        )
        profileIcon.setColorFilter(
            UIResources.getInstance().colorT, PorterDuff.Mode.SRC_IN
        )
        backIcon.background?.setColorFilter(
            UIResources.getInstance().colorT, PorterDuff.Mode.SRC_IN
        )
        backIcon.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_IN)
        statusbarBackground.setBackgroundColor(UIResources.getInstance().colorB1);
    }

    companion object {
        private const val ANIMATION_DURATION_IN = 160L
        private const val ANIMATION_DURATION_OUT = 160L
    }
}
