/*
 * Checks two screens against the backend. The favourites list must render three channel cards,
 * each with a like button. The About screen must show its note as HTML-styled text in the chosen
 * language, or an error toast when the backend's about data is an empty array. Each test starts
 * its activity and waits for the view state before asserting.
 */
package com.dranezo.ltcplay

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranezo.ltcplay.activity.AboutActivity
import com.dranezo.ltcplay.activity.FavoriteActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FavoriteAboutTest : BackendTest() {

    @Test
    fun favoritesShowThreeChannelCards() {
        val list = start(FavoriteActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the cards") { list.childCount == 3 }
        // Counts, among the first three children, those that hold a like button, so a row built
        // from another layout brings the count below 3.
        assertEquals(3, (0 until 3).count { list.getChildAt(it).findViewById<View>(R.id.like_button) != null })
    }

    @Test
    fun aboutShowsTheNoteInTheChosenLanguageFromHtml() {
        setLanguage("en")
        val label = start(AboutActivity::class.java).findViewById<TextView>(R.id.lbl_about_department)
        waitFor("the note") { label.text.startsWith("TV Play") }
        assertEquals("TV Play brings live channels to your phone.", label.text.toString())
        // Characters 0 to 7 cover "TV Play". single() requires exactly one StyleSpan there, and it
        // must be bold, which shows the note was parsed from HTML rather than set as plain text.
        assertEquals(Typeface.BOLD, (label.text as Spanned).getSpans(0, 7, StyleSpan::class.java).single().style)
    }

    @Test
    fun anEmptyAboutAnswerGivesTheErrorToast() {
        backend.replaceData("about", "[]")
        start(AboutActivity::class.java)
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("System error. Please try again.", ShadowToast.getTextOfLatestToast())
    }
}
