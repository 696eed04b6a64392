/*
 * Checks where each kind of home-feed card leads; row 0 is the slider and rows 1 and 2 are
 * category rows. The local tap function waits for a card to be laid out, clicks it and returns the
 * intent the click started. The test checks the player intent's extras. It then starts each image
 * and web intent by hand to confirm that the full-image screen loads its picture from the backend
 * and the web screen loads the expected URL under a fixed title. English and no number give a feed
 * of three rows.
 */
package com.dranezo.ltcplay

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dranezo.ltcplay.activity.ExoPlayActivity
import com.dranezo.ltcplay.activity.FullImageActivity
import com.dranezo.ltcplay.activity.MainActivity
import com.dranezo.ltcplay.activity.WebViewJavaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class OpenItemTest : BackendTest() {

    @Test
    fun cardsOpenThePlayerTheImageOrTheWebPage() {
        backend.msisdn = null
        setLanguage("en")
        val home = start(MainActivity::class.java)
        val feed = home.findViewById<RecyclerView>(R.id.rv_parent)
        waitFor("the home feed") { feed.childCount == 3 && home.findViewById<View>(R.id.iv_loading).visibility == View.GONE }
        fun tap(row: Int, card: Int): Intent {
            // The slider keeps its cards in a different list view from the category rows.
            val list = feed.getChildAt(row).findViewById<RecyclerView>(if (row == 0) R.id.rv_slide_image else R.id.rv_child)
            waitFor("card $card of row $row") { list.getChildAt(card) != null }
            list.getChildAt(card).performClick()
            return shadowOf(home).nextStartedActivity
        }

        val play = tap(1, 0)
        assertEquals(ExoPlayActivity::class.java.name, play.component!!.className)
        // Every extra, the category included, is read as a string, so a value passed as another
        // type would come back null.
        assertEquals(listOf("101", "Morning News", "News every morning", "news,morning", backend.baseUrl + "images/ch101.png?v=1", "10"),
            listOf("CHANEL_ID", "VALUE_TITLE", "VALUE_NOTE", "VALUE_TAG", "VALUE_IMAGE", "VALUE_CATE").map { play.getStringExtra(it) })

        // Card 2 of row 1 and card 1 of the slider open images; the extra keeps the query string,
        // which is dropped when matching the backend request path.
        for ((intent, path) in listOf(tap(1, 2) to "images/photo.png?v=1", tap(0, 1) to "images/ad2.png?v=1")) {
            assertEquals(backend.baseUrl + path, intent.getStringExtra("image_url"))
            val image = start(FullImageActivity::class.java, intent).findViewById<ImageView>(R.id.iv_full_image)
            // Glide shows the stand-in's picture, neither its placeholder nor its error image.
            waitFor("the image") {
                image.drawable is BitmapDrawable && shadowOf(image.drawable).createdFromResId !in listOf(R.drawable.loading, R.drawable.ic_warning_white_48dp)
            }
            // Shows the image was actually fetched from the backend, not only named in the intent.
            assertTrue(backend.requests("/" + path.substringBefore("?")).isNotEmpty())
        }

        // A category card and the first slider card open web pages.
        for ((intent, path) in listOf(tap(2, 2) to "images/site.html", tap(0, 0) to "images/promo.html")) {
            val web = start(WebViewJavaActivity::class.java, intent)
            assertEquals("LTC Play", texts(web.findViewById(R.id.toolbar)).single())
            assertEquals(backend.baseUrl + path, shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        }
    }
}
