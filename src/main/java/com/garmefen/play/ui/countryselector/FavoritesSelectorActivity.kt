package com.garmefen.play.ui.countryselector

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.api.SearchApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.statistics.v2.V2Analytics
import com.garmefen.play.ui.MainActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Onboarding stations screen (step 2), rendered in Compose inside the tagsScrollView of the
 * inflated layout.
 */
class FavoritesSelectorActivity : ComponentActivity() {
    companion object {
        val TAG: String = javaClass.javaClass.name
        val RECOMMENDED_COUNT = 50
    }

    /**
     * Assigned in setup(), so any access before setup() runs throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var tagsScrollView: ComposeView


    private var searchApi: ANRetrofit<SearchApi>? = null
    private var supscription: Disposable? = null
    private var country: String? = null
    private var language: String? = null

    var subscriptions = CompositeDisposable()
    var isStation: Boolean = true

    /**
     * 搜索统计状态跟踪
     */
    private var lastSearchQuery: String = ""
    private var lastSearchResultsCount: Int = 0
    /**
     * An empty lastSearchQuery means no search was made, so onDestroy logs no Search Abandoned
     * event.
     */
    private var hasSelectedSearchResult: Boolean = false
    
    /**
     * Onboarding 时间统计跟踪
     */
    private var onboardingStartTimeMs: Long = 0L // onboarding 开始时间
    private var stationsStepStartTimeMs: Long = 0L // 电台步骤开始时间
    private var podcastsStepStartTimeMs: Long = 0L // 播客步骤开始时间
    private var searchStartTimeMs: Long = 0L // 搜索开始时间
    private var totalStationsSelected: Int = 0 // 总共选择的电台数量
    private var MINIMUM_TO_SELECT: Int = 0
    private var isDestroyed: Boolean = false // Activity 销毁标志

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_favorites_selector)
        // Must follow setContentView, because findViewById needs the inflated layout. Must also
        // precede setContent, because it assigns tagsScrollView.
        setup()

        tagsScrollView.setContent {
            StationScreen()
        }
    }

    private fun setup() {
        country = ProfileManager.getInstance().countryName
        language = ApplicationsManager.INSTANCE.languageName

        // Initialize Compose view
        tagsScrollView = findViewById(R.id.tagsScrollView)

        // Initialize API clients
        searchApi = ANRetrofit(Common.getInstance().apiUrl, SearchApi::class.java)
        // Track onboarding stations view
        StatisticsManager.getInstance().trackOnBoardingView(Event.NameEnum.ONBOARDING_STATIONS)
        
        // V2 埋点：Onboarding 流程开始 - Stations (Step 2)
        onboardingStartTimeMs = System.currentTimeMillis()
        // Both timers start together because the stations step is where onboarding timing begins.
        stationsStepStartTimeMs = System.currentTimeMillis()
        V2Analytics.logOnboardingScreenView(stepIndex = 2)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // activity may be null, and then back closes this screen without resuming onboarding.
        MainActivity.activity?.continueOnboarding()
    }

    override fun onDestroy() {
        // V2 埋点：如果用户进行了搜索但没有选择任何结果就退出，记录 Search Abandoned
        if (lastSearchQuery.isNotEmpty() && !hasSelectedSearchResult) {
            V2Analytics.logSearchAbandoned()
        }
        
        // Set destroyed flag
        isDestroyed = true
        
        // Cancel the pending subscription
        super.onDestroy()
        supscription?.dispose()
    }
}
