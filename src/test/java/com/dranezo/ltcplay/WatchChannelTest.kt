/*
 * Tests ExoPlayActivity against the BackendTest backend. Each test sets the backend's number,
 * package or stream failure, starts the screen from an intent built here and moves time on by
 * running the main looper. It then checks the requests the backend logged (PackagePlay, the stream
 * GET and its headers, endstream, LTCPlaySaveLog), the dialog or toast shown and the next activity
 * started. MaterialDialog and toast state persist across starts within one test, so loops reset
 * them between rounds.
 */
package com.dranezo.ltcplay

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dranezo.ltcplay.activity.ExoPlayActivity
import com.dranezo.ltcplay.activity.PackageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Fixes a 400dp by 800dp portrait screen, so the layouts and the fullscreen test start from the
 * same size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class WatchChannelTest : BackendTest() {

    /** The next activity the screen opened, past the location permission prompt. */
    private fun opened(activity: Activity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }

    /**
     * Each id gets its own title and note, so a test can tell which channel the screen shows.
     */
    private fun intent(id: String) = Intent(app, ExoPlayActivity::class.java).putExtra("CHANEL_ID", id)
        .putExtra("VALUE_TITLE", "Title $id").putExtra("VALUE_NOTE", "Note $id").putExtra("VALUE_CATE", "20")

    private fun play(id: String = "201") = start(ExoPlayActivity::class.java, intent(id))

    private fun dialog(): MaterialDialog {
        waitFor("a dialog") { latestDialog() != null }
        return latestDialog()!!
    }

    /**
     * Only GETs under /stream/ count as stream opens.
     */
    private fun streams() = backend.received.filter { it.path.startsWith("/stream/") }

    @Test
    fun numberWithPackageWatchesWithTheHandedOutHeadersAndStopPostsEndstream() {
        backend.msisdn = "2055550101"
        backend.grantPackage("2055550101", "DAY1")
        // Built through a controller rather than start(), so the test can pause and stop the same
        // activity later.
        val controller = Robolectric.buildActivity(ExoPlayActivity::class.java, intent("201")).setup()
        val activity = controller.get()
        assertEquals(listOf("Title 201", "Note 201"), listOf(R.id.tv_name, R.id.tv_desc).map { activity.findViewById<TextView>(it).text.toString() })
        waitFor("the stream to play") { activity.findViewById<View>(R.id.iv_loading).visibility == View.GONE }

        assertEquals("2055550101", backend.requests("/api/PackagePlay").single().json()["msisdn"].asString)
        val stream = streams().single()
        // The path's third segment is the token, e.g. "/stream/t1/live".split("/") gives ["",
        // "stream", "t1", "live"], and index 2 is "t1".
        val token = stream.path.split("/")[2]
        // These headers must reach the stream GET exactly as the package answer handed them out,
        // each one tied to the same token or number.
        assertEquals(listOf("play-$token", "session=$token", "2055550101", "DAY1", "1"),
            listOf("x-playid", "cookie", "isdn", "packagecode", "packageid").map { stream.headers[it] })
        val position = activity.findViewById<TextView>(R.id.tv_position)
        val before = position.text.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // A string comparison works here because both values use the same m:ss form, e.g. "0:02" >
        // "0:00".
        assertTrue("$before then ${position.text}", position.text.toString() > before)

        // Refresh buffers again with the loading view shown, and READY starts the one timer over.
        val loading = activity.findViewById<View>(R.id.iv_loading)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        activity.findViewById<View>(R.id.btn_refresh_video).performClick()
        // BUFFERING is the first task the refresh queues.
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals(View.VISIBLE, loading.visibility)
        waitFor("the stream to play again") { loading.visibility == View.GONE }
        // Thirty 100 ms steps cover three seconds after READY. Exactly the labels 0:00 to 0:03
        // prove the position restarted at zero.
        val shown = (1..30).map {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            position.text.toString()
        }.distinct()
        assertEquals(listOf("0:00", "0:01", "0:02", "0:03"), shown)

        // Pausing and stopping must stop the timer and send endstream for the token used to play.
        controller.pause().stop()
        // The timer stops with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("0:03", position.text.toString())
        waitFor("endstream") { backend.requests("/api/endstream").isNotEmpty() }
        val end = backend.requests("/api/endstream").single().json()
        assertEquals(listOf("2055550101", token), listOf(end["msisdn"].asString, end["token"].asString))
    }

    @Test
    fun withoutPackageTheAnswersMessageShowsInTheLanguageAndOkOpensPackages() {
        backend.msisdn = "2055550101"
        // One round for each language; ShadowDialog.reset() at the end of a round keeps the next
        // dialog() from finding the previous round's dialog.
        for ((lang, message) in listOf("lo" to "ທ່ານບໍ່ມີແພັກເກັດ. ກະລຸນາຊື້.", "en" to "You have no package. Please buy one.")) {
            setLanguage(lang)
            val activity = play()
            val dialog = dialog()
            assertEquals(message, dialog.contentView!!.text.toString())
            dialog.getActionButton(DialogAction.POSITIVE).performClick()
            // The screen finishes itself after opening PackageActivity.
            assertEquals(PackageActivity::class.java.name, opened(activity)!!.component!!.className)
            assertTrue(activity.isFinishing)
            ShadowDialog.reset()
        }
        // Without a package, no stream is ever opened in either language.
        assertTrue(streams().isEmpty())
    }

    @Test
    fun noMsisdnShowsTheNetworkAlertAndAsksNoPackage() {
        backend.msisdn = null
        val activity = play()
        val dialog = dialog()
        assertEquals(activity.getString(R.string.alert_ltc_network), dialog.contentView!!.text.toString())
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        // With no number, OK only closes the screen, and the package is never checked.
        assertNull(opened(activity))
        assertTrue(activity.isFinishing)
        assertTrue(backend.requests("/api/PackagePlay").isEmpty())
    }

    @Test
    fun failingStreamPostsTheLogAndShowsTheErrorDialog() {
        backend.msisdn = "2055550101"
        backend.grantPackage("2055550101", "WEEK1")
        // The stream GET now gets a non-2xx answer, so the player reports a TYPE_SOURCE error.
        backend.streamFails = true
        val activity = play()

        assertEquals("Couldn't play, Error : TYPE_SOURCE", dialog().contentView!!.text.toString())
        waitFor("the log") { backend.requests("/api/LTCPlaySaveLog").isNotEmpty() }
        val log = backend.requests("/api/LTCPlaySaveLog").single().json()
        assertEquals(listOf("TYPE_SOURCE", "2055550101"), listOf(log["type"].asString, log["msisdn"].asString))
        // The logged message carries the loader's failure text, which holds the HTTP status, here
        // 503.
        assertTrue(log["message"].asString, log["message"].asString.contains("503"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_refresh_video).visibility)
    }

    @Test
    fun previousAndNextOpenNeighboursAndTheEndsShowTheNoChannelToast() {
        backend.msisdn = null
        setLanguage("en")
        // 201 is the first channel and 203 the last; both neighbours of those are 202, so one set
        // of extras fits every opened case.
        for ((id, previous, next) in listOf(Triple("201", null, "202"), Triple("203", "202", null))) {
            val activity = play(id)
            activity.findViewById<View>(R.id.iv_list_chanel).performClick()
            val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list_chanel)
            // Waits for all three items and for at least one row to be bound before reading texts.
            waitFor("the channel list") { list.adapter!!.itemCount == 3 && list.childCount > 0 }
            assertEquals("Football", texts(list).first())
            for ((button, neighbour) in listOf(R.id.iv_previous to previous, R.id.iv_next to next)) {
                // Cleared so the toast checked below can only come from this click.
                ShadowToast.reset()
                activity.findViewById<View>(button).performClick()
                val opened = opened(activity)
                if (neighbour == null) {
                    assertNull(opened)
                    assertEquals(activity.getString(R.string.title_no_chanel), ShadowToast.getTextOfLatestToast())
                } else {
                    assertEquals(listOf(neighbour, "Boxing", "Boxing nights", "20"),
                        listOf("CHANEL_ID", "VALUE_TITLE", "VALUE_NOTE", "VALUE_CATE").map { opened!!.getStringExtra(it) })
                }
            }
        }
    }

    @Test
    fun fullscreenButtonSwapsOrientationAndIcon() {
        backend.msisdn = null
        val controller = Robolectric.buildActivity(ExoPlayActivity::class.java, intent("201")).setup()
        val activity = controller.get()
        val button = activity.findViewById<ImageView>(R.id.iv_fullscreen)
        // The resource id the current drawable came from tells which icon is set.
        fun icon() = shadowOf(button.drawable).createdFromResId
        assertEquals(R.drawable.ic_fullscreen_white_36dp, icon())

        button.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertEquals(R.drawable.ic_fullscreen_exit_white_36dp, icon())

        // Reports landscape to the activity, as the device would after the first request; the next
        // click should then go back to portrait.
        controller.configurationChange(Configuration(activity.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })
        button.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(R.drawable.ic_fullscreen_white_36dp, icon())
    }
}
