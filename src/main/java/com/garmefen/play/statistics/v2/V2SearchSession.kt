package com.garmefen.play.statistics.v2

import android.content.Context
import android.content.SharedPreferences
import com.garmefen.play.Common
import java.util.concurrent.ConcurrentHashMap
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * V2SearchSession
 * 
 * Tracks search session state for analytics logging.
 * Ensures one-time logging of search initiated and results displayed.
 */
object V2SearchSession {
    
    // Search session - true once search_initiated has fired
    @Volatile
    var isSearchOpen: Boolean = false
        private set
    
    // Timestamp when search was initiated (for time metrics)
    @Volatile
    private var searchInitiatedTime: Long = 0
    
    // Track the last query string submitted (for search_query_submitted events)
    @Volatile
    var lastQuery: String? = null
        private set
    
    // Timestamp when last query was submitted (for response time calculation)
    @Volatile
    private var lastQuerySubmitTime: Long = 0
    
    // Track queries already logged with results_displayed (prevent duplicates)
    // Key format: "query|filter_signature"
    private val displayedQuerySignatures = ConcurrentHashMap<String, Boolean>()
    
    // Timestamp when last results were displayed (for time_viewing_results calculation)
    @Volatile
    private var resultsDisplayedTime: Long = 0
    
    // Track the last executed search query when results were clicked
    // Used to determine if no click occurred in search_session_closed
    @Volatile
    private var lastQueryWithClick: String? = null
    
    // Last results count (for time_viewing_results calculation)
    @Volatile
    private var lastResultsCount: Int = 0
    
    // Source screen where search initiated
    @Volatile
    var sourceScreen: V2ScreenName = V2ScreenName.UNKNOWN
        private set
    
    // SharedPreferences for the search session
    private const val PREFS_NAME = "v2_search_session_prefs"
    
    /**
     * Opened on first access, so Common.instance.context must be available by then.
     */
    private val prefs: SharedPreferences by lazy {
        Common.instance.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
    
    /**
     * Marks search as initiated
     * @return true if this is the first search in this session (should log search_initiated)
     */
    @Synchronized
    fun markSearchInitiated(source: V2ScreenName): Boolean {
        // Only log once per search session
        if (isSearchOpen) {
            // Repeat calls while open keep the original start time and source screen.
            return false
        }
        
        isSearchOpen = true
        searchInitiatedTime = System.currentTimeMillis()
        sourceScreen = source
        
        // Reset query tracking for new search session
        lastQuery = null
        lastQueryWithClick = null
        lastResultsCount = 0
        // Cleared per search session, so the same query and filters log results again next time;
        // submit and display timestamps carry over until reset().
        displayedQuerySignatures.clear()
        
        return true
    }
    
    /**
     * Checks if we should log search_query_submitted for this query
     * Prevents logging the same query multiple times in a row
     */
    fun shouldLogQuery(query: String): Boolean {
        val sanitized = sanitizeQuery(query)
        // Compared after sanitizing, so "  Rock" equals "rock"; only consecutive repeats are
        // suppressed: rock, jazz, rock logs three times.
        if (sanitized == lastQuery) {
            return false // Same query, don't log again
        }
        
        // Stores the sanitized form, which markResultSelected and markSearchClosed compare
        // against.
        lastQuery = sanitized
        lastQuerySubmitTime = System.currentTimeMillis()
        return true
    }
    
    /**
     * Checks if we should log search_results_displayed for this query + filter combination
     * 
     * Fire only once per Query + Filter Combination
     * A new search_results_displayed is only sent when the sanitized query
     * or any of the filters (type, country, language, genre, sort) changes.
     * 
     * @param query The search query string
     * @param typeFilter The result type filter (station/podcast/episode)
     * @param countryFilter The country filter (country code)
     * @param languageFilter The language filter
     * @param genreFilter The genre filter
     * @param sort The sort order
     */
    fun shouldLogResultsDisplayed(
        query: String,
        typeFilter: String? = null,
        countryFilter: String? = null,
        languageFilter: String? = null,
        genreFilter: String? = null,
        sort: String? = null
    ): Boolean {
        val sanitized = sanitizeQuery(query)
        
        // Build normalized filter signature: "t:station,c:IN" fixed order
        val filterSignature = buildFilterSignature(typeFilter, countryFilter, languageFilter, genreFilter, sort)
        // For example "rock|t:station,c:IN", or "rock|none" without filters.
        val signatureKey = "$sanitized|$filterSignature"
        
        // Prevent duplicate logging for same query + filter combination
        if (displayedQuerySignatures[signatureKey] == true) {
            return false
        }
        
        displayedQuerySignatures[signatureKey] = true
        // Set only for a new combination, so redisplaying the same results does not restart the
        // viewing or response timer.
        resultsDisplayedTime = System.currentTimeMillis() // Track when results were first displayed
        return true
    }
    
    /**
     * Builds a normalized filter signature for deduplication
     * Format: "t:station,c:IN" (fixed order: t, c, l, g, s), or "none" without filters
     */
    private fun buildFilterSignature(
        typeFilter: String?,
        countryFilter: String?,
        languageFilter: String?,
        genreFilter: String?,
        sort: String?
    ): String {
        val parts = mutableListOf<String>()
        // Null filters are skipped and the order is fixed, so equal filters always build an equal
        // string.
        typeFilter?.let { parts.add("t:$it") }
        countryFilter?.let { parts.add("c:$it") }
        languageFilter?.let { parts.add("l:$it") }
        genreFilter?.let { parts.add("g:$it") }
        sort?.let { parts.add("s:$it") }
        
        return parts.joinToString(",").ifEmpty { "none" }
    }
    
    /**
     * Marks that a result was selected (clicked on)
     * Used to determine if no click occurred in search_session_closed
     */
    fun markResultSelected() {
        // Records the query current at click time; typing a new query afterwards makes close
        // report no click again.
        lastQueryWithClick = lastQuery
    }
    
    /**
     * Marks search as closed
     * @return true if no result was selected (no click occurred)
     */
    @Synchronized
    fun markSearchClosed(): Boolean {
        // True only if search is open, a query was submitted, and that last query got no click:
        // click on "rock", then submit "jazz" and close gives true.
        val noClickOccurred = isSearchOpen && 
                              lastQuery != null && 
                              lastQuery != lastQueryWithClick
        
        // Query and click state remain until the next markSearchInitiated or reset().
        isSearchOpen = false
        return noClickOccurred
    }
    
    /**
     * Sets the last results count (for time_viewing_results calculation)
     */
    fun setLastResultsCount(count: Int) {
        lastResultsCount = count
    }
    
    fun getLastResultsCount(): Int = lastResultsCount
    
    /**
     * Gets time spent viewing results in seconds
     * Returns 0 if results were never displayed
     */
    fun getTimeViewingResultsSeconds(): Int {
        if (resultsDisplayedTime == 0L) {
            return 0
        }
        
        val now = System.currentTimeMillis()
        val elapsedMs = now - resultsDisplayedTime
        
        // Whole seconds, truncated.
        return (elapsedMs / 1000).toInt()
    }
    
    /**
     * Gets response time in milliseconds
     * Calculates the time between query submission and results display
     * Returns 0 if query submission time is not available
     * 
     * Measures: resultsDisplayedTime - lastQuerySubmitTime
     * - lastQuerySubmitTime: captured when shouldLogQuery() is called
     * - resultsDisplayedTime: captured when shouldLogResultsDisplayed() is called
     */
    fun getResponseTimeMs(): Int {
        if (lastQuerySubmitTime == 0L || resultsDisplayedTime == 0L) {
            return 0
        }
        
        // Negative when the latest query came after the last new results display; clamped to 0.
        val elapsedMs = resultsDisplayedTime - lastQuerySubmitTime
        return (elapsedMs).toInt().coerceAtLeast(0)
    }
    
    /**
     * Sanitize query for analytics
     * - Remove leading/trailing whitespace
     * - Convert to lowercase
     * - Limit length to 100 characters
     * - Remove obvious PII (emails, phone numbers)
     */
    fun sanitizeQuery(query: String): String {
        // Truncation runs before scrubbing, so only the first 100 characters are checked.
        var sanitized = query.trim().lowercase()
        
        // Limit length to 100 characters
        if (sanitized.length > 100) {
            sanitized = sanitized.take(100)
        }
        
        // Remove obvious PII patterns (emails, phone numbers)
        sanitized = scrubPII(sanitized)
        
        return sanitized
    }
    
    // Regex patterns for PII detection
    private val EMAIL_PATTERN = Regex(
        pattern = "[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}",
        option = RegexOption.IGNORE_CASE
    )
    
    /**
     * The trailing class also matches runs of spaces, dots or dashes, so a digit count check
     * follows every match.
     */
    private val PHONE_PATTERN = Regex(
        pattern = "(\\+?\\d{1,4}[-.\\s]?)?(\\(?\\d{1,4}\\)?[-.\\s]?)?[\\d-.\\s]{6,}",
        option = RegexOption.IGNORE_CASE
    )
    
    /**
     * Scrub PII using structural regex patterns
     * Returns "[redacted]" if PII patterns are detected, otherwise returns the term unchanged
     */
    private fun scrubPII(term: String): String {
        // Check for email pattern
        if (EMAIL_PATTERN.containsMatchIn(term)) {
            // The whole term is replaced, not just the matched part.
            return "[redacted]"
        }
        
        // Check for phone pattern (at least 7 digits)
        if (PHONE_PATTERN.containsMatchIn(term)) {
            // Digits are counted across the whole term: "rock 1234 pop 567" matches on " 1234 "
            // and has 7 digits, so it is redacted; "top 100 hits" passes.
            val digitCount = term.count { it.isDigit() }
            if (digitCount >= 7) {
                return "[redacted]"
            }
        }
        
        return term
    }
    
    /**
     * Check if a term looks like PII
     * Uses the same regex-based structural detection as scrubPII
     */
    fun looksLikePII(term: String): Boolean {
        // Same rules as scrubPII; change both together so detection and redaction agree.
        if (EMAIL_PATTERN.containsMatchIn(term)) {
            return true
        }
        if (PHONE_PATTERN.containsMatchIn(term)) {
            val digitCount = term.count { it.isDigit() }
            if (digitCount >= 7) {
                return true
            }
        }
        return false
    }
    
    /**
     * Resets the search session
     */
    @Synchronized
    fun reset() {
        // Unlike markSearchInitiated, this also clears the submit and display timestamps.
        isSearchOpen = false
        searchInitiatedTime = 0
        lastQuery = null
        lastQueryWithClick = null
        lastQuerySubmitTime = 0
        resultsDisplayedTime = 0
        lastResultsCount = 0
        displayedQuerySignatures.clear()
    }
}
