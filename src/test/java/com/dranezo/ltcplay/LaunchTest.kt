/*
 * Checks start-up from the launcher intent, with the launcher activity looked up from the package
 * manager rather than named. After three seconds of main-looper time it must have started
 * MainActivity and be finishing. MainActivity must then set up from that same intent without
 * failing. Unlike the other test classes here, it does not extend BackendTest.
 */
package com.dranezo.ltcplay

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.dranezo.ltcplay.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherShowsSplashThenMainActivity() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val splash = Robolectric.buildActivity(
            Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java), launch
        ).setup().get()

        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assert(splash.isFinishing)
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }
}
