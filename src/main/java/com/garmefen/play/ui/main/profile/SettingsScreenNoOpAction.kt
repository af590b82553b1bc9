/*
 * A settings-screen callback that does nothing and returns Unit when invoked.
 */
package com.garmefen.play.ui.main.profile

object SettingsScreenNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
