/*
 * Shows an onboarding screen where the user picks the app language from the languages stored in
 * Realm. On creation it starts a countries request, and on success or failure alike it fills the
 * list through onCountriesLoaded, marking the language whose name matches the current language
 * name. The adapter reports picks through onItemSelected and onNoItemSelected, which keep
 * selectedLanguage current and show or fade the continue card. Pressing continue either resumes
 * onboarding unchanged or switches the language, reloads strings and the application, then returns
 * RESULT_OK and resumes onboarding.
 */
package com.garmefen.play.ui.countryselector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.api.ApplicationsApi
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.carousels.CarouselsManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.ZNLanguage
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Country
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.itemselector.ItemSelectionCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LanguageSelectorActivity : AppCompatActivity(), ItemSelectionCallback<ZNLanguage> {
    /**
     * Set to the preferred language when the list loads and to each later pick; a deselect leaves
     * it unchanged and hides the continue card instead.
     */
    private var selectedLanguage: ZNLanguage? = null
    private var countriesSupscription: Disposable? = null
    private var countriesAdapter: LanguageSelectorAdapter? = null
    private lateinit var continue_card: View
    /**
     * The stored language whose name equals ApplicationsManager's languageName at load time; it
     * stays null when no row matches.
     */
    private var prefferedLanguage: ZNLanguage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_selector)
        setup()
    }

    private fun setup() {
        this.continue_card = findViewById(R.id.continue_card)
        findViewById<View>(R.id.back_layout).visibility = View.GONE
        // The spinner stays up until onCountriesLoaded hides it.
        findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<View>(R.id.search_cardView).visibility = View.INVISIBLE
        val apiSrv = ApplicationsManager.INSTANCE.applicationsApi.service!! as ApplicationsApi
        // The request runs on the computation scheduler, and results arrive on the main thread
        // because onCountriesLoaded touches views.
        val observable = apiSrv.countries.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
        // The languages come from the database, so a failed request still shows them.
        countriesSupscription = observable.subscribe({ onCountriesLoaded(it) },
                { Log.e(TAG, "Error loading countries", it)
                    onCountriesLoaded(emptyList()) })
        findViewById<View>(R.id.continue_card).setOnClickListener {
            // Ids are compared, so confirming the language already in use skips the reload and
            // just continues onboarding.
            if (selectedLanguage?.id == prefferedLanguage?.id) {
                MainActivity.activity?.continueOnboarding()
            } else {
                // The order is: record the change, set the new language, then load strings; the
                // application is reloaded only after the strings have arrived.
                StatisticsManager.instance.trackChangeLanguage(selectedLanguage!!.id!!)
                ApplicationsManager.INSTANCE.changeLanguage(selectedLanguage!!.id!!)
                ApplicationsManager.INSTANCE.loadStrings(false) {
                    Log.v(TAG, "the strings were loaded")
                    ApplicationsManager.INSTANCE.loadApplication()
                    // take(1) reacts only to the next emission after loadApplication, so the
                    // subscription ends by itself.
                    ApplicationsManager.INSTANCE.initSubject.take(1).observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ it1 ->
                                Log.d(TAG, "language changed $it1")
                                // finish only requests the close, so the lines below still run in
                                // this callback; when the emitted flag is true, MainActivity is
                                // told to restart once onboarding ends and the carousels are
                                // refreshed.
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                                if (it1!!) {
                                    MainActivity.activity?.restartAppOnOnboardingFinish = true
                                    CarouselsManager.instance.refreshCarousels()
                                }
                                MainActivity.activity?.continueOnboarding()
                            }) { it1 ->
                                MainActivity.activity?.continueOnboarding()
                                Log.d(TAG, "app init failed", it1)
                            }
                }
            }
        }
        (findViewById<View>(R.id.title_textView) as TextView).setTextColor(UIResources.instance.colorT)
        (findViewById<View>(R.id.arrow) as ImageView).setColorFilter(UIResources.instance.colorT)
        StatisticsManager.instance.trackOnBoardingView(Event.NameEnum.ONBOARDING_LANGUAGE)
    }

    override fun onBackPressed() {
// we do not want te user to go back
    }

    private fun onCountriesLoaded(countries: List<Country>) {
        // The list is built from every ZNLanguage row in a new Realm instance, matched by the
        // TRUEPREDICATE query.
        val realm = RealmManager.instance.newRealmInstance()
        val countriesRealm = realm?.query(ZNLanguage::class, "TRUEPREDICATE")?.find()!!
        val ln = ApplicationsManager.INSTANCE.languageName
        // If several rows share the name, the last one wins.
        countriesRealm.forEach {
            if (it.name == ln)
                prefferedLanguage = it
        }
        selectedLanguage = prefferedLanguage
        // Disposing here ends the request subscription once its single result or error has been
        // handled.
        countriesSupscription?.dispose()
        countriesAdapter = LanguageSelectorAdapter(countriesRealm, this, prefferedLanguage)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Setting the adapter attaches it, and the adapter then calls onItemSelected for the
        // preselected language, which logs the pick and shows the continue card.
        recyclerView.adapter = countriesAdapter
        (findViewById<View>(R.id.title_textView) as TextView).text = StringsManager.instance.getString(R.string.an_language)
        (findViewById<View>(R.id.continue_textView) as TextView).text = StringsManager.instance.getString(R.string.an_continue)
        (findViewById<View>(R.id.continue_card) as CardView).setCardBackgroundColor(UIResources.instance.colorA)
        findViewById<View>(R.id.bg_container).setBackgroundColor(UIResources.instance.colorB1)
        findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
        continue_card.visibility = View.VISIBLE
    }

    override fun onItemSelected(item: ZNLanguage) {
        selectedLanguage = item
        // Each pick, including the preselection reported on attach, is sent as an onboarding
        // action with the language id.
        StatisticsManager.instance.trackOnBoardingAction(Event.NameEnum.ADD_LANGUAGE, value = item.id)
        // A selection after a deselect brings the card back, stopping a fade-out still running.
        continue_card.animate().cancel()
        continue_card.alpha = 1f
        continue_card.visibility = View.VISIBLE
    }

    override fun onNoItemSelected() {
        // Fades only a visible card, so a second deselect does not restart the fade; alpha is
        // reset to 1 so the 180 ms fade starts from full opacity, and INVISIBLE at the end keeps
        // the card's layout space.
        if (continue_card.visibility == View.VISIBLE) {
            continue_card.alpha = 1f
            continue_card.visibility = View.VISIBLE
            continue_card.animate().alpha(0f).setDuration(180).setInterpolator(AccelerateInterpolator()).withEndAction {
                continue_card.visibility = View.INVISIBLE
            }.start()
        }
    }

    companion object {
        const val CHANGE_LANGUAGE_REQ = 2999
        val TAG = javaClass.javaClass.name

        /**
         * Started for a result, so the caller receives RESULT_OK under reqCode when the language
         * is changed.
         */
        fun showLanguageSelectorActivity(activity: Activity, reqCode: Int) {
            activity.startActivityForResult(Intent(activity, LanguageSelectorActivity::class.java), reqCode)
        }
    }
}
