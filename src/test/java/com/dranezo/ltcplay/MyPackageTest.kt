/*
 * Covers the screens that show a number's own package: the profile screen and the usage and data
 * pages of MainActivity. The top-level page helper, also used by other test classes, opens
 * MainActivity on a tab chosen by key and returns that tab's single fragment. View.text reads a
 * TextView's text as a String. Tests set the number and package on the backend, then check the
 * labels, the body sent to /api/MyPackage, and the message shown when there is no number or no
 * package.
 */
package com.dranezo.ltcplay

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dranezo.ltcplay.activity.MainActivity
import com.dranezo.ltcplay.activity.ProfileActivity
import com.dranezo.ltcplay.fragment.DataFragment
import com.dranezo.ltcplay.fragment.UsageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainActivity opened on the page with this key, as a notification's tap opens it; that page's fragment. */
inline fun <reified T : Fragment> BackendTest.page(key: String): T =
    start(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(MainActivity.KEY_SELECT_TAB, key))
        .supportFragmentManager.fragments.filterIsInstance<T>().single()

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

@RunWith(RobolectricTestRunner::class)
class MyPackageTest : BackendTest() {

    private fun profile(): View {
        val view = start(ProfileActivity::class.java).findViewById<View>(R.id.container)
        // tv_msisdn also carries messages: it holds the number on success and the error or alert
        // text otherwise, so a non-empty value marks that an answer has been shown.
        waitFor("my package") { view.text(R.id.tv_msisdn).isNotEmpty() }
        return view
    }

    @Test
    fun aNumberWithAPackageSeesItsPackage() {
        backend.msisdn = "2055550101"
        backend.grantPackage("2055550101", "DAY1")
        val view = profile()

        assertEquals("2055550101", view.text(R.id.tv_msisdn))
        assertEquals("ແພັກເກັດ: 5,000 ກີບ", view.text(R.id.tv_package_name))
        assertEquals("Active", view.text(R.id.tv_package_status))
        // The expiry time depends on when the test runs, so only its format is checked.
        assertTrue(view.text(R.id.tv_expire).matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        assertEquals("0 ມື້ 23 ຊົ່ວໂມງ 59 ນາທີ", view.text(R.id.tv_usage))
        assertTrue(view.findViewById<View>(R.id.layout_ltc_play_package).isShown)
        assertTrue(backend.requests("/api/MyPackage").single().json()["data"].asString.isNotEmpty())
    }

    @Test
    fun anErrorAnswerShowsItsMessageInTheChosenLanguage() {
        backend.msisdn = "2055550101"
        // The first profile screen uses the default language; after setLanguage a new screen is
        // started, so the same backend error comes back in English.
        assertEquals("ທ່ານບໍ່ມີແພັກເກັດ. ກະລຸນາຊື້.", profile().text(R.id.tv_msisdn))
        setLanguage("en")
        val view = profile()
        assertEquals("You have no package. Please buy one.", view.text(R.id.tv_msisdn))
        // On an error answer the package block stays hidden.
        assertTrue(!view.findViewById<View>(R.id.layout_ltc_play_package).isShown)
    }

    @Test
    fun noMsisdnOnTheMainUsagePageShowsTheNetworkAlert() {
        backend.msisdn = null
        val view = page<UsageFragment>("usage").requireView()
        waitFor("the alert") { view.text(R.id.tv_msisdn).isNotEmpty() }
        assertEquals(view.context.getString(R.string.alert_ltc_network), view.text(R.id.tv_msisdn))
        // The alert comes from the app alone: no package request is sent without a number.
        assertTrue(backend.requests("/api/MyPackage").isEmpty())
    }

    @Test
    fun dataPageShowsCountdownLabelsAndThePackageList() {
        // This test sets no number, yet the data page still lists two packages with zeroed
        // countdown fields.
        val view = page<DataFragment>("data").requireView()
        val list = view.findViewById<RecyclerView>(R.id.rv_list_package)
        waitFor("the list") { list.childCount == 2 }
        // Day, hour, minute and second fields, in that order.
        assertEquals(listOf("0", "0", "0", "0"), listOf(R.id.tv_day, R.id.tv_hour, R.id.tv_minute, R.id.tv_second).map { view.text(it) })
        assertEquals(listOf("ແພັກເກັດອິນເຕີເນັດ 5GB", "09/09/2019 16:04:10", "ກຳລັງນຳໃຊ້", "ແພັກເກັດອິນເຕີເນັດ 3GB", "09/10/2019 16:04:10", "ລໍຖ້າ"), texts(list))
    }
}
