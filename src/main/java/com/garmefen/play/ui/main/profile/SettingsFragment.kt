/*
 * Shows the settings screen as an inflated XML layout whose header is set up in code and whose
 * ComposeView hosts a Compose settings list. SettingsScreen reads current values from singleton
 * managers into remembered state, builds two lists of SettingItem from them, and hands each list
 * to SettingsCategory, which draws every entry as IconTextSetting or ToggleSetting depending on
 * its subclass. Two UIEventBus subscriptions keep the screen current: the fragment's own re-themes
 * the header on ChangeTheme, while the composable's re-reads all four displayed values on any
 * event. Links and the version label come from openLink and appVersion.
 */
package com.garmefen.play.ui.main.profile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.ads.GoogleMobileAdsConsentManager
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.notifications.NotificationManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.compose.ZenoTheme
import com.garmefen.play.ui.compose.interFont
import com.garmefen.play.ui.countryselector.CountrySelectorActivity
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.onFragmentChanged
import com.garmefen.play.ui.views.HeaderLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Keeps the header view and the fragment-level bus subscription as nullable fields, so both can be
 * released in onDestroyView and set again when the view is recreated.
 */
class SettingsFragment : ContentFragment() {
    private var headerLayout: HeaderLayout? = null
    private var uiSubscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize views

        // Header Layout
        headerLayout = view.findViewById(R.id.headerLayout)
        // The header shows a back icon and the settings title, and hides the profile icon.
        headerLayout?.showBackIcon(true)
        headerLayout?.setTitle(StringsManager.getInstance().getString(R.string.an_settings))
        headerLayout?.showProfileIcon(false)

        // Compose Layout
        val composeView = view.findViewById<ComposeView>(R.id.composeView)
        // The composable content is attached once per view creation, and Compose manages it from
        // then on; SettingsScreen subscribes to the bus separately from the fragment.
        composeView.setContent {
            ZenoTheme {
                SettingsScreen()
            }
        }

        // Setup Subscriptions
        uiSubscription = UIEventBus.getInstance().observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Only ChangeTheme reaches applyTheme here; every other event type passes through
                // this subscriber without effect.
                if (it is ChangeTheme) {
                    applyTheme()
                }
            }
    }

    /**
     * Disposes the bus subscription before the view goes away, so applyTheme is never called on a
     * destroyed header; the field is nulled so a later onViewCreated starts fresh.
     */
    override fun onDestroyView() {
        uiSubscription?.dispose()
        uiSubscription = null
        super.onDestroyView()

        // Update main app parts
        activity?.let {
            // Runs after super.onDestroyView and only while the fragment still has an activity; if
            // it is detached, the let block is skipped.
            onFragmentChanged(it)
        }
    }

    /**
     * Re-themes only the header view; the Compose part follows theme changes through its own
     * darkMode state in SettingsScreen.
     */
    fun applyTheme() {
        headerLayout?.applyTheme()
    }

    /**
     * Draws one titled card holding a list of settings, choosing the row composable per item
     * through an exhaustive when over the two SettingItem subclasses.
     */
    @Composable
    fun SettingsCategory(
        title: String,
        settings: List<SettingItem>
    ) {
        // Modifier order matters: background is applied before padding, so the 16dp padding sits
        // inside the rounded colored card rather than around it. The card color is read from
        // UIResources at each composition.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Color(UIResources.getInstance().colorB2),
                    RoundedCornerShape(16.dp)
                )
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = interFont
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The divider goes under every row but the last. With the four player items, i = 0, 1
            // and 2 get showBorder true, and i = 3 gets false because 3 < 4 - 1 fails. The 8dp
            // spacer follows every row, the last one included.
            settings.forEachIndexed { i, setting ->
                when (setting) {
                    is SettingItem.IconText -> {
                        IconTextSetting(
                            icon = painterResource(id = setting.icon),
                            title = setting.title,
                            value = setting.value,
                            onClick = setting.onClick,
                            showBorder = i < settings.size - 1,
                            showArrow = setting.showArrow
                        )
                    }

                    is SettingItem.Toggle -> {
                        ToggleSetting(
                            icon = painterResource(id = setting.icon),
                            title = setting.title,
                            isChecked = setting.isChecked,
                            showBorder = i < settings.size - 1,
                            onCheckedChange = setting.onCheckedChange
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }

    /**
     * Builds the whole screen. The remembered state objects survive recomposition, but the two
     * item lists are rebuilt on each recomposition from the current state values, so writing any
     * state value makes the affected rows show the new text or switch position.
     */
    @Composable
    fun SettingsScreen() {
        // Remembered so the same container outlives recomposition; it holds the bus subscription
        // made in the DisposableEffect below.
        val disposables = remember { CompositeDisposable() }
        // A null country name is shown as an empty value, and IconTextSetting then draws no value
        // text for that row.
        val countryName =
            remember { mutableStateOf(ProfileManager.getInstance().countryName ?: "") }
        val language = remember {
            mutableStateOf(
                ApplicationsManager.INSTANCE.languageName ?: ""
            )
        }
        val darkMode = remember { mutableStateOf(UIResources.getInstance().isThemeDark()) }
        // A null notification status is treated as off.
        val notifications =
            remember { mutableStateOf(NotificationManager.getInstance().status ?: false) }

        // Ui Data
        val playerSettings = mutableListOf<SettingItem>(
            SettingItem.IconText(
                icon = R.drawable.zn_new_country,
                title = StringsManager.getInstance().getString(R.string.an_default_country),
                value = countryName.value,
                onClick = {
                    CountrySelectorActivity.showCountrySeletorActivity(
                        requireActivity(), CountrySelectorActivity.CHANGE_COUNTRY_REQ
                    )
                }
            ),
            SettingItem.IconText(
                icon = R.drawable.zn_new_language,
                title = StringsManager.getInstance().getString(R.string.an_language),
                value = language.value,
                onClick = {
                    LanguageDialog().show(requireFragmentManager(), "dialog")
                }
            ),
            SettingItem.Toggle(
                icon = R.drawable.zn_new_dark_mode,
                title = StringsManager.getInstance().getString(R.string.an_dark_mode),
                isChecked = darkMode.value,
                onCheckedChange = ThemeSwitchAction(darkMode, notifications)
            ),
            SettingItem.Toggle(
                icon = R.drawable.zn_new_notifications,
                title = StringsManager.getInstance().getString(R.string.an_notifications),
                isChecked = notifications.value,
                onCheckedChange = { checked ->
                    NotificationManager.getInstance().setNotificationStatus(checked)
                    notifications.value = checked
                }
            )
        )
        // Five fixed entries in this order: about, privacy policy, terms, rate, version. The rate
        // link uses a market: URI built from this context's package name, and the version row has
        // an empty onClick and no arrow, so tapping it does nothing visible.
        val applicationSettings = mutableListOf(
            SettingItem.IconText(
                icon = R.drawable.zn_new_about,
                title = StringsManager.getInstance().getString(R.string.an_about),
                value = "",
                onClick = {
                    openLink(
                        StringsManager.getInstance().getString(
                            R.string.an_about_url
                        )
                    )
                }
            ),
            SettingItem.IconText(
                icon = R.drawable.zn_new_privacy_policy,
                title = StringsManager.getInstance()
                    .getString(R.string.an_privacy_policy),
                value = "",
                onClick = { openLink(Common.getInstance().privacyPolicyUrl ?: "") }
            ),
            SettingItem.IconText(
                icon = R.drawable.zn_new_terms_and_conditions,
                title = StringsManager.getInstance()
                    .getString(R.string.an_terms_and_conditions),
                value = "",
                onClick = { openLink(Common.getInstance().termsUrl ?: "") }
            ),
             SettingItem.IconText(
                icon = R.drawable.zn_new_rate_us,
                title = StringsManager.getInstance()
                    .getString(R.string.an_rate_app),
                value = "",
                onClick = { openLink("market://details?id=${context?.packageName}") }
            ),
            SettingItem.IconText(
                icon = R.drawable.zn_new_settings,
                title = StringsManager.getInstance().getString(R.string.an_version),
                value = appVersion(),
                onClick = {},
                showArrow = false
            )
        )

        // Check if "deleteaccount" is required
        if (StringsManager.getInstance().getString(R.string.an_delete_account_url)
                .contains("http")
        ) {
            // The delete-account row is added only when its URL string contains "http". Starting
            // from the five fixed items, size - 2 = 3, so it lands at index 3, right after terms.
            applicationSettings.add(
                applicationSettings.size - 2, // inserted before the rate and version items
                SettingItem.IconText(
                    icon = R.drawable.ic_profile,
                    title = StringsManager.getInstance()
                        .getString(R.string.an_delete_account_title),
                    value = "",
                    onClick = {
                        openLink(
                            StringsManager.getInstance().getString(
                                R.string.an_delete_account_url
                            )
                        )
                    }
                ),
            )
        }

        // Check if "privacyoptionsmanager" is required
        val privacyOptionsManager =
            GoogleMobileAdsConsentManager.getInstance(activity)
        // Checked on each composition. If the delete-account row was already added, the list has
        // six items, size - 2 = 4, and the privacy settings row lands at index 4. The final order
        // is then about, privacy policy, terms, delete account, privacy settings, rate, version.
        if (privacyOptionsManager.isPrivacyOptionsRequired) {
            applicationSettings.add(
                applicationSettings.size - 2,  // inserted before the rate and version items
                SettingItem.IconText(
                    icon = R.drawable.zn_privacy_policy,
                    title = StringsManager.getInstance()
                        .getString(R.string.an_privacy_settings),
                    value = "",
                    onClick = {
                        val privacyOptionsManager =
                            GoogleMobileAdsConsentManager.getInstance(activity)
                        privacyOptionsManager.showPrivacyOptionsForm(
                            requireActivity()
                        ) { }
                    }
                ),
            )
        }

        // Trigger only once
        DisposableEffect(Unit) {
            // Refresh the displayed values whenever a UI event arrives
            disposables.add(
                UIEventBus.getInstance().observe()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Any event at all, not just ChangeTheme, re-reads all four values from
                        // their managers. This also picks up changes made elsewhere, for example
                        // by the country selector or the language dialog, and the state writes
                        // trigger recomposition.
                        countryName.value = ProfileManager.getInstance().countryName ?: ""
                        language.value = ApplicationsManager.INSTANCE.languageName ?: ""
                        darkMode.value = UIResources.getInstance().isThemeDark()
                        notifications.value = NotificationManager.getInstance().status ?: false
                    }
            )

            // Leaving composition clears the container, which disposes the subscription so it does
            // not outlive the ComposeView.
            onDispose { disposables.clear() }
        }


        // The theme is given the darkMode state read here, so flipping that state recomposes the
        // screen with the other color scheme without recreating the fragment.
        ZenoTheme(darkMode.value) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp)
            ) {
                // Two cards stacked in a scrolling column with 16dp gaps. The scroll modifier
                // comes before padding, so the padding scrolls together with the content.
                Spacer(modifier = Modifier.height(16.dp))
                SettingsCategory(
                    title = StringsManager.getInstance()
                        .getString(R.string.an_player_settings_section_title),
                    settings = playerSettings
                )
                Spacer(modifier = Modifier.height(16.dp))
                SettingsCategory(
                    title = StringsManager.getInstance()
                        .getString(R.string.an_application_settings_section_title),
                    settings = applicationSettings
                )
            }
        }
    }

    /**
     * One row made of an icon, a title, an optional value and an optional arrow, followed by an
     * optional divider underneath.
     */
    @Composable
    fun IconTextSetting(
        icon: Painter,
        title: String,
        value: String,
        onClick: () -> Unit,
        showBorder: Boolean,
        showArrow: Boolean = true
    ) {
        Column() {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(58.dp)
                    .clickable(onClick = onClick),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = icon,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.onPrimary
                )
                Spacer(modifier = Modifier.width(16.dp))
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = interFont
                )
                // The weighted spacer takes all leftover width, which pushes the value and arrow
                // to the row's end edge.
                Spacer(modifier = Modifier.weight(1f))
                // Items with an empty value, such as about and the links, draw no value text at
                // all, and the arrow then sits directly after the spacer.
                if (value.length > 0) {
                    Text(
                        text = value,
                        color = MaterialTheme.colorScheme.tertiary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = interFont
                    )
                }
                if (showArrow) {
                    Icon(
                        imageVector = Icons.Outlined.KeyboardArrowRight,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = MaterialTheme.colorScheme.tertiary
                    )
                }
            }
            if (showBorder) {
                HorizontalDivider(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth(),
                    color = MaterialTheme.colorScheme.tertiary
                )
            }
        }
    }

    /**
     * Laid out like IconTextSetting, but the row itself has no click handler, so only the Switch
     * responds to taps.
     */
    @Composable
    fun ToggleSetting(
        icon: Painter,
        title: String,
        isChecked: Boolean,
        showBorder: Boolean,
        onCheckedChange: ((Boolean) -> Unit)?
    ) {
        Column() {
            Row(
                modifier = Modifier
                    .height(58.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = icon,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.onPrimary
                )
                Spacer(modifier = Modifier.width(16.dp))
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = interFont
                )
                Spacer(modifier = Modifier.weight(1f))
                // The Switch only shows isChecked and never flips itself; the callback has to
                // update the backing state for the switch to move. With a null callback, Material3
                // treats the switch as passive and does not react to taps.
                Switch(
                    checked = isChecked,
                    onCheckedChange = onCheckedChange
                )
            }
            if (showBorder) {
                HorizontalDivider(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth(),
                    color = MaterialTheme.colorScheme.tertiary
                )
            }
        }
    }

    /**
     * The two row kinds used by SettingsCategory. icon is a drawable resource id that is turned
     * into a painter with painterResource when drawn.
     */
    sealed class SettingItem {
        data class IconText(
            val icon: Int,
            val title: String,
            val value: String,
            val onClick: () -> Unit,
            val showArrow: Boolean = true
        ) : SettingItem()

        data class Toggle(
            val icon: Int,
            val title: String,
            val isChecked: Boolean,
            val onCheckedChange: ((Boolean) -> Unit)?
        ) : SettingItem()
    }

    /**
     * Opens the URL with an ACTION_VIEW intent. If no installed app can handle it, the error is
     * logged and nothing is shown; if the fragment has no context, the call is skipped.
     */
    private fun openLink(url: String) {
        val browseIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            this.context?.startActivity(browseIntent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "no activity found to open link", e)
        }
    }

    /**
     * Called while the application list is being built, so it runs on each recomposition. It looks
     * up this package's own PackageInfo and returns its versionName as text.
     */
    private fun appVersion() : String {
        var version: String
        try {
            val pInfo: PackageInfo? =
                this.context?.packageManager?.getPackageInfo(this.context?.packageName ?: "", 0)
            version = pInfo!!.versionName.toString()
        }
        catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "could not retrieve version number", e)
            // A NameNotFoundException from the lookup yields the label "unknown" instead of a
            // version.
            version = "unknown"
        }
        return version
    }
}
