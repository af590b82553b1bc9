/*
 * Serves as a Compose DisposableEffect body that subscribes to SettingsUpdated events on the UI
 * event bus. Each event refreshes the country, language, dark-theme and notification states from
 * their managers on the Android main thread. The subscription lives in the supplied
 * CompositeDisposable until the effect leaves composition.
 */
package com.garmefen.play.ui.main.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.SettingsUpdated
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.notifications.NotificationManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.ui.UIResources
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class SettingsUpdatesEffect(
    private val disposables: CompositeDisposable,
    private val country: MutableState<String>,
    private val language: MutableState<String>,
    private val isDarkTheme: MutableState<Boolean>,
    private val isNotificationChecked: MutableState<Boolean>
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val disposable = UIEventBus.getInstance().observeEvents(SettingsUpdated::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A null country or language name becomes an empty string, and a null notification
                // status becomes false, so none of the states holds null.
                country.value = ProfileManager.getInstance().countryName ?: ""
                language.value = ApplicationsManager.INSTANCE.languageName ?: ""
                isDarkTheme.value = UIResources.getInstance().isThemeDark()
                isNotificationChecked.value = NotificationManager.getInstance().status ?: false
            }
        disposables.addAll(disposable)

        // clear() disposes every subscription in the shared composite, not only this one, and
        // leaves the composite able to accept new subscriptions.
        return scope.onDispose {
            disposables.clear()
        }
    }
}
