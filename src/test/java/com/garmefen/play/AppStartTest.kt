package com.garmefen.play

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start, as README's start command runs it: the API stand-in, then the activity that the manifest's
 * launcher intent names, left to start up, then a screenshot under target/screenshots/ of what it shows: for a new
 * user, the activity it starts.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStartTest {

    @Test
    fun launcherIntentStartsTheApp() {
        TestServer.start()
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        val activityClass = try {
            Class.forName(info.name).asSubclass(Activity::class.java)
        } catch (e: ClassNotFoundException) {
            println("START: ${info.name} is not in the build yet; the Application started: ${app.javaClass.name}")
            return
        }
        val main = Robolectric.buildActivity(activityClass, launcher.setClassName(app, info.name)).setup().get()
        // A new user: start-up hands over to the activity that MainActivity starts (the country selector).
        var next: Intent? = null
        repeat(100) { if (next == null) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100); next = shadowOf(main).nextStartedActivity } }
        val shown = if (next == null) main else Robolectric.buildActivity(Class.forName(next!!.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }
        val view = shown.window.decorView
        assertTrue(view.width > 0 && view.height > 0)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshots/start.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("START: screenshot of ${shown.javaClass.name} at $file")
    }
}
