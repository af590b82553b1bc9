package ai.numbereight.sdk

import ai.numbereight.sdk.types.NEActivity
import ai.numbereight.sdk.types.NEDevicePosition
import ai.numbereight.sdk.types.NEIndoorOutdoor
import ai.numbereight.sdk.types.NELockStatus
import ai.numbereight.sdk.types.NEMovement
import ai.numbereight.sdk.types.NEPlace
import ai.numbereight.sdk.types.NEReachability
import ai.numbereight.sdk.types.NESituation
import ai.numbereight.sdk.types.NETime
import ai.numbereight.sdk.types.NEType
import ai.numbereight.sdk.types.NEWeather

/**
 * Every on...Updated registration returns the NumberEight instance, so calls can be chained. Each
 * topic has two forms, one without and one with Parameters for the subscription. Each named
 * subscription has a matching unsubscribeFrom... method. The generic subscribeTo and
 * unsubscribeFrom take any topic string, and the callback's type T must match the values that
 * topic produces.
 */
interface INumberEight {
    /**
     * Register for place updates.
     *
     * @param callback  Callback to be called when locations nearby the user update.
     * @return          The NumberEight instance.
     */
    fun onPlaceUpdated(callback: NumberEight.SubscriptionCallback<NEPlace>): NumberEight

    /**
     * Register for place updates.
     *
     * @param parameters    Parameters to send with the subscription.
     * @param callback      Callback to be called when locations nearby the user update.
     * @return              The NumberEight instance.
     */
    fun onPlaceUpdated(parameters: Parameters, callback: NumberEight.SubscriptionCallback<NEPlace>): NumberEight

    /**
     * Register for device position updates.
     *
     * @param callback  Callback to be called when device position changes.
     * @return          The NumberEight instance.
     */
    fun onDevicePositionUpdated(callback: NumberEight.SubscriptionCallback<NEDevicePosition>): NumberEight

    /**
     * Register for device position updates.
     *
     * @param parameters    Parameters to send with the subscription.
     * @param callback      Callback to be called when device position changes.
     * @return              The NumberEight instance.
     */
    fun onDevicePositionUpdated(parameters: Parameters, callback: NumberEight.SubscriptionCallback<NEDevicePosition>): NumberEight

    /**
     * Register for device movement updates.
     *
     * @param callback  Callback to be called when device movement state changes.
     * @return          The NumberEight instance.
     */
    fun onDeviceMovementUpdated(callback: NumberEight.SubscriptionCallback<NEMovement>): NumberEight

    /**
     * Register for device movement updates.
     *
     * @param parameters    Parameters to send with the subscription.
     * @param callback      Callback to be called when device movement state changes.
     * @return              The NumberEight instance.
     */
    fun onDeviceMovementUpdated(parameters: Parameters, callback: NumberEight.SubscriptionCallback<NEMovement>): NumberEight

    /**
     * Register for indoor / outdoor updates.
     *
     * @param callback  Callback to be called when indoor outdoor classification changes.
     * @return          The NumberEight instance.
     */
    fun onIndoorOutdoorUpdated(callback: NumberEight.SubscriptionCallback<NEIndoorOutdoor>): NumberEight

    /**
     * Register for indoor / outdoor updates.
     *
     * @param parameters    Parameters to send with the subscription.
     * @param callback      Callback to be called when indoor outdoor classification changes.
     * @return              The NumberEight instance.
     */
    fun onIndoorOutdoorUpdated(parameters: Parameters, callback: NumberEight.SubscriptionCallback<NEIndoorOutdoor>): NumberEight

    /**
     * Register for activity updates.
     *
     * @param callback  Callback to be called when activity of the user's device changes.
     * @return          The NumberEight instance.
     */
    fun onActivityUpdated(callback: NumberEight.SubscriptionCallback<NEActivity>): NumberEight

    /**
     * Register for activity updates.
     *
     * @param parameters    Parameters to send with the subscription.
     * @param callback      Callback to be called when activity of the user's device changes.
     * @return              The NumberEight instance.
     */
    fun onActivityUpdated(parameters: Parameters, callback: NumberEight.SubscriptionCallback<NEActivity>): NumberEight

    /**
     * Register for situation updates.
     *
     * @param callback  Callback to be called when situation of the user's device changes.
     * @return          The NumberEight instance.
     */
    fun onSituationUpdated(callback: NumberEight.SubscriptionCallback<NESituation>): NumberEight

    /**
     * Register for situation updates.
     *
     * @param parameters    Parameters to send with the subscription.
     * @param callback      Callback to be called when situation of the user's device changes.
     * @return              The NumberEight instance.
     */
    fun onSituationUpdated(parameters: Parameters, callback: NumberEight.SubscriptionCallback<NESituation>): NumberEight

    /**
     * Register for time updates.
     *
     * @param callback  Callback to be called when time segment changes.
     * @return          The NumberEight instance.
     */
    fun onTimeUpdated(callback: NumberEight.SubscriptionCallback<NETime>): NumberEight

    /**
     * Register for time updates.
     *
     * @param parameters    Parameters to send with the subscription.
     * @param callback      Callback to be called when time segment changes.
     * @return              The NumberEight instance.
     */
    fun onTimeUpdated(parameters: Parameters, callback: NumberEight.SubscriptionCallback<NETime>): NumberEight

    /**
     * Register for lock status updates.
     *
     * @param callback  Callback to be called when lock status of the device changes.
     * @return          The NumberEight instance.
     */
    fun onLockStatusUpdated(callback: NumberEight.SubscriptionCallback<NELockStatus>): NumberEight

    /**
     * Register for lock status updates.
     *
     * @param parameters    Parameters to send with the subscription.
     * @param callback      Callback to be called when lock status of the device changes.
     * @return              The NumberEight instance.
     */
    fun onLockStatusUpdated(parameters: Parameters, callback: NumberEight.SubscriptionCallback<NELockStatus>): NumberEight

    /**
     * Register for weather updates.
     *
     * @param callback  Callback to be called when weather nearby changes.
     * @return          The NumberEight instance.
     */
    fun onWeatherUpdated(callback: NumberEight.SubscriptionCallback<NEWeather>): NumberEight

    /**
     * Register for weather updates.
     *
     * @param parameters    Parameters to send with the subscription.
     * @param callback      Callback to be called when weather nearby changes.
     * @return              The NumberEight instance.
     */
    fun onWeatherUpdated(parameters: Parameters, callback: NumberEight.SubscriptionCallback<NEWeather>): NumberEight

    /**
     * Register for reachability updates.
     *
     * @param callback  Callback to be called when reachability of the device changes.
     * @return          The NumberEight instance.
     */
    fun onReachabilityUpdated(callback: NumberEight.SubscriptionCallback<NEReachability>): NumberEight

    /**
     * Register for reachability updates.
     *
     * @param parameters    Parameters to send with the subscription.
     * @param callback      Callback to be called when reachability of the device changes.
     * @return              The NumberEight instance.
     */
    fun onReachabilityUpdated(parameters: Parameters, callback: NumberEight.SubscriptionCallback<NEReachability>): NumberEight

    /**
     * Subscribe to a topic.
     *
     * @param topic     Topic to subscribe to.
     * @param callback  Callback to be called when a topic changes.
     * @param <T>       Expected type of the topic's values.
     * @return          The NumberEight instance.
     */
    fun <T : NEType> subscribeTo(topic: String, callback: NumberEight.SubscriptionCallback<T>): NumberEight

    /**
     * Subscribe to a topic.
     *
     * @param topic         Topic to subscribe to.
     * @param parameters    Parameters to send with the subscription.
     * @param callback      Callback to be called when a topic changes.
     * @param <T>           Class of the topic we are subscribing to.
     * @return              The NumberEight instance.
     */
    fun <T : NEType> subscribeTo(topic: String, parameters: Parameters, callback: NumberEight.SubscriptionCallback<T>): NumberEight

    /**
     * Unsubscribe from a topic.
     *
     * @param topic   Topic to unsubscribe from.
     */
    fun unsubscribeFrom(topic: String)

    /**
     * Unsubscribe from all topics.
     */
    fun unsubscribeFromAll()

    /**
     * Unsubscribe from place updates.
     */
    fun unsubscribeFromPlace()

    /**
     * Unsubscribe from device position updates.
     */
    fun unsubscribeFromDevicePosition()

    /**
     * Unsubscribe from device movement updates.
     */
    fun unsubscribeFromDeviceMovement()

    /**
     * Unsubscribe from indoor / outdoor updates.
     */
    fun unsubscribeFromIndoorOutdoor()

    /**
     * Unsubscribe from activity updates.
     */
    fun unsubscribeFromActivity()

    /**
     * Unsubscribe from situation updates.
     */
    fun unsubscribeFromSituation()

    /**
     * Unsubscribe from time updates.
     */
    fun unsubscribeFromTime()

    /**
     * Unsubscribe from lock status updates.
     */
    fun unsubscribeFromLockStatus()

    /**
     * Unsubscribe from weather updates.
     */
    fun unsubscribeFromWeather()

    /**
     * Unsubscribe from reachability updates.
     */
    fun unsubscribeFromReachability()
}
