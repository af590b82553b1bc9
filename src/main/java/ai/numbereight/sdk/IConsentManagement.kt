package ai.numbereight.sdk

/**
 * Reading and setting the consent, and listening for its changes.
 */
interface IConsentManagement {
    var consentOptions: ConsentOptions

    fun addOnConsentChangeListener(listener: NumberEight.OnConsentChangeListener)

    fun removeOnConsentChangeListener(listener: NumberEight.OnConsentChangeListener)
}
