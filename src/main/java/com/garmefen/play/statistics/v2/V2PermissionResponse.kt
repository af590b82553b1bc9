/*
 * Lists the three permission outcomes, each with a lowercase snake_case string value.
 */
package com.garmefen.play.statistics.v2

enum class V2PermissionResponse(val value: String) {
    GRANTED("granted"),
    DENIED("denied"),
    DENIED_PERMANENTLY("denied_permanently")
}
