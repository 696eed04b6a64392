/*
 * Tests the package list, its buy dialog and the outcome. packages sets a number, starts
 * PackageActivity and waits until every adapter item is laid out; buy clicks a row's buy button
 * and returns the dialog that opened. Tests check each row's labels, the confirmation text, the
 * request sent on confirm, the backend's unpaid answer, and that cancelling sends nothing. They
 * also cover a short package priced from a fractional balance and the main package page without a
 * number, which shows its text and requests no list.
 */
package com.dranezo.ltcplay

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dranezo.ltcplay.activity.PackageActivity
import com.dranezo.ltcplay.fragment.PackageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PackageTest : BackendTest() {

    private fun packages(): RecyclerView {
        backend.msisdn = "2055550101"
        val list = start(PackageActivity::class.java).findViewById<RecyclerView>(R.id.rv_list_package)
        // childCount > 0 keeps an empty adapter, where 0 equals 0, from passing before the data
        // arrives.
        waitFor("the packages") { list.childCount > 0 && list.childCount == list.adapter!!.itemCount }
        return list
    }

    private fun buy(list: RecyclerView, row: Int): MaterialDialog {
        list.getChildAt(row).findViewById<View>(R.id.btn_buy_package).performClick()
        return latestDialog()!!
    }

    @Test
    fun packagesAreListedAndAConfirmedBuyShowsTheUnpaidAnswer() {
        val list = packages()
        assertEquals(listOf("1", "ມື້", "5,000 ກີບ", "ໜຶ່ງວັນທຸກຊ່ອງ", "ເວລາເບິ່ງ 1 ມື້", "ຊື້"), texts(list.getChildAt(0)))
        assertEquals(listOf("7", "ມື້", "25,000 ກີບ", "ໜຶ່ງອາທິດທຸກຊ່ອງ", "ເວລາເບິ່ງ 7 ມື້", "ຊື້"), texts(list.getChildAt(1)))

        val confirm = buy(list, 1)
        assertEquals("ໜຶ່ງອາທິດທຸກຊ່ອງ", confirm.contentView?.text.toString())
        confirm.getActionButton(DialogAction.POSITIVE).performClick()
        // The answer opens a second dialog, so wait until a different dialog is the latest and is
        // showing.
        waitFor("the answer") { latestDialog() !== confirm && latestDialog()!!.isShowing }

        assertEquals("ການຊຳລະບໍ່ສຳເລັດ: ບໍ່ໄດ້ເພີ່ມແພັກເກັດ.", latestDialog()!!.contentView?.text.toString())
        val sent = backend.requests("/api/SubscribePackage").single().json()
        // The subscribe request is JSON with the number, the udid and a non-empty data field.
        assertEquals(listOf("2055550101", "a1b2c3d4"), listOf(sent["msisdn"].asString, sent["udid"].asString))
        assertTrue(sent["data"].asString.isNotEmpty())
    }

    @Test
    fun cancelSendsNothingAndAShortPackageShowsHours() {
        setLanguage("en")
        backend.replaceData("packages", """[{"balance":1000.2,"code":"H6","page":1,"period":6,"notes":[{"lang":"en","value":"Six hours"}]}]""")
        val list = packages()
        // A period of 6 is shown in hours, and a balance of 1000.2 is expected as 1,001, so the
        // price is rounded up.
        assertEquals(listOf("6", "hours", "1,001 Kip", "Six hours", "Watch time 6 hours", "Buy"), texts(list.getChildAt(0)))

        val confirm = buy(list, 0)
        confirm.getActionButton(DialogAction.NEGATIVE).performClick()
        waitFor("the dialog to close") { !confirm.isShowing }
        // A fixed wait gives any request the cancel might have started time to reach the backend
        // before checking that there was none.
        Thread.sleep(300)
        assertTrue(backend.requests("/api/SubscribePackage").isEmpty())
    }

    @Test
    fun noMsisdnOnTheMainPackagePageShowsTheNetworkText() {
        backend.msisdn = null
        val view = page<PackageFragment>("package").requireView()
        waitFor("the no-number text") { view.findViewById<View>(R.id.tv_no_msisdn).isShown }
        // No list request for page 1 is made without a number.
        assertFalse(backend.requests("/api/ListPackage/1").any())
    }
}
