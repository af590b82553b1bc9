package ai.numbereight.sdk.types

/**
 * The consent options. The ordinal is the key the native core stores each option under.
 */
enum class ConsentOptionsProperty {
    ALLOW_PROCESSING,
    ALLOW_STORAGE,
    ALLOW_SENSOR_ACCESS,
    ALLOW_USE_FOR_SECURITY,
    ALLOW_USE_FOR_DIAGNOSTICS,
    ALLOW_PRECISE_GEOLOCATION,
    ALLOW_USE_OF_DEVICE_INFO,
    ALLOW_USE_FOR_AD_PROFILES,
    ALLOW_USE_FOR_REPORTING
}
