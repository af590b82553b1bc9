/*
 * Shows the settings screen as a vertical list of ProfileElement rows and reacts to taps on those
 * rows through the shared UIEventBus. onViewCreated sets up the header, subscribes to the bus on
 * the main thread, applies the theme and then gives the adapter the rows built by getItems.
 * onDestroyView disposes that subscription and detaches the adapter, so a recreated view
 * subscribes again. Click handling matches the string id of each ProfileSetting to open a dialog,
 * the country selector, an external link or the consent form. Which rows appear depends on a flag
 * in Common, the consent state and the subscription state, and refreshList rebuilds them.
 */
package com.garmefen.play.ui.main.profile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.ads.GoogleMobileAdsConsentManager
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.AddNewStationViewEvent
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.NotificationStatusEvent
import com.garmefen.play.data.bus.PremiumSubscription
import com.garmefen.play.data.bus.ProfileElementClickEvent
import com.garmefen.play.data.bus.ProfileElementLongClickEvent
import com.garmefen.play.data.bus.UIEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.notifications.NotificationManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.countryselector.CountrySelectorActivity
import com.garmefen.play.ui.log
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.onFragmentChanged
import com.garmefen.play.ui.views.HeaderLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import com.garmefen.play.Common

class ProfileFragment : ContentFragment() {
    private var profileList: RecyclerView? = null
    private var adapter: ProfileAdapter? = null
    private var headerLayout: HeaderLayout? = null
    /**
     * Set in onViewCreated and disposed and cleared in onDestroyView, so bus events stop reaching
     * a view that no longer exists.
     */
    private var uiSubscription: Disposable? = null
    /**
     * Returned by appVersion when the package lookup fails.
     */
    private val UNKNOWN = "unknown"

    /**
     * These ids are compared with ProfileSetting.id in the click handlers; they are not resource
     * ids.
     */
    private val VERSION_ID = "version_id"
    private val LANGUAGE_ID = "language_id"
    private val COUNTRY_ID = "country_id"
    private val ABOUT_ID = "about_id"
    private val PRIVACY_ID = "privacy_id"
    private val TERMS_ID = "terms_id"
    private val RATE_ID = "rate_id"
    private val PRIVACY_SETTINGS_ID = "privacy_settings"
    private val DELETE_MY_ACCOUNT = "delete_my_account"
    private val ADD_STATION_ID = "add_station_id"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        log("onCreateView")
        return inflater.inflate(R.layout.profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        profileList = view.findViewById(R.id.profileList)
        profileList?.addItemDecoration(ProfileHeaderDecorator(Utils.getStatusBarHeight(context)))

        headerLayout = view.findViewById(R.id.headerLayout)
        headerLayout?.setTitle(StringsManager.getInstance().getString(R.string.an_settings))
        headerLayout?.showProfileIcon(false)
        headerLayout?.showBackIcon(true)

        // Events are delivered on the main thread, so the handlers can touch views and show
        // dialogs directly.
        uiSubscription = UIEventBus.getInstance().observe().observeOn(AndroidSchedulers.mainThread()).subscribe { uiEvent: UIEvent? ->
            when (uiEvent) {
                is ChangeTheme -> {
                    // Recolors the root view and header, then rebinds every row so the rows also
                    // pick up the new colors.
                    applyTheme()
                    profileList?.adapter?.notifyDataSetChanged()
                }

                is PremiumSubscription -> adapter?.notifyDataSetChanged()
                is ProfileElementClickEvent -> {
                    if (uiEvent.element is ProfileSetting) {
                        // The order of the checks matters: the language and country rows have an
                        // empty url, so they are matched first. Any row with a non-empty url
                        // (about, privacy, terms, rate, delete account) then goes to openLink.
                        if (LANGUAGE_ID == uiEvent.element.id) {
                            LanguageDialog().show(requireFragmentManager(), "dialog")
                        } else if (COUNTRY_ID == uiEvent.element.id) {
                            CountrySelectorActivity.showCountrySeletorActivity(requireActivity(), CountrySelectorActivity.CHANGE_COUNTRY_REQ)
                        } else if (!TextUtils.isEmpty((uiEvent.element as ProfileSetting).url)) {
                            val id: String = uiEvent.element.id
                            // Only these three ids send a statistics event; the terms and
                            // delete-account links open without one.
                            if (id == ABOUT_ID) {
                                StatisticsManager.getInstance().trackView(Event.NameEnum.ABOUT, null)
                            } else if (id == PRIVACY_ID) {
                                StatisticsManager.getInstance().trackView(Event.NameEnum.PRIVACY_POLICY, null)
                            } else if (id == RATE_ID) {
                                StatisticsManager.getInstance().trackView(Event.NameEnum.RATE_APP, null)
                            }
                            this@ProfileFragment.openLink((uiEvent.element as ProfileSetting).url)
                        } else if (ADD_STATION_ID == uiEvent.element.id) {
                            // This branch is reached only when the row's url is empty, because the
                            // url branch is checked first.
                            UIEventBus.getInstance().post(AddNewStationViewEvent())
                        } else if (PRIVACY_SETTINGS_ID == uiEvent.element.id) {
                            // The completion callback is empty, so the list is not rebuilt after
                            // the form closes.
                            GoogleMobileAdsConsentManager.getInstance(activity).showPrivacyOptionsForm(
                                requireActivity()
                            ) { }
                        }
                    }
                }

                is ProfileElementLongClickEvent -> {
                    // A long press acts only on the version row; long presses on other rows are
                    // ignored.
                    if (uiEvent.element is ProfileSetting) {
                        if (VERSION_ID == uiEvent.element.id) {
                            VersionDialog().show(requireFragmentManager(), "dialog")
                            StatisticsManager.getInstance().trackView(Event.NameEnum.VERSION, null)
                        }
                    }
                }

                is NotificationStatusEvent -> {
                    // The new status is tracked first and then stored in NotificationManager.
                    StatisticsManager.getInstance().trackChangeNotificationsStatus(uiEvent.status)
                    NotificationManager.getInstance().setNotificationStatus(uiEvent.status)
                }
            }
        }
        // Inside onViewCreated, view is already set, so the root background is colored here before
        // the adapter is attached.
        applyTheme()

        profileList?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        adapter = ProfileAdapter(context, getItems())
        profileList?.adapter = adapter
    }

    /**
     * Does nothing before onViewCreated because adapter is still null.
     */
    fun refreshList() {
        adapter?.refreshList(getItems())
    }

    override fun onDestroyView() {
        // Disposed before super so no bus event runs against views that are being torn down.
        uiSubscription?.dispose()
        uiSubscription = null
        profileList?.adapter = null
        super.onDestroyView()
    }

    /**
     * Base order is 0 Color, 1 player header, 2 Language, 3 Notifications, 4 application header, 5
     * About, 6 Privacy, 7 Terms, 8 Version. When the Common flag is set, Country goes in at 2,
     * which moves About to 6. Rate, Privacy settings and Delete account are then each inserted at
     * 6, so each one lands ahead of the one before it: Delete, Privacy settings, Rate, About.
     * Finally the subscription row at 0 shifts every index by one.
     */
    private fun getItems(): List<ProfileElement> {
        val items = ArrayList<ProfileElement>()
        items.add(ColorSetting(StringsManager.getInstance().getString(R.string.an_choose_color_skin)))

        items.add(HeaderSetting(StringsManager.getInstance().getString(R.string.an_player_settings_section_title)))
        items.add(ProfileSetting(LANGUAGE_ID, StringsManager.getInstance().getString(R.string.an_language), R.drawable.zn_language,  "", ApplicationsManager.INSTANCE.languageName ?: ""))
        // The notifications row has an empty id and an empty url, so no click branch matches it;
        // switcher=true gives it a switch.
        items.add(ProfileSetting("", StringsManager.getInstance().getString(R.string.an_notifications), R.drawable.zn_notifications, "", "", true))

        items.add(HeaderSetting(StringsManager.getInstance().getString(R.string.an_application_settings_section_title)))
        items.add(ProfileSetting(ABOUT_ID, StringsManager.getInstance().getString(R.string.an_about), R.drawable.zn_about, StringsManager.getInstance().getString(R.string.an_about_url)))
        items.add(ProfileSetting(PRIVACY_ID, StringsManager.getInstance().getString(R.string.an_privacy_policy), R.drawable.zn_privacy_policy, Common.getInstance().privacyPolicyUrl ?: ""))
        items.add(ProfileSetting(TERMS_ID, StringsManager.getInstance().getString(R.string.an_terms_and_conditions), R.drawable.zn_terms_and_conditions, Common.getInstance().termsUrl ?: ""))
        // The subtitle shows the versionName, or UNKNOWN if the lookup fails.
        items.add(ProfileSetting(VERSION_ID, StringsManager.getInstance().getString(R.string.an_version), R.drawable.zn_version, "", appVersion()))

        if(Common.getInstance().isZenoRadioApp){
            items.add(2, ProfileSetting(COUNTRY_ID, StringsManager.getInstance().getString(R.string.an_default_country), R.drawable.zn_country, "", ProfileManager.getInstance().countryName ?: ""))
            items.add(6, ProfileSetting(RATE_ID, StringsManager.getInstance().getString(R.string.an_rate_app), R.drawable.zn_rate, "market://details?id=" + context?.packageName))
            val consentManager = GoogleMobileAdsConsentManager.getInstance(activity)

            // The privacy settings row is added only when the consent manager reports that privacy
            // options are required.
            if(consentManager.isPrivacyOptionsRequired){
                items.add(6, ProfileSetting(PRIVACY_SETTINGS_ID, StringsManager.getInstance().getString(R.string.an_privacy_settings), R.drawable.zn_privacy_policy, ""))
            }

            // The delete-account row is added only if the localized url string contains "http";
            // otherwise the row is left out.
            if(StringsManager.getInstance().getString(R.string.an_delete_account_url).contains("http")){
                items.add(6, ProfileSetting(DELETE_MY_ACCOUNT, StringsManager.getInstance().getString(R.string.an_delete_account_title), R.drawable.ic_profile, StringsManager.getInstance().getString(R.string.an_delete_account_url)))
            }
        }

        // The subscription row goes at the top only for a premium package whose profile is not
        // subscribed.
        if(ApplicationsManager.INSTANCE.isPremiumPackage() && !ProfileManager.getInstance().isSubscribed()){
            items.add(0, SubscriptionSetting(""))
        }

        return items
    }

    private fun applyTheme() {
        // view is null once the view has been destroyed; the safe call then skips the recolor.
        view?.setBackgroundColor(UIResources.getInstance().colorB1)
        headerLayout?.applyTheme()
    }

    private fun appVersion(): String {
        var version = UNKNOWN
        try {
            // Only NameNotFoundException is caught here; in that case version keeps the value
            // UNKNOWN.
            version = context?.packageManager?.getPackageInfo(context?.packageName ?: "", 0)!!.versionName.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "could not retrieve version number", e)
        }
        return version
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs only if the fragment is still attached to an activity when it is destroyed.
        activity?.let { onFragmentChanged(it) }
    }

    private fun openLink(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            context?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // If no app can handle the link, the click only writes a log entry.
            Log.e(TAG, "no activity found to open link", e)
        }
    }
}
