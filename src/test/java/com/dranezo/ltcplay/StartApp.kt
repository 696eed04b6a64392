/*
 * Opens the app through its launcher intent and advances the main looper three seconds so the
 * first screen can start the next one. It then follows that intent into MainActivity and waits
 * until the loading view is gone and the feed has more than one row. Finally it prints every text
 * on the window and draws the window into a PNG.
 */
package com.dranezo.ltcplay

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dranezo.ltcplay.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start command (README): launches the app as its launcher does, against the stand-in
 * backend, and shows MainActivity's home screen as text and as target/screen.png.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : BackendTest() {

    @Test
    fun start() {
        // Set before launch, since the screens can reach the backend as soon as they are created.
        backend.msisdn = "2055550101"
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher class comes from the manifest's launch intent, so the run follows whatever
        // screen the app declares first.
        val splash = start(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch)
        // Three seconds of main-looper time lets the first screen start its successor;
        // nextStartedActivity on the next line reads that start.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        val main = start(MainActivity::class.java, shadowOf(splash).nextStartedActivity)
        val feed = main.findViewById<RecyclerView>(R.id.rv_parent)
        waitFor("the home feed") {
            main.findViewById<ImageView>(R.id.iv_loading).visibility == View.GONE && feed.childCount > 1
        }
        val root = main.window.decorView
        println("Screen texts:\n  " + texts(root).joinToString("\n  "))
        // The window is already measured and laid out, so its width and height size the bitmap;
        // NATIVE graphics mode makes draw() produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        // PNG is lossless, so the quality of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
