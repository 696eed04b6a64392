/*
 * Checks the home feed of MainActivity, a vertical list of rows: a slider, then the free and
 * my-channels rows when the number has a package, then one row per home category. homeFeed builds
 * the activity, or takes a given controller, and waits until loading is hidden and both the
 * adapter and the laid-out children match the expected row count. Tests then read the row titles,
 * the request sent for the number's channels, the slider's scheduled work after the screen is
 * destroyed, and the grid opened by a row's view-more link. The tall screen qualifier leaves room
 * for every row to be laid out as a child.
 */
package com.dranezo.ltcplay

import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dranezo.ltcplay.activity.MainActivity
import com.dranezo.ltcplay.activity.ViewMoreActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class HomeFeedTest : BackendTest() {

    /**
     * Without the location permission the fragment starts loading twice, each time with a new
     * adapter, so hidden loading alone can still show the second adapter empty: wait for the rows.
     */
    private fun homeFeed(rows: Int, controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()): Pair<MainActivity, RecyclerView> {
        val activity = controller.get()
        val feed = activity.findViewById<RecyclerView>(R.id.rv_parent)
        waitFor("the home feed's $rows rows") {
            // All three must hold together: itemCount can match before layout, while childCount
            // counts only the rows laid out on screen.
            activity.findViewById<ImageView>(R.id.iv_loading).visibility == View.GONE && feed.adapter!!.itemCount == rows && feed.childCount == rows
        }
        return activity to feed
    }

    @Test
    fun numberWithPackageGetsSliderFreeMyChannelsAndHomeRows() {
        backend.msisdn = "2055550101"
        backend.grantPackage("2055550101", "DAY1")
        // Five rows: the slider, free, my channels and the two home categories.
        val (activity, feed) = homeFeed(5)

        assertEquals(5, feed.adapter!!.itemCount)
        val texts = texts(feed)
        val rows = listOf(activity.getString(R.string.free), activity.getString(R.string.my_chanel), "ຂ່າວ", "ກິລາ")
        // Filtering to the known titles keeps their order, so this also checks that the free and
        // my-channels rows come before the category rows.
        assertEquals(rows, texts.filter { it in rows })
        assertTrue(texts.containsAll(listOf("ຂ່າວເຊົ້າ", "ບານເຕະ")))
        // DAY1 does not allow Boxing: it shows in the Sport home row only.
        assertEquals(1, texts.count { it == "ມວຍ" })
        // The my-channels request is JSON with the number under msisdn; last() is used because the
        // feed may load more than once.
        assertEquals("2055550101", backend.requests("/api/MyChanel").last().json()["msisdn"].asString)
    }

    @Test
    fun noMsisdnGetsSliderAndHomeRowsOnly() {
        backend.msisdn = null
        // Three rows: the slider and the two category rows; the filter also lists a third title so
        // that its absence is checked.
        val (_, feed) = homeFeed(3)

        assertEquals(3, feed.adapter!!.itemCount)
        assertEquals(listOf("ຂ່າວ", "ກິລາ"), texts(feed).filter { it in listOf("ຂ່າວ", "ກິລາ", "ຟຣີ") })
    }

    @Test
    fun theSliderStopsWhenTheScreenCloses() {
        backend.msisdn = null
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        homeFeed(3, controller)
        // After destroy, a minute of idle main-looper time would run any slider step still posted,
        // and a next scheduled task time of zero means nothing is left queued.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun viewMoreOpensTheRowsChannelsInAGrid() {
        backend.msisdn = null
        val (activity, feed) = homeFeed(3)

        // Child 2 is the second category row. Its view-more click only records the started intent,
        // so the test starts ViewMoreActivity with it by hand.
        feed.getChildAt(2).findViewById<View>(R.id.tv_view_more).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val more = start(ViewMoreActivity::class.java, intent)
        val grid = more.findViewById<RecyclerView>(R.id.rv_list_chanel)
        // That category has three channels; wait until the grid has laid out all of them.
        waitFor("the grid") { grid.childCount == 3 }

        assertEquals("ກິລາ", texts(more.findViewById(R.id.toolbar)).single())
        assertEquals(listOf("ບານເຕະ", "ມວຍ", "ເວັບກິລາ"), texts(grid).filter { it in listOf("ບານເຕະ", "ມວຍ", "ເວັບກິລາ") })
    }
}
