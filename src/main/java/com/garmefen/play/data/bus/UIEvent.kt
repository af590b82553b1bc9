/*
 * The open base type the bus is typed on; it is empty and adds no behavior.
 */
package com.garmefen.play.data.bus

open class UIEvent
