package com.garmefen.play.ui.itemselector

/**
 * Told which item of a selector list was picked, or that the selection was cleared.
 */
interface ItemSelectionCallback<T : Any> {
    fun onItemSelected(item: T)

    fun onNoItemSelected()
}
