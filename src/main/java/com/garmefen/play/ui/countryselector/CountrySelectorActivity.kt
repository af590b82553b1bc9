/*
 * Lets the user pick a country from a list fetched asynchronously, then returns the pick to the
 * calling activity as a result. The companion launcher starts the screen for a result and sets the
 * onboarding flag only for SELECT_COUNTRY_REQ, and that flag decides whether analytics are sent.
 * setup starts the country request, and onCountriesLoaded later builds the adapter and the search
 * box. The adapter gets this activity as its ItemSelectionCallback, so onItemSelected and
 * onNoItemSelected show the chosen row and fade the continue button in or out. The continue button
 * reads the adapter's current selection and puts its iso and name into the result intent.
 */
package com.garmefen.play.ui.countryselector

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Country
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.statistics.v2.V2Analytics
import com.garmefen.play.ui.CountryUtils
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.itemselector.ItemSelectionCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CountrySelectorActivity : AppCompatActivity(), ItemSelectionCallback<Country> {
    private var countriesAdapter: CountrySelectorAdapter? = null
    /**
     * Kept so onDestroy can dispose the request if the screen closes before the list arrives;
     * onCountriesLoaded disposes it as well.
     */
    private var countriesSupscription: Disposable? = null
    /**
     * The row above the list that shows the current pick. It is separate from the adapter's
     * selectedCountry, which is the Country the continue button reads.
     */
    private var selectedCountry: View? = null
    private lateinit var continue_card: View
    /**
     * Set only when opened from onboarding; the continue button subtracts it from the current time
     * to report seconds spent on this step.
     */
    private var stepStartTimeMs: Long = 0L
    private var wasPreselected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_selector)
        setup()
    }

    override fun onDestroy() {
        // Disposing before super stops a late result or error from touching a screen that is being
        // destroyed.
        countriesSupscription?.dispose()
        super.onDestroy()
    }

    private fun setup() {
        selectedCountry = findViewById<View>(R.id.selectedCountryItem)
        continue_card = findViewById(R.id.continue_card)
        val backButton = findViewById<View>(R.id.back_layout)
        // With no stored country there is no earlier screen to go back to, so the back button is
        // hidden and the user must choose.
        if (ProfileManager.instance.countryIso.isNullOrEmpty()) {
            backButton.visibility = View.GONE
            // No country chosen yet: show the onboarding indicators
            val indicators = findViewById<View?>(R.id.onboarding_indicators)
            indicators?.visibility = View.VISIBLE
        } else {
            backButton.visibility = View.VISIBLE
            backButton.setOnClickListener { finish() }
        }

        // The spinner stays up and search stays hidden until the countries arrive. Without them
        // nothing can be chosen, so an error is shown and the screen closes (at the app's start, the
        // app closes with it).
        findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<View>(R.id.search_cardView).visibility = View.INVISIBLE

        // The request runs on the computation scheduler, and both outcomes are delivered on the
        // main thread because each handler touches views.
        countriesSupscription = ApplicationsManager.INSTANCE.applicationsApi.service!!.countries.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onCountriesLoaded(it) },
                { Log.e(TAG, "Error loading countries", it)
                    Toast.makeText(this, StringsManager.instance.getString(R.string.an_error), Toast.LENGTH_SHORT).show()
                    finish() })

        findViewById<View>(R.id.continue_card).setOnClickListener {
            val selectedCountry = countriesAdapter?.selectedCountry
            if (isOpenedFromOnBoarding() && selectedCountry != null) {
                // Integer division truncates, so 4,900 ms gives 4 seconds. Timing starts at the
                // end of setup, so it includes the time spent loading the list.
                val timeSpent = ((System.currentTimeMillis() - stepStartTimeMs) / 1000).toInt()
                V2Analytics.logOnboardingCountrySelected(
                    selectedCountry.iso ?: "US",
                    selectedCountry.name ?: "United States",
                    timeSpent,
                    wasPreselected
                )
            }
            // The launching intent is reused as the result. With no selection both extras are
            // null, but RESULT_OK is still returned.
            intent.putExtra("selectedCountryIso", selectedCountry?.iso)
            intent.putExtra("selectedCountryName", selectedCountry?.name)
            setResult(RESULT_OK, intent)
            finish()
        }

        findViewById<TextView>(R.id.title_textView).setTextColor(UIResources.instance.colorT)
        findViewById<ImageView>(R.id.arrow).setColorFilter(UIResources.instance.colorT)

        // Runs after the country request has started, so the step timer begins before the list has
        // arrived.
        if(isOpenedFromOnBoarding()) {
            StatisticsManager.instance.trackOnBoardingView(Event.NameEnum.ONBOARDING_COUNTRY)
            stepStartTimeMs = System.currentTimeMillis()
            V2Analytics.logOnboardingScreenView(1)
        }
    }

    private fun isOpenedFromOnBoarding(): Boolean {
        // Defaults to false when the extra is absent, for example when the screen is launched with
        // CHANGE_COUNTRY_REQ.
        return intent?.getBooleanExtra(OPENED_FROM_ONBOARDING, false) ?: false
    }

    private fun onCountriesLoaded(countries: List<Country>) {
        // The list has arrived, so the request is released here; the later dispose in onDestroy
        // then has nothing left to stop.
        countriesSupscription?.dispose()
        countriesAdapter = CountrySelectorAdapter(countries, this)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = countriesAdapter
        findViewById<TextView>(R.id.title_textView).text = StringsManager.instance.getString(R.string.an_country)
        findViewById<TextView>(R.id.description_textView).text = StringsManager.instance.getString(R.string.an_select_country_title)
        findViewById<TextView>(R.id.continue_textView).text = StringsManager.instance.getString(R.string.an_continue)
        findViewById<CardView>(R.id.continue_card).setCardBackgroundColor(UIResources.instance.colorA)
        findViewById<View>(R.id.bg_container).setBackgroundColor(UIResources.instance.colorB1)
        // Search is wired only now, so the filter always has an adapter to act on; this also
        // reveals the search card that setup hid.
        setupSearchView()
        findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
    }

    private fun setupSearchView() {
        val searchView = findViewById<SearchView>(R.id.searchView)
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        searchView.queryHint = StringsManager.instance.getString(R.string.an_select_country_placeholder)
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // Removes the default width cap so the SearchView can span the whole card.
        searchView.maxWidth = Int.MAX_VALUE
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                countriesAdapter?.getFilter()?.filter(query)
                // Submit and typing both filter the adapter, so the list narrows on every
                // keystroke. Returning false leaves the SearchView's default handling in place.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                countriesAdapter?.getFilter()?.filter(newText)
                return false
            }
        })

        findViewById<View>(R.id.search_cardView).visibility = View.VISIBLE
    }

    override fun onItemSelected(item: Country) {
        selectedCountry?.visibility = View.VISIBLE
        // The flag is looked up by the country's iso and drawn as a circle in the selected row.
        GlideManager.getGlide(this, CountryUtils.getFlagByIso(item.iso))
            .transform(CircleCrop())
            .into(selectedCountry?.findViewById<ImageView>(R.id.imageView)!!)
        selectedCountry?.findViewById<TextView>(R.id.title_textView)
            ?.setTextColor(UIResources.instance.colorT)
        selectedCountry?.findViewById<TextView>(R.id.title_textView)?.text = item.name
        // In the selected row the border is hidden and the checkbox shown to mark the pick.
        selectedCountry?.findViewById<View>(R.id.border)?.visibility = View.INVISIBLE
        selectedCountry?.findViewById<View>(R.id.checkbox)?.visibility = View.VISIBLE
        if(isOpenedFromOnBoarding()) {
            StatisticsManager.instance.trackOnBoardingAction(
                Event.NameEnum.ONBOARDING_COUNTRY,
                value = item.iso
            )
        }

        // Fades in from INVISIBLE, or from where a cancelled fade stopped, so picking another country
        // while the button fully shows does not restart the fade.
        continue_card.animate().cancel()
        if (continue_card.visibility == View.INVISIBLE || continue_card.alpha < 1f) {
            if (continue_card.visibility == View.INVISIBLE) continue_card.alpha = 0f
            continue_card.visibility = View.VISIBLE
            continue_card.animate()
                .alpha(1f)
                .setDuration(180)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction {}
                .start()
        }
    }

    override fun onNoItemSelected() {
        selectedCountry?.visibility = View.GONE

        // Fades out only a visible button. The end action sets INVISIBLE, so the next
        // onItemSelected restarts its fade from alpha 0. A second call during a fade-out snaps
        // alpha back to 1 and starts the fade again.
        if (continue_card.visibility == View.VISIBLE) {
            continue_card.alpha = 1f
            continue_card.visibility = View.VISIBLE
            continue_card.animate()
                .alpha(0f)
                .setDuration(180)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction { continue_card.visibility = View.INVISIBLE }
                .start()
        }
    }

    companion object {
        val TAG = CountrySelectorActivity::class.java.name
        /**
         * The two request codes separate a first choice during onboarding (2993) from a later
         * change (2992), and the caller receives the code back with the result.
         */
        const val SELECT_COUNTRY_REQ: Int = 2993
        const val CHANGE_COUNTRY_REQ: Int = 2992
        const val OPENED_FROM_ONBOARDING: String = "OPENED_FROM_ONBOARDING"

        /**
         * Because the activity is started for a result, the caller gets the selected iso and name
         * in its result callback under the same reqCode.
         */
        fun showCountrySeletorActivity(activity: Activity, reqCode: Int) {
            val intent = Intent(activity, CountrySelectorActivity::class.java)
            // Mark as onboarding when opened with SELECT_COUNTRY_REQ
            if (reqCode == SELECT_COUNTRY_REQ) {
                intent.putExtra(OPENED_FROM_ONBOARDING, true)
            }
            activity.startActivityForResult(intent, reqCode)
        }
    }
}
