/*
 * Shows a mixed list of profile entries in a RecyclerView, drawing each entry with the layout and
 * behaviour of its class. getItemViewType maps each element's class to a type code,
 * onCreateViewHolder inflates the matching layout, and the single ViewHolder class binds whichever
 * views that layout holds. Colours and texts come from the shared UIResources and StringsManager
 * singletons at bind time. User actions are not handled here: taps, long presses and switch
 * changes are posted to UIEventBus, while the subscription card and the theme switch call their
 * managers directly.
 */
package com.garmefen.play.ui.main.profile

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.billing.PlayBillingManager
import com.garmefen.play.data.bus.NotificationStatusEvent
import com.garmefen.play.data.bus.ProfileElementClickEvent
import com.garmefen.play.data.bus.ProfileElementLongClickEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.notifications.NotificationManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import java.util.Locale

class ProfileAdapter(
    private val context: Context?,
    elements: List<ProfileElement>
) : RecyclerView.Adapter<ProfileAdapter.ViewHolder>() {

    /**
     * Replaced through refreshList so that the change is followed by a full redraw.
     */
    var elements: List<ProfileElement> = elements
    /**
     * Type codes produced by getItemViewType and matched in onCreateViewHolder; the two only have
     * to agree with each other.
     */
    private var TYPE_HEADER = 0
    private val TYPE_SETTING = 1
    private val TYPE_COLOR = 4
    private val TYPE_SUBSCRIPTION = 5

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Resource id of the layout for the requested type; header, list entry, colour picker and
        // subscription card each have their own.
        val i = when (viewType) {
            TYPE_HEADER -> R.layout.settings_header
            TYPE_SETTING -> R.layout.settings_list_entry
            TYPE_COLOR -> R.layout.settings_color
            TYPE_SUBSCRIPTION -> R.layout.settings_subscription
            else -> 0
        }
        // The row is inflated with the parent only for layout parameters and is not attached here;
        // RecyclerView attaches it later.
        val v = inflater.inflate(i, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    /**
     * Classes are tested in order and the first match wins. An element of any other class also
     * gets the header type, and bind then leaves that row untouched because none of its branches
     * match.
     */
    override fun getItemViewType(position: Int): Int {
        val element = elements[position]
        if (element is HeaderSetting)
            return TYPE_HEADER
        else if (element is ProfileSetting)
            return TYPE_SETTING
        else if (element is ColorSetting)
            return TYPE_COLOR
        else if (element is SubscriptionSetting)
            return TYPE_SUBSCRIPTION
        return TYPE_HEADER
    }

    /**
     * All per-row work is done by the holder, so binding needs only the element at this position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(elements[position])
    }

    /**
     * notifyDataSetChanged rebinds every visible row and does no diffing, so a change to one entry
     * redraws the whole list.
     */
    fun refreshList(list: List<ProfileElement>) {
        elements = list
        notifyDataSetChanged()
    }

    /**
     * One holder class serves all four layouts. Every field is nullable because findViewById
     * returns null for ids missing from the inflated layout, so bind only touches the views that
     * exist.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val header: TextView?
        val dividerHeader: View?
        val settingImage: android.widget.ImageView?
        val settingName: TextView?
        val divider: View?
        val switch_btn: SwitchCompat?
        val browse_icon: View?
        val settingSubEntry: TextView?
        val monthlyPrice_textView: TextView?
        val upgradeZenoPlus_textView: TextView?
        val description_textView: TextView?
        val goPlus_textView: TextView?
        val goPlusCard: View?
        val imageLight: android.widget.ImageView?
        val textLight: TextView?
        val imageDark: android.widget.ImageView?
        val textDark: TextView?
        val colorText: TextView?
        val switchColor: SwitchCompat?

        init {
            header = itemView.findViewById(R.id.header)
            dividerHeader = itemView.findViewById(R.id.dividerHeader)
            settingImage = itemView.findViewById(R.id.settingImage)
            settingName = itemView.findViewById(R.id.settingName)
            divider = itemView.findViewById(R.id.divider)
            switch_btn = itemView.findViewById(R.id.switch_btn)
            browse_icon = itemView.findViewById(R.id.browse_icon)
            settingSubEntry = itemView.findViewById(R.id.settingSubEntry)
            monthlyPrice_textView = itemView.findViewById(R.id.monthlyPrice_textView)
            upgradeZenoPlus_textView = itemView.findViewById(R.id.upgradeZenoPlus_textView)
            description_textView = itemView.findViewById(R.id.description_textView)
            goPlus_textView = itemView.findViewById(R.id.goPlus_textView)
            goPlusCard = itemView.findViewById(R.id.goPlusCard)
            imageLight = itemView.findViewById(R.id.imageLight)
            textLight = itemView.findViewById(R.id.textLight)
            imageDark = itemView.findViewById(R.id.imageDark)
            textDark = itemView.findViewById(R.id.textDark)
            colorText = itemView.findViewById(R.id.colorText)
            switchColor = itemView.findViewById(R.id.switchColor)
        }

        /**
         * The branch is chosen by the element's class, matching the layout getItemViewType picked
         * for it. A recycled holder is rebound each time with the current theme colours.
         */
        fun bind(element: ProfileElement) {
            if (element is HeaderSetting) {
                header?.setTextColor(UIResources.instance.colorG);
                // The header name is uppercased with the device's default locale before display.
                header?.text = element.name.uppercase(Locale.getDefault())
                dividerHeader?.setBackgroundColor(UIResources.instance.colorG);
            } else if (element is ProfileSetting) {
                // Each setting row is given full width and a fixed height taken from the
                // zn_settings_entry_height dimension.
                itemView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemView.context.resources.getDimensionPixelSize(R.dimen.zn_settings_entry_height))
                settingImage?.setImageResource(element.imgResource)
                settingName?.setTextColor(UIResources.instance.colorT);
                settingName?.text = element.name
                divider?.setBackgroundColor(Utils.getColorWithOpacity(UIResources.instance.colorG, 25));
                settingImage?.setColorFilter(UIResources.instance.colorT, PorterDuff.Mode.SRC_ATOP);
                // Switch rows hide the browse arrow, and plain rows hide the switch and show the
                // arrow instead.
                if (element.switcher) {
                    switch_btn?.visibility = View.VISIBLE
                    switch_btn?.thumbTintList = ColorStateList.valueOf(UIResources.instance.colorG)
                    browse_icon?.visibility = View.GONE
                    switch_btn?.thumbTintList = ColorStateList.valueOf(Color.WHITE)
                } else {
                    switch_btn?.visibility = View.GONE
                    browse_icon?.visibility = View.VISIBLE
                }
                // The old listener is cleared before the checked state is set, so restoring the
                // state on a recycled row does not post a spurious NotificationStatusEvent.
                switch_btn?.setOnCheckedChangeListener(null)
                // The `!!` throws a NullPointerException if the notification status is still null
                // when a setting row is bound.
                switch_btn?.isChecked = NotificationManager.instance.status!!
                switch_btn?.isChecked
                // The listener only reports the new state on the event bus; whoever listens there
                // must apply it.
                switch_btn?.setOnCheckedChangeListener { _, isChecked ->
                    UIEventBus.instance.post(NotificationStatusEvent(isChecked))
                }
                // The entry with id version_id never shows the browse arrow, whether or not it is
                // a switch row.
                if ("version_id" == element.id) {
                    browse_icon?.visibility = View.GONE
                }
                // An empty or null subtitle collapses its line, so the name sits alone in the row.
                if (TextUtils.isEmpty(element.subTitle)) {
                    settingSubEntry?.visibility = android.view.View.GONE;
                } else {
                    settingSubEntry?.visibility = View.VISIBLE
                    settingSubEntry?.setText(element.subTitle);
                    settingSubEntry?.setTextColor(UIResources.instance.colorT);
                }

                // A long press returns true, which consumes the gesture so that the plain click
                // event is not posted as well.
                itemView.setOnClickListener { UIEventBus.instance.post(ProfileElementClickEvent(element)) }
                itemView.setOnLongClickListener {
                    UIEventBus.instance.post(ProfileElementLongClickEvent(element))
                    true
                }
            } else if (element is SubscriptionSetting) {

                monthlyPrice_textView?.setTextColor(UIResources.instance.colorT)
                upgradeZenoPlus_textView?.text = StringsManager.instance.getString(R.string.an_plus_upgrade_title);
                description_textView?.text = StringsManager.instance.getString(R.string.an_plus_upgrade_description);
                // The price from ProfileManager replaces every "%@" in the localized template. For
                // example, "%@ per month" with the price "2.99" becomes "2.99 per month".
                monthlyPrice_textView?.text = StringsManager.instance.getString(R.string.an_plus_monthly_price).replace("%@", ProfileManager.instance.getProfilePaymentPrice());
                goPlus_textView?.text = StringsManager.instance.getString(R.string.an_plus);
                description_textView?.setTextColor(UIResources.instance.colorT);
                monthlyPrice_textView?.setTextColor(UIResources.instance.colorT);
                // Tapping the card starts the billing subscription flow directly and does not go
                // through the event bus.
                goPlusCard?.setOnClickListener { PlayBillingManager.instance.initSubscriptionFlow() }

            } else if (element is ColorSetting) {
                itemView.setBackgroundColor(UIResources.instance.colorB1);
                colorText?.setText(element.name)
                colorText?.setTextColor(UIResources.instance.colorT);
                textLight?.setTextColor(UIResources.instance.colorT);
                textLight?.setText(StringsManager.instance.getString(R.string.an_light_skin));
                imageLight?.setColorFilter(UIResources.instance.colorT);
                textDark?.setTextColor(UIResources.instance.colorT);
                textDark?.setText(StringsManager.instance.getString(R.string.an_dark_skin));
                imageDark?.setColorFilter(UIResources.instance.colorT);
                // The switch thumb is tinted with the accent colour colorA.
                switchColor?.thumbDrawable?.setColorFilter(UIResources.instance.colorA, PorterDuff.Mode.SRC_ATOP);
                // The listener is cleared for the same reason as in the setting branch: setting
                // isChecked from the theme must not trigger a theme change.
                switchColor?.setOnCheckedChangeListener(null)
                switchColor?.isChecked = UIResources.instance.isThemeDark()
                // The highlight follows the switch's checked state, set above from the current
                // theme. The dark label is accented when it is checked, the light label otherwise.
                if (switchColor != null && switchColor.isChecked) {
                    imageDark?.setColorFilter(UIResources.instance.colorA)
                    textDark?.setTextColor(UIResources.instance.colorA);
                } else {
                    imageLight?.setColorFilter(UIResources.instance.colorA)
                    textLight?.setTextColor(UIResources.instance.colorA);
                }
                // The new checked value is ignored; the handler flips whatever theme is active, so
                // dark becomes light and light becomes dark. The change is tracked in statistics
                // before the theme is applied.
                switchColor?.setOnCheckedChangeListener { _, _ ->
                    if (UIResources.instance.isThemeDark()) {
                        StatisticsManager.instance.trackChangeTheme(UIResources.Theme.LIGHT)
                        UIResources.instance.changeTheme(UIResources.Theme.LIGHT, true)
                    } else {
                        StatisticsManager.instance.trackChangeTheme(UIResources.Theme.DARK)
                        UIResources.instance.changeTheme(UIResources.Theme.DARK, true)
                    }
                }
            }
        }
    }
}
