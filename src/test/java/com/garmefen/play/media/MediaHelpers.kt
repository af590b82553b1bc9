package com.garmefen.play.media

import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.player.PlayerFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app started as a returning user (the flags and country that onboarding saves at its end), so that
 * MainActivity adds the tabs and the PlayerFragment at its start.
 */
fun startAsReturningUser(): MainActivity {
    val activity = startApp(returning = true).get()
    idleUntil(5000) { activity.supportFragmentManager.fragments.any { it is PlayerFragment } }
    return activity
}

/** The stream that the app keeps in Realm under [id]. */
fun streamInRealm(id: String): Stream =
    RealmManager.instance.newRealmInstance().query(Stream::class, "id == $0", id).first().find()!!

/**
 * Plays another stream while the service runs, as a row's click does: Android hands the running service
 * the new start, whose player follows the app's stream actions.
 */
fun playNext(id: String) {
    PlayerManager.instance.onStreamSelected(streamInRealm(id))
    idleUntil(3000) { PlayerManager.instance.currentStream?.id == id }
    shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
}

/** Whether a shown fragment of type [F] shows a view with [text]. */
inline fun <reified F : androidx.fragment.app.Fragment> MainActivity.shows(text: String): Boolean =
    allFragments(supportFragmentManager).any { it is F && it.isVisible && hasText(it.requireView(), text) }

fun allFragments(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> =
    fm.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }

fun hasText(v: android.view.View, text: String): Boolean = v.isShown && when (v) {
    is android.widget.TextView -> v.text.toString() == text
    is android.view.ViewGroup -> (0 until v.childCount).any { hasText(v.getChildAt(it), text) }
    else -> false
}
