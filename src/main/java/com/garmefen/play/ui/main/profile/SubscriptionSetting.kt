/*
 * A profile entry that stores only a name, with an empty first value.
 */
package com.garmefen.play.ui.main.profile

data class SubscriptionSetting(override val name: String): ProfileElement("", name){
}
