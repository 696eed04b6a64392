package com.dranezo.ltcplay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dranezo.ltcplay.stub.Backend
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The latest dialog, as the MaterialStyledDialog stand-in shows it. */
fun latestDialog() = ShadowDialog.getLatestDialog() as? MaterialDialog

/** Starts the stand-in backend and points the app's settings at it, as the start command does. */
abstract class BackendTest {
    lateinit var backend: Backend
    val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = Backend()
        app.getSharedPreferences("local_prefer", Context.MODE_PRIVATE).edit()
            .putString("main_url", backend.mainUrl).putString("header_url", backend.headerUrl).commit()
        // A device always has an ANDROID_ID, which the app sends as udid; Robolectric has none.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
    }

    @After
    fun stopBackend() = backend.stop()

    fun setLanguage(code: String) =
        app.getSharedPreferences("local_prefer", Context.MODE_PRIVATE).edit().putString("local_key", code).commit()

    /**
     * Runs the main looper, where Volley and the player deliver, until the condition holds. With
     * idle false the main looper is held instead, so what is delivered to it waits there.
     */
    fun waitFor(what: String, seconds: Int = 15, idle: Boolean = true, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < deadline) {
            if (idle) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (runCatching(condition).getOrDefault(false)) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The texts of the shown TextViews below the view, in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
