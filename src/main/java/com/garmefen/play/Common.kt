/*
 * Holds app-wide configuration as one shared instance. initialize builds it from string, boolean
 * and drawable resources and the default shared preferences. reloadURLSs later overwrites the name
 * and URL fields with values from StringsManager. instance is lateinit, so reading it before
 * initialize throws UninitializedPropertyAccessException.
 */
package com.garmefen.play

import android.content.SharedPreferences
import android.content.res.Resources
import android.preference.PreferenceManager
import com.garmefen.play.data.strings.StringsManager
import java.io.File

class Common(context: Application) {
    var context: Application
    var applicationName: String
    var apiUrl: String
    val sharedPreferences: SharedPreferences
    var shareUrl: String
    var privacyPolicyUrl: String
    var termsUrl: String
    val resources: Resources
    val packageName: String
    val filesDir: File
    val isAlgoliaRepo: Boolean
    val isZenoRadioApp: Boolean
    val enableOnBoarding: Boolean

    init {
        this.context = context
        applicationName = context.getString(R.string.cfg_application_name)
        apiUrl = context.getString(R.string.cfg_player_api)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The application name is appended directly, so a share base "share/" with the name "demo"
        // gives "share/demo".
        shareUrl = context.getString(R.string.cfg_share_url) + applicationName
        privacyPolicyUrl = context.getString(R.string.an_cfg_policy_privacy_url) ?: ""
        // The terms base "terms" with the name "demo" gives "terms?appId=demo".
        termsUrl = (context.getString(R.string.an_cfg_terms_and_conditions_url) + "?appId=" + applicationName) ?: ""
        resources = context.resources
        packageName = context.packageName
        filesDir = context.filesDir
        // On-boarding is on only when the flag is true and a non-zero id comes back for the first
        // page image.
        enableOnBoarding = resources.getBoolean(R.bool.cfg_enable_on_boarding) && Utils.getDrawableResourceId(
            context,
            "ic_onboarding_page_1_image"
        ) != 0
        isAlgoliaRepo = resources.getBoolean(R.bool.cfg_algolia_search)
        isZenoRadioApp = resources.getBoolean(R.bool.cfg_zeno_radio_app)
    }

    companion object {
        /**
         * Renames the property getter on the JVM so it does not clash with the explicit
         * getInstance() below.
         */
        @get:JvmName("instanceValue")
        lateinit var instance: Common
        fun getInstance() = instance

        fun initialize(context: Application) {
            instance = Common(context)
        }

        /**
         * The fields are set in order, so a throw partway through leaves the earlier fields
         * updated and the later ones unchanged. The error is only printed.
         */
        fun reloadURLSs() {
            try {
                instance.applicationName = StringsManager.getInstance().getString(R.string.cfg_application_name)
                instance.apiUrl = StringsManager.getInstance().getString(R.string.cfg_player_api)
                // Reads the applicationName set just above, so the share and terms URLs use the
                // reloaded name.
                instance.shareUrl = StringsManager.getInstance().getString(R.string.cfg_share_url) + instance.applicationName
                instance.privacyPolicyUrl =
                    StringsManager.getInstance().getString(R.string.an_cfg_policy_privacy_url)
                        ?: ""
                instance.termsUrl = (StringsManager.getInstance().getString(R.string.an_cfg_terms_and_conditions_url) + "?appId=" + instance.applicationName)
                    ?: ""
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }
}
