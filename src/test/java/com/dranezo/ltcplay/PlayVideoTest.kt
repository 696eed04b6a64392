/*
 * Checks PlayVideoActivity's controls using Robolectric's shadow VideoView. idle advances the main
 * looper by a given time, 16 ms by default, so posted timer and UI work runs; notify sends a local
 * data_notify broadcast with an optional stop extra and then idles. Tests cover the elapsed-time
 * label following the video position, fullscreen switching orientation, and the share action's
 * intent. They also check taps toggling the controller in each orientation, playback stopping only
 * on a stop value of true while the screen is in front, and the timer halting once the screen is
 * destroyed.
 */
package com.dranezo.ltcplay

import android.content.Intent
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.ShareActionProvider
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dranezo.ltcplay.activity.PlayVideoActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVideoView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayVideoTest : BackendTest() {

    private fun idle(ms: Long = 16) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun notify(activity: PlayVideoActivity, stop: String?) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("data_notify").apply { stop?.let { putExtra("stop", it) } })
        idle()
    }

    @Test
    fun opensWithTimerSharesTextAndStopsOnBroadcast() {
        val activity = start(PlayVideoActivity::class.java)
        val label = activity.findViewById<TextView>(R.id.tv_current_time)
        val video = activity.findViewById<VideoView>(R.id.video_view)
        assertEquals("0:00", label.text.toString())
        video.seekTo(65_000)
        idle(1000)
        // seekTo 65,000 ms is 65 s; after a second of looper time the label shows it as minutes
        // and seconds, 1:05.
        assertEquals("1:05", label.text.toString())

        activity.findViewById<View>(R.id.iv_fullscreen).performClick()
        // From portrait, fullscreen requests landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)

        idle()
        val share = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_share)
        // The item holds a ShareActionProvider; it hands its intent to the model that lists share targets.
        MenuItemCompat.getActionProvider(share) as ShareActionProvider
        // ActivityChooserModel is internal to AppCompat, so it is reached by reflection; its
        // static get returns the model for the given history file, here the provider's default
        // one.
        val model = Class.forName("androidx.appcompat.widget.ActivityChooserModel")
            .getDeclaredMethod("get", Context::class.java, String::class.java).apply { isAccessible = true }
            .invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME)
        val sent = model.javaClass.getDeclaredMethod("getIntent").apply { isAccessible = true }.invoke(model) as Intent
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("text/plain", sent.type)
        assertEquals("Text", sent.getStringExtra(Intent.EXTRA_TEXT))

        notify(activity, "true")
        assertEquals(ShadowVideoView.STOP, shadowOf(video).currentVideoState)
    }

    @Test
    @Config(qualifiers = "land")
    fun inLandscapeTapsToggleTheControllerAndFullscreenTurnsToPortrait() {
        val activity = start(PlayVideoActivity::class.java)
        val controller = activity.findViewById<View>(R.id.layout_controller)
        val video = activity.findViewById<View>(R.id.video_view)
        video.performClick()
        // In landscape the first tap shows the controller, and each further tap flips it.
        assertEquals(View.VISIBLE, controller.visibility)
        video.performClick()
        assertEquals(View.GONE, controller.visibility)
        video.performClick()
        assertEquals(View.VISIBLE, controller.visibility)

        activity.findViewById<View>(R.id.iv_fullscreen).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }

    @Test
    fun portraitTapsOtherBroadcastsAndAClosedScreenChangeNothing() {
        val screen = Robolectric.buildActivity(PlayVideoActivity::class.java).setup()
        val activity = screen.get()
        val video = activity.findViewById<VideoView>(R.id.video_view)
        video.performClick()
        video.performClick()
        // In portrait two taps leave the controller visible, whereas in landscape two taps hide
        // it.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_controller).visibility)

        video.start()
        notify(activity, "false")
        notify(activity, null)
        // Neither "false" nor a missing stop extra stops playback.
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
        // Only the screen in front listens.
        screen.pause()
        notify(activity, "true")
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)

        // Once the screen is closed its timer no longer runs.
        screen.stop().destroy()
        video.seekTo(65_000)
        idle(2000)
        // A position of 65 s would read 1:05 if the timer still ran, so the label staying at 0:00
        // shows the timer has stopped.
        assertEquals("0:00", activity.findViewById<TextView>(R.id.tv_current_time).text.toString())
    }
}
