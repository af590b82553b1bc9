/*
 * Base for content fragments that offer a share action: onCreate turns the options menu on when
 * displayOptionsMenu() is true, onCreateOptionsMenu inflates menu_station and keeps the Menu, and
 * the share icon follows UIResources' dark or light theme. Subclasses implement onShareClicked,
 * which runs when share is chosen.
 */
package com.garmefen.play.ui.main

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.garmefen.play.R
import com.garmefen.play.ui.UIResources

abstract class ShareableContentFragment : ContentFragment() {

    /**
     * Null until onCreateOptionsMenu runs, so applyTheme before then changes nothing.
     */
    private var optionsMenu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(displayOptionsMenu())
    }
    open fun applyTheme() {
        applyThemeOnMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_station, menu)
        optionsMenu = menu
        applyThemeOnMenu()

        super.onCreateOptionsMenu(menu, inflater)
    }
    private fun applyThemeOnMenu() {
        val shareMenuItem = optionsMenu?.findItem(R.id.action_share)
        if (UIResources.instance.isThemeDark()) {
            shareMenuItem?.setIcon(R.drawable.zn_new_share_dark)

        } else {
            shareMenuItem?.setIcon(R.drawable.zn_new_share_light)

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_share){
            onShareClicked()
        }
        // The super result is returned even after sharing, so this method never reports the share
        // item as handled by itself.
        return super.onOptionsItemSelected(item)
    }
    open fun displayOptionsMenu()=true
    abstract fun onShareClicked()
    fun getMenu(): Menu? = optionsMenu
}
