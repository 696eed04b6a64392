/*
 * Drives the messaging service directly. Messages are built as bundles shaped like delivered ones
 * and passed to onMessageReceived, and the posted notifications are read back from the shadow
 * NotificationManager. The single posted notification's PendingIntent is unwrapped into the Intent
 * a tap would send. That Intent is then either checked for its target and extras or used to start
 * MainActivity to read the selected ViewPager page. Tests cover a click_action that names a tab,
 * an image, a web page, no action and an unknown key, plus a data-only message that posts nothing.
 */
package com.dranezo.ltcplay

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.dranezo.ltcplay.activity.FullImageActivity
import com.dranezo.ltcplay.activity.MainActivity
import com.dranezo.ltcplay.activity.WebViewJavaActivity
import com.dranezo.ltcplay.fcm.FCMDefault
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest : BackendTest() {
    /**
     * Built on first use, so only tests that touch the service create it.
     */
    private val service by lazy { Robolectric.buildService(FCMDefault::class.java).create().get() }
    /**
     * A getter, so every read asks the NotificationManager again and sees notifications posted
     * since the last read.
     */
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** A message as FCM delivers it: notification fields under gcm.n., data keys as they are. */
    private fun receive(action: String?, vararg data: Pair<String, String>, notification: Boolean = true) =
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            if (notification) {
                // gcm.n.e set to 1 marks the bundle as carrying a notification payload, which
                // RemoteMessage.getNotification needs to return one.
                putString("gcm.n.e", "1"); putString("gcm.n.title", "Match"); putString("gcm.n.body", "Tonight")
                action?.let { putString("gcm.n.click_action", it) }
            }
            data.forEach { (k, v) -> putString(k, v) }
        }))

    /**
     * Reads the Intent saved in the notification's PendingIntent; single() also checks that
     * exactly one notification is posted.
     */
    private fun tap(): Intent = shadowOf(posted.single().contentIntent).savedIntent

    private fun tabOf(intent: Intent) =
        start(MainActivity::class.java, intent).findViewById<ViewPager>(R.id.view_pager_main).currentItem

    @Test
    fun tokenIsStoredAndATabNotificationOpensThatTab() {
        service.onNewToken("token-1")
        assertEquals("token-1", app.getSharedPreferences("local_prefer", Context.MODE_PRIVATE).getString("fcm_token", null))

        receive("history")
        assertEquals("Match", posted.single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Tonight", posted.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Tab index 4 is the page the history key selects.
        assertEquals(4, tabOf(tap()))
    }

    @Test
    fun imageAndWebActionsOpenTheirScreens() {
        val picture = backend.baseUrl + "images/news.png"
        receive("image", "picture_url" to picture)
        assertEquals(FullImageActivity::class.java.name, tap().component!!.className)
        assertEquals(picture, tap().getStringExtra("image_url"))
        // The downloaded picture is attached as the big-picture extra.
        assertNotNull(posted.single().extras.get(Notification.EXTRA_PICTURE))

        // A picture that fails to download still leaves the notification, without the picture.
        receive("web", "url" to backend.baseUrl + "images/page.html", "picture_url" to "not a url")
        assertEquals(WebViewJavaActivity::class.java.name, tap().component!!.className)
        assertEquals("Match", tap().getStringExtra("title"))
        assertEquals(backend.baseUrl + "images/page.html", tap().getStringExtra("url"))
        assertNull(posted.single().extras.get(Notification.EXTRA_PICTURE))
    }

    @Test
    fun theLatestNotificationOpensItsOwnTabAndOtherKeysTheFirst() {
        receive(null)
        assertEquals(MainActivity::class.java.name, tap().component!!.className)
        // With no action the tap opens MainActivity without a tab key.
        assertTrue(tap().extras?.containsKey(MainActivity.KEY_SELECT_TAB) != true)
        receive("history")
        receive("package")
        // Each receive still leaves one posted notification, so the package message replaces the
        // history one and its key selects tab 1.
        assertEquals(1, tabOf(tap()))
        receive("nowhere")
        // An unknown key falls back to the first tab, index 0.
        assertEquals(0, tabOf(tap()))
    }

    @Test
    fun dataOnlyMessagePostsNothing() {
        receive(null, "url" to "http://example.com", notification = false)
        assertTrue(posted.isEmpty())
    }
}
