/*
 * A UIEvent whose boolean status is a var, so holders can change it after it is built.
 */
package com.garmefen.play.data.bus

class NotificationStatusEvent(var status:Boolean):UIEvent() {

}
