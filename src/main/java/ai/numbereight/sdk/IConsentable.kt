package ai.numbereight.sdk

import ai.numbereight.sdk.types.ConsentOptionsProperty

/**
 * Anything that needs consent to run names the options it needs; see
 * [ConsentOptions.hasRequiredConsent].
 */
interface IConsentable {
    val requiredConsentOptions: List<ConsentOptionsProperty>
}
