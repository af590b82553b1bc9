/*
 * Gathers top-level constants: mostly key strings, plus names for onboarding page resources and
 * three float image scale factors. A const val is inlined wherever it is used. Changing a key's
 * string therefore changes the key that every caller passes, while the constant's name stays the
 * same.
 */
package com.garmefen.play.ui

const val KEY_LANGUAGE: String = "language"
const val KEY_DISABLED_DOWNLOAD: String = "disabled_download"
const val KEY_STREAM_ID: String = "stream_id"
const val KEY_STATION_ID: String = "station_id"
/**
 * This value uses a dot where most neighbours use an underscore. The string, not the constant
 * name, is what callers actually pass.
 */
const val KEY_STATION_NAME: String = "station.name"
const val KEY_CONTENT_TYPE: String = "contentType"
const val KEY_EVENT: String = "event"
const val KEY_USER_ID: String = "user_id"
const val KEY_PHONE: String = "phone"
const val KEY_THEME = "key_theme"
const val KEY_ID: String = "id"
const val KEY_NOTIFICATION_RESOURCE_ID: String = "resource_id"
const val KEY_NOTIFICATION_RESOURCE_TYPE: String = "resource_type"
const val KEY_CHANNEL_ID: String = "channel_id"

/**
 * String comparison is case-sensitive, so the capital A in start_App_counter is part of the key.
 */
const val KEY_START_APP_COUNTER: String = "start_App_counter"
const val KEY_SMS_AUTH_SKIP_COUNTER: String = "sms_auth_skip_counter"
const val KEY_ONBOARDING_SHOWN: String = "onBoardingShown"
const val KEY_LANGUAGE_DIALOG_SHOWN: String = "languageDialogShown"
const val KEY_TUTORIAL_ZENO_BROADCAST_SHOWN = "tutorialZenoBroadcastShown"

/**
 * Unlike most keys here, this value repeats the constant's own name in upper case.
 */
const val KEY_FAVORITES_SELECTOR_SHOWN = "KEY_FAVORITES_SELECTOR_SHOWN"
const val KEY_AUTH_ACCESS_TOKEN: String = "auth_access_token"

/**
 * Each of the four pages has four names that follow one pattern and differ only in the page
 * number. A fifth page would need a matching set of four.
 */
const val ONBOARDING_PAGE_IMAGE_1: String = "ic_onboarding_page_1_image"
const val ONBOARDING_PAGE_ICON_1: String = "ic_onboarding_page_1_icon"
const val ONBOARDING_PAGE_HEADER_TEXT_1: String = "an_onboarding_page_1_header_text"
const val ONBOARDING_PAGE_FOOTER_TEXT_1: String = "an_onboarding_page_1_footer_text"

const val ONBOARDING_PAGE_IMAGE_2: String = "ic_onboarding_page_2_image"
const val ONBOARDING_PAGE_ICON_2: String = "ic_onboarding_page_2_icon"
const val ONBOARDING_PAGE_HEADER_TEXT_2: String = "an_onboarding_page_2_header_text"
const val ONBOARDING_PAGE_FOOTER_TEXT_2: String = "an_onboarding_page_2_footer_text"

const val ONBOARDING_PAGE_IMAGE_3: String = "ic_onboarding_page_3_image"
const val ONBOARDING_PAGE_ICON_3: String = "ic_onboarding_page_3_icon"
const val ONBOARDING_PAGE_HEADER_TEXT_3: String = "an_onboarding_page_3_header_text"
const val ONBOARDING_PAGE_FOOTER_TEXT_3: String = "an_onboarding_page_3_footer_text"

const val ONBOARDING_PAGE_IMAGE_4: String = "ic_onboarding_page_4_image"
const val ONBOARDING_PAGE_ICON_4: String = "ic_onboarding_page_4_icon"
const val ONBOARDING_PAGE_HEADER_TEXT_4: String = "an_onboarding_page_4_header_text"
const val ONBOARDING_PAGE_FOOTER_TEXT_4: String = "an_onboarding_page_4_footer_text"

/**
 * If these are used as multipliers, a 1000-pixel side would become 100, 300 and 1000 pixels
 * respectively.
 */
const val IMAGE_RESIZE_SMALL = 0.1f
const val IMAGE_RESIZE_MEDIUM = 0.3f
const val IMAGE_RESIZE_LARGE = 1.0f

const val KEY_SELECTED_COUNTRY_NAME = "selectedCountryName"
const val KEY_SELECTED_COUNTRY_ISO = "selectedCountryIso"
const val KEY_PREFERRED_COUNTRY = "preferred_country"
const val KEY_SELECTED_POSITION = "selectedPosition"
const val KEY_SHOW_VIDEOS_TAB = "show_videos_tab"

const val KEY_INSTALL_DATE_MS = "installDateMs"
const val KEY_PREMIUM_PACKAGE_ID = "premiumPackageId"
/**
 * This value contains a space, unlike the camelCase keys around it.
 */
const val KEY_FIRST_START_TIMESTAMP = "first start"
const val KEY_YOUTUBE_API_KEY = "youtubeApiKey"
const val KEY_NETWORK_DOWNLOAD_WARNING_SHOWN = "networkDownloadWarningShown"
const val KEY_ONBOARDING_FORCED_SKIPPED = "onboardingForcedSkipped"

// Param from player
const val KEY_IS_FROM_PLAYER = "isFromPlayer"
