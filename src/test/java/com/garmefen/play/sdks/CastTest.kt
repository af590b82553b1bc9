/*
 * Checks the player's cast button for a returning user with no Play services and no cast device.
 * The button must be visible, include the app's receiver category in its route selector and be
 * dimmed to half opacity. A tap must open the route chooser, which has no matching route, and no
 * stream starts.
 */
package com.garmefen.play.sdks

import android.view.View
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouter
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.sdks.SdkHelpers.idleUntil
import com.garmefen.play.sdks.SdkHelpers.startApp
import com.google.android.gms.cast.CastMediaControlIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The player's cast button asks for the app's receiver; with no Play services and no device it is dimmed and finds none. */
@RunWith(AppTestRunner::class)
class CastTest {

    @Test
    fun castButtonSearchesForTheReceiverAndFindsNoDevice() {
        val activity = startApp(returning = true).get()
        val button = activity.findViewById<MediaRouteButton>(R.id.castBtn)
        assertEquals(View.VISIBLE, button.visibility)
        // The category is built from the app's receiver id string, so only devices that run that
        // receiver match the selector.
        val category = CastMediaControlIntent.categoryForCast(activity.getString(R.string.google_cast_id))
        assertTrue(button.routeSelector.hasControlCategory(category))
        assertEquals(0.5f, button.alpha)
        button.performClick()
        assertTrue(idleUntil(2) {
            activity.supportFragmentManager.fragments.any { it.javaClass.simpleName.startsWith("MediaRouteChooserDialog") }
        })
        val router = MediaRouter.getInstance(activity)
        // The router may still list its default route, so this checks that no route matches the
        // selector rather than that the list is empty.
        assertTrue(router.routes.none { it.matchesSelector(button.routeSelector) })
        assertTrue(PlayerManager.getInstance().currentStream == null)
    }
}
