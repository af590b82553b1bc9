package ai.numbereight.sdk

import ai.numbereight.sdk.common.authorization.AuthorizationChallengeHandler
import ai.numbereight.sdk.common.snapshots.Snapshotter

import android.content.Context

/**
 * There are four start overloads. Each takes an API key, a Context and ConsentOptions. The
 * onAuthorizationChallenge and onStart arguments are optional, and every form returns
 * an APIToken. estimatedGender and estimatedYearOfBirth each have a direct form and a callback
 * form, and both forms can produce null. The single-argument makeSnapshotter uses
 * Snapshotter.defaultFilters when no map is given.
 */
internal interface INumberEightStatic {
    /**
     * Start NumberEight with the given `consentOptions`.
     */
    fun start(apiKey: String, context: Context, consentOptions: ConsentOptions): NumberEight.APIToken
    /**
     * Start NumberEight with the given `consentOptions`.
     */
    fun start(apiKey: String, context: Context, consentOptions: ConsentOptions, onStart: NumberEight.OnStartListener): NumberEight.APIToken
    /**
     * Start NumberEight with the given `consentOptions`.
     */
    fun start(apiKey: String, context: Context, consentOptions: ConsentOptions, onAuthorizationChallenge: AuthorizationChallengeHandler): NumberEight.APIToken
    /**
     * Start NumberEight with the given `consentOptions`.
     */
    fun start(apiKey: String, context: Context, consentOptions: ConsentOptions, onAuthorizationChallenge: AuthorizationChallengeHandler, onStart: NumberEight.OnStartListener): NumberEight.APIToken

    /**
     * Stops NumberEight.
     */
    fun stop()

    /**
     * Add a DataProvider producing data for a Topic.
     *
     * @param provider DataProvider implementation
     */
    fun addDataProvider(provider: NumberEight.DataProvider)

    /**
     * Adds a [NumberEight.OnStartListener] that gets notified when NumberEight has
     * either successfully or unsuccessfully started.
     */
    fun addOnStartListener(listener: NumberEight.OnStartListener)

    /**
     * Creates a Snapshotter class to help building large data collection requests
     *
     * @param topics list of topics
     */
    fun makeSnapshotter(topics: List<String>): Snapshotter

    /**
     * Creates a Snapshotter class to help building large data collection requests
     *
     * @param topics a map of topics to their parameters, [Snapshotter.defaultFilters] by default
     */
    fun makeSnapshotter(topics: Map<String, Parameters> = Snapshotter.defaultFilters): Snapshotter

    /**
     * Estimated gender of the end user.
     *
     * @see [NumberEight.estimatedGender]
     */
    fun estimatedGender(): String?

    /**
     * Estimated gender of the end user.
     * Result is returned on callback.
     *
     * @see [NumberEight.estimatedGender]
     */
    fun estimatedGender(callback: (String?) -> Unit)

    /**
     * Delete the user's data.
     *
     * @see [NumberEight.deleteUserData]
     */
    fun deleteUserData(context: Context)

    /**
     * Tells NumberEight to reload.
     *
     * @see [NumberEight.reload]
     */
    fun reload()

    /**
     * Estimated year of birth of the end user.
     *
     * @see [NumberEight.estimatedYearOfBirth]
     */
    fun estimatedYearOfBirth (): Int?

    /**
     * Estimated year of birth of the end user.
     * Result is returned on callback.
     *
     * @see [NumberEight.estimatedYearOfBirth]
     */
    fun estimatedYearOfBirth (callback: (Int?) -> Unit)
}
