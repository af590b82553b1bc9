/*
 * Lists share targets with string values, and the companion maps an app package name onto one of
 * them.
 */
package com.garmefen.play.statistics.v2

enum class V2ShareMethod(val value: String) {
    WHATSAPP("whatsapp"),
    FACEBOOK("facebook"),
    TWITTER("twitter"),
    COPY_LINK("copy_link"),
    OTHER("other");

    companion object {
        /**
         * Checks case-insensitive substrings in the order written and returns the first match.
         * Null or unmatched names give OTHER, and COPY_LINK is never returned here. For example, a
         * name containing x.android gives TWITTER.
         */
        fun fromPackageName(packageName: String?): V2ShareMethod {
            return when {
                packageName?.contains("whatsapp", ignoreCase = true) == true -> WHATSAPP
                packageName?.contains("facebook", ignoreCase = true) == true -> FACEBOOK
                packageName?.contains("twitter", ignoreCase = true) == true -> TWITTER
                packageName?.contains("x.android", ignoreCase = true) == true -> TWITTER
                else -> OTHER
            }
        }
    }
}
