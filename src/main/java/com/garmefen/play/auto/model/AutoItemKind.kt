/*
 * Fixed set of kinds an AutoItem's kind field can take.
 */
package com.garmefen.play.auto.model

enum class AutoItemKind { STATION, PODCAST, EPISODE }
