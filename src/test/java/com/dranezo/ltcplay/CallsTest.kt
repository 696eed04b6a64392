/*
 * Robolectric tests of three helpers, run with BackendTest's backend. They check the size and
 * variety of RSA output, the tag filter of SearchChanelAdapter over channels fetched from the
 * backend, and the timer text of PlayVideoManager.
 */
package com.dranezo.ltcplay

import android.util.Base64
import android.widget.Filter
import android.widget.FrameLayout
import android.widget.TextView
import com.dranezo.ltcplay.adapter.SearchChanelAdapter
import com.dranezo.ltcplay.manager.RSAKotlinManager
import com.dranezo.ltcplay.model.response.ListChanel
import com.dranezo.ltcplay.util.PlayVideoManager
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CallsTest : BackendTest() {

    @Test
    fun encryptGivesOneRsaBlockPerPieceDifferentEachTime() {
        val rsa = RSAKotlinManager()
        val body = """{"msisdn":"2055550101"}"""
        val once = rsa.encrypt(body)
        // 256 decoded bytes is one block of a 2048-bit key, and a second call on the same text
        // must give a different result.
        assertEquals(256, Base64.decode(once, Base64.DEFAULT).size)
        assertNotEquals(once, rsa.encrypt(body))
        // 100 Lao letters are 300 UTF-8 bytes: more than one 245-byte piece.
        assertEquals(512, Base64.decode(rsa.encrypt("ກ".repeat(100)), Base64.DEFAULT).size)
        // Empty text gives an empty string, not a block.
        assertEquals("", rsa.encrypt(""))
    }

    @Test
    fun searchFilterKeepsChannelsWhoseTagsHoldTheText() {
        // The channels of categories 10 and 20 are fetched straight from the backend and parsed
        // with Gson into the app's ListChanel type.
        val channels = listOf("10", "20").flatMap {
            Gson().fromJson(URL(backend.mainUrl + "ListChanel/$it").readText(), Array<ListChanel>::class.java).toList()
        }
        val adapter = SearchChanelAdapter(app, R.layout.card_item_search, ArrayList(channels))
        fun shown(text: String): List<String> {
            var done = false
            // Filtering finishes off the calling thread; the listener sets done, and waitFor runs
            // the main looper until it has.
            adapter.filter.filter(text, Filter.FilterListener { done = true })
            waitFor("the filter") { done }
            return (0 until adapter.count).map { adapter.getItem(it)!!.id }
        }
        // Spaces and capitals in the text must not stop a match.
        assertEquals(listOf("101", "102", "103"), shown("  NEWS "))
        assertEquals(listOf("202"), shown("Boxing"))
        // Empty text shows every channel in its original order.
        assertEquals(channels.map { it.id }, shown(""))
        assertEquals(listOf<String>(), shown("weather"))

        // Each row shows its own channel's title, whatever its position.
        shown("sport")
        // Position 1 of the "sport" results must show the second match's own title, not the title
        // of the original list's second channel.
        val row = adapter.getView(1, null, FrameLayout(app))
        assertEquals("ມວຍ", row.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun milliSecondsToTimerShowsHoursOnlyWhenThereAreAny() {
        val timer = PlayVideoManager()
        assertEquals("1:05", timer.milliSecondsToTimer(65_000))
        assertEquals("1:01:05", timer.milliSecondsToTimer(3_665_000))
    }
}
