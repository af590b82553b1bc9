/*
 * Inflates each generated view binding class from the compiled build output and records, for every
 * class that fails, its name and the deepest cause of the error. A single test therefore reports
 * every broken layout at once, instead of stopping at the first one.
 */
package com.garmefen.play.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import java.io.File

@RunWith(AppTestRunner::class)
class BindingsTest {

    /** Every binding class inflates its layout, in an activity with the app's theme, and binds each of its views. */
    @Test
    fun everyBindingInflatesItsLayout() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).get().apply { setTheme(R.style.AppTheme) }
        // Reads class files from the build directory, so the build must have run first; if the
        // folder is missing, list() returns null and the !! throws. Names containing '$' are
        // nested or synthetic classes and are dropped: XBinding.class becomes XBinding, while
        // XBinding$1.class is skipped.
        val names = File("target/classes/com/garmefen/play/databinding").list()!!.filter { '$' !in it }.map { it.removeSuffix(".class") }
        val inflater = LayoutInflater.from(activity)
        // Each failure becomes one line of the form name: root cause, found by following
        // getCause() to the last exception, so reflection's wrapper exceptions don't hide the real
        // inflate error.
        val failed = names.sorted().mapNotNull { name ->
            runCatching {
                val type = Class.forName("com.garmefen.play.databinding.$name")
                // A layout whose root is <merge> inflates only into a parent.
                val one = type.methods.firstOrNull { it.name == "inflate" && it.parameterCount == 1 }
                (one?.invoke(null, inflater) ?: type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java)
                    .invoke(null, inflater, FrameLayout(activity))) as ViewBinding
            }.exceptionOrNull()?.let { e -> "$name: ${generateSequence(e) { it.cause }.last()}" }
        }
        // Catches an empty or wrong directory, which would otherwise let the check below pass with
        // nothing inflated.
        assertTrue(names.size > 100)
        // Comparing against an empty string makes the assertion message list every failing
        // binding.
        assertEquals("", failed.joinToString("\n"))
    }
}
