/*
 * A field-less UIEvent declared without parentheses; it behaves the same.
 */
package com.garmefen.play.data.bus

class SettingsUpdated : UIEvent()
