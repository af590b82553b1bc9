package com.garmefen.play.ui.itemselector

/**
 * Subclasses need not override onNoItemSelected; an empty selection is ignored.
 */
abstract class BaseItemSelectionCallback<T : Any> : ItemSelectionCallback<T> {
    override fun onNoItemSelected() {
        // Do nothing by default.
    }
}
