/*
 * Immutable value for one browsable entry, whose streamUrl is null unless given.
 */
package com.garmefen.play.auto.model

data class AutoItem(
    val id: String,
    val title: String,
    val subtitle: String?,
    val artworkUrl: String?,
    val kind: AutoItemKind,
    val streamUrl: String? = null,
)
