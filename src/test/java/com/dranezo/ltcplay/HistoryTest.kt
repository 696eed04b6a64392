/*
 * Exercises the history page both as a fragment inside MainActivity and as its own
 * HistoryActivity. With a number set, the list must show two entries, and the request to
 * /api/HistoryLTCPlay must carry that number and a non-empty data field. Without a number, the
 * page shows its no-number text. The activity shows the network alert, whose positive button
 * finishes it, and no history request is made.
 */
package com.dranezo.ltcplay

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.dranezo.ltcplay.activity.HistoryActivity
import com.dranezo.ltcplay.fragment.HistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryTest : BackendTest() {

    @Test
    fun historyListsChannelCategoryAndDateInTheChosenLanguage() {
        setLanguage("en")
        backend.msisdn = "2055550101"
        val list = page<HistoryFragment>("history").requireView().findViewById<RecyclerView>(R.id.rv_list_history)
        waitFor("the history") { list.childCount == 2 }

        // The six expected values read as two rows of channel, category and date, in list order.
        assertEquals(listOf("Football", "Sport", "2026-12-01 20:15:00", "Morning News", "News", "2026-12-02 07:30:00"), texts(list))
        val form = backend.requests("/api/HistoryLTCPlay").single().form
        assertEquals("2055550101", form["msisdn"])
        assertTrue(form["data"]!!.isNotEmpty())
    }

    @Test
    fun noMsisdnShowsTheNoNumberTextAndTheHistoryScreensNetworkAlert() {
        backend.msisdn = null
        val view = page<HistoryFragment>("history").requireView()
        waitFor("the no-number text") { view.findViewById<View>(R.id.tv_no_msisdn).isShown }

        val screen = start(HistoryActivity::class.java)
        waitFor("the alert") { latestDialog()!!.isShowing }
        val alert = latestDialog()!!
        assertEquals(screen.getString(R.string.alert_ltc_network), alert.contentView?.text.toString())
        alert.getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(screen.isFinishing)
        assertTrue(backend.requests("/api/HistoryLTCPlay").isEmpty())
    }
}
