package com.garmefen.play.auto.model

/**
 * Lightweight category descriptor.
 */
data class AutoCategory(
    val id: String,
    val name: String,
    val imageUrl: String?,
    val filterIds: List<String>,
)
