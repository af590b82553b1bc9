/*
 * Marker type with no fields, so its meaning lies only in its type.
 */
package com.garmefen.play.media

class AlarmEvent
