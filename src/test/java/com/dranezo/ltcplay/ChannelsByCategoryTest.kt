/*
 * Robolectric tests that drive MainChannelActivity, and the screens it opens, against
 * BackendTest's backend. They cover tab titles, the channels each tab lists, the banner, drawer
 * and search, and the language dialog. They also cover a missing or failing number lookup, answers
 * arriving after a tab's page is dropped, and error toasts. tabs and page wait for asynchronous
 * loads by running the main looper through waitFor. held instead keeps the looper still, so
 * answers queue until the test lets them through.
 */
package com.dranezo.ltcplay

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dranezo.ltcplay.activity.*
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ChannelsByCategoryTest : BackendTest() {

    private fun tabs(activity: MainChannelActivity): List<String> {
        val tabs = activity.findViewById<TabLayout>(R.id.tabs_main)
        // The tab count reaches 4 only once the categories have arrived and their tabs have been
        // added.
        waitFor("the categories") { tabs.tabCount == 4 }
        return (0 until 4).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /** The tab's page once its channels are in; the tab's list of channel names. */
    private fun page(activity: MainChannelActivity, position: Int): Pair<View, List<String>> {
        val pager = activity.findViewById<ViewPager>(R.id.viewpager_main)
        tabs(activity)
        // Selecting the tab makes the pager create its fragment, which instantiateItem then
        // returns, so its view is set.
        pager.currentItem = position
        val page = (pager.adapter!!.instantiateItem(pager, position) as Fragment).view!!
        val list = page.findViewById<RecyclerView>(R.id.recycler_list)
        waitFor("tab $position") {
            // A tab has loaded when its progress bar is gone and every item has a row on screen.
            page.findViewById<View>(R.id.pb_chanel_list).visibility == View.GONE && list.childCount == list.adapter!!.itemCount
        }
        return page to (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    @Test
    fun tabsFreeMyChannelsAndEachCategoryListTheirChannels() {
        backend.msisdn = "2055550101"
        // With a DAY1 package on the number, the My channels tab has channels to list.
        backend.grantPackage("2055550101", "DAY1")
        val activity = start(MainChannelActivity::class.java)

        assertEquals(listOf("ຟຣີ", "ຊ່ອງຂອງຂ້ອຍ", "ຂ່າວ", "ກິລາ"), tabs(activity))
        assertEquals(listOf("ຂ່າວເຊົ້າ", "ຂ່າວນະຄອນ", "ຮູບຂ່າວ"), page(activity, 0).second)
        assertEquals(listOf("ບານເຕະ", "ເວັບກິລາ"), page(activity, 1).second)
        val (sport, names) = page(activity, 3)
        assertEquals(listOf("ບານເຕະ", "ມວຍ", "ເວັບກິລາ"), names)
        assertEquals(View.GONE, sport.findViewById<View>(R.id.tv_no_chanel).visibility)
        // The My channels request body carries the number the header service gave.
        assertEquals("2055550101", backend.requests("/api/MyChanel").last().json()["msisdn"].asString)
    }

    @Test
    fun bannerAdvancesDrawerOpensItsScreensAndSearchSuggests() {
        backend.msisdn = "2055550101"
        // The controller is kept so the screen can be closed at the end.
        val controller = Robolectric.buildActivity(MainChannelActivity::class.java).setup()
        val activity = controller.get()
        val banner = activity.findViewById<ViewPager>(R.id.view_pager)
        waitFor("the banner") { banner.adapter!!.count == 2 }
        // With two pages, the banner moves to 1 and then back to 0 on its own while the main
        // looper runs.
        waitFor("the banner to advance") { banner.currentItem == 1 }
        waitFor("the banner to wrap") { banner.currentItem == 0 }

        // The menu was built; the search field suggests from its fixed word list.
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // Expanding the search view brings up its text field.
        search.isIconified = false
        val field = search.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
        field.setText("Micro")
        // Three words of the list start with "Micro", and they come back in list order.
        waitFor("the suggestions") { field.adapter.count == 3 }
        assertEquals(listOf("Microsoft", "Microwave", "MicroNews"), (0..2).map { field.adapter.getItem(it) })

        val drawer = activity.findViewById<NavigationView>(R.id.navigation).menu
        mapOf(R.id.nav_history to HistoryActivity::class.java, R.id.nav_package to PackageActivity::class.java,
            R.id.nav_profile to ProfileActivity::class.java, R.id.nav_favorite to FavoriteActivity::class.java,
            R.id.nav_about to AboutActivity::class.java).forEach { (item, screen) ->
            drawer.performIdentifierAction(item, 0)
            // nextStartedActivity takes the intent off the queue, so each item is checked against
            // the screen it started.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        // HistoryActivity asks the msisdn service at header_url for the number, as the two tabs did.
        waitFor("the tabs' number requests") { backend.requests("/msisdn/ShowHeader").size == 2 }
        start(HistoryActivity::class.java)
        // Opening HistoryActivity adds one request, making three.
        waitFor("the number request") { backend.requests("/msisdn/ShowHeader").size == 3 }

        // A closed screen's banner stands still.
        controller.pause().stop().destroy()
        val shown = banner.currentItem
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Four seconds of main-looper time after destroy leave the banner on the same page.
        assertEquals(shown, banner.currentItem)
    }

    @Test
    fun searchListsTheChannelsWhoseTagsMatch() {
        // The search screen needs no number, so backend.msisdn is left unset.
        val search = start(SearchChanelActivity::class.java)
        search.findViewById<EditText>(R.id.et_search).setText("Sport")
        val grid = search.findViewById<RecyclerView>(R.id.rv_search_chanel)
        waitFor("the matches") { grid.childCount == 3 }

        assertEquals(listOf("ບານເຕະ", "ມວຍ", "ເວັບກິລາ"), texts(grid).filter { it in listOf("ບານເຕະ", "ມວຍ", "ເວັບກິລາ") })
        // One typed text sends one request, with the word in the query.
        assertEquals("/api/SearchTag?word=Sport", backend.requests("/api/SearchTag").single().path)

        // The word goes into the address encoded, so a typed space is part of it.
        search.findViewById<EditText>(R.id.et_search).setText("Boxing ")
        waitFor("the Boxing match") { grid.childCount == 1 }
        assertEquals(listOf("ມວຍ"), texts(grid).filter { it in listOf("ບານເຕະ", "ມວຍ", "ເວັບກິລາ") })
        assertEquals("/api/SearchTag?word=Boxing%20", backend.requests("/api/SearchTag").last().path)
    }

    @Test
    fun languageDialogListsLaoThenEnglishAndAChoiceRestartsMainActivityInIt() {
        backend.msisdn = "2055550101"
        val activity = start(MainChannelActivity::class.java)
        // The language item opens the dialog built by DialogUtil.
        activity.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.nav_language, 0)
        val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_flag)
        // A flag is 48x32; the placeholder and the error icon are square.
        fun flag(row: Int) = rows.getChildAt(row).findViewById<ImageView>(R.id.iv_flag).drawable
        // 48 by 32 gives 48*2 == 32*3, and a square drawable fails the check, so this waits until
        // both real flags are shown.
        waitFor("the flags") { (0..1).all { flag(it).intrinsicWidth * 2 == flag(it).intrinsicHeight * 3 } }
        assertEquals(listOf("ລາວ", "English"), texts(rows))

        // Row 1 is English; tapping it stores "en" and starts MainActivity.
        rows.getChildAt(1).performClick()
        assertEquals("en", app.getSharedPreferences("local_prefer", Context.MODE_PRIVATE).getString("local_key", null))
        val intent = shadowOf(activity).nextStartedActivity
        // Started from that intent, MainActivity reads "en" in attachBaseContext, so its first tab
        // title is English.
        val main = start(MainActivity::class.java, intent)
        assertEquals("Home", main.findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.text)

        val english = start(MainChannelActivity::class.java)
        // A new screen also reads "en", so the fixed tab titles and the category titles both come
        // out in English.
        assertEquals(listOf("Free", "My channels", "News", "Sport"), tabs(english))
        val free = page(english, 0).first.findViewById<RecyclerView>(R.id.recycler_list).getChildAt(0)
        // Both texts of the first Free row are in English.
        assertEquals(listOf("Morning News", "News every morning"), texts(free))
        // The channel name uses the font from R.font.highland_gothic_bold when the language is
        // English.
        assertEquals(ResourcesCompat.getFont(app, R.font.highland_gothic_bold), free.findViewById<TextView>(R.id.tv_name).typeface)
    }

    @Test
    fun numberWithoutPackageGetsAnEmptyMyChannelsTabWithTheNoChannelLabel() {
        backend.msisdn = "2055550101"
        // Tab 1 is My channels, here for a number that holds no package.
        val (page, names) = page(start(MainChannelActivity::class.java), 1)
        assertEquals(emptyList<String>(), names)
        assertTrue(page.findViewById<View>(R.id.tv_no_chanel).isShown)
    }

    @Test
    fun noMsisdnInAListTabShowsTheNetworkAlertThenTheNoChannelLabel() {
        // With no number from the header service, both list tabs raise the network alert.
        backend.msisdn = null
        val activity = start(MainChannelActivity::class.java)
        val alerts = { ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>() }
        waitFor("the alerts of the Free and My channels tabs") { alerts().size == 2 }
        alerts().forEach {
            assertEquals(activity.getString(R.string.alert_ltc_network), it.contentView!!.text.toString())
            // Tapping the positive button dismisses each alert in turn.
            it.getActionButton(DialogAction.POSITIVE).performClick()
        }
        val pager = activity.findViewById<ViewPager>(R.id.viewpager_main)
        (0..1).forEach {
            val page = (pager.adapter!!.instantiateItem(pager, it) as Fragment).view!!
            assertTrue(page.findViewById<View>(R.id.tv_no_chanel).isShown)
        }
        // Without a number, no My channels request is ever sent.
        assertEquals(0, backend.requests("/api/MyChanel").size)
    }

    /** Waits, with the main thread held, until the backend has the requests; their answers then wait there. */
    private fun held(path: String, count: Int) {
        // idle is false, so the main looper is not run and the answers queue on it.
        waitFor(path, idle = false) { backend.requests(path).size >= count }
        // The extra wait leaves time for the answers to reach the queue before the test moves on.
        Thread.sleep(300)
    }

    @Test
    fun aFailedNumberRequestOffersRefreshWhoseLateAnswerADroppedTabIgnores() {
        // header_url points to a path the backend does not serve, so the number request fails.
        app.getSharedPreferences("local_prefer", Context.MODE_PRIVATE).edit().putString("header_url", backend.baseUrl + "none/").commit()
        val activity = start(MainChannelActivity::class.java)
        val pager = activity.findViewById<ViewPager>(R.id.viewpager_main)
        val page = page(activity, 0).first
        // The failed request leaves a refresh button and no progress bar on the Free tab.
        assertTrue(page.findViewById<View>(R.id.btn_refresh).isShown)
        assertEquals(View.GONE, page.findViewById<View>(R.id.pb_chanel_list).visibility)

        page.findViewById<View>(R.id.btn_refresh).performClick()
        // Refresh sends the My channels request, whose answer is then held.
        held("/api/MyChanel", 1)
        // Two pages away the tab is dropped before the answer arrives.
        pager.setCurrentItem(3, false)
        // Idling delivers the held answer to the dropped tab's page; the test passes if that
        // throws nothing.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aNumberArrivingAfterItsTabWasDroppedLoadsNothing() {
        backend.msisdn = "2055550101"
        val activity = start(MainChannelActivity::class.java)
        val pager = activity.findViewById<ViewPager>(R.id.viewpager_main)
        page(activity, 0)
        pager.setCurrentItem(3, false)
        // Tab 3 is selected without animation, and the wait ends once its Sport list has been
        // requested.
        waitFor("the Sport tab") { backend.requests("/api/ListChanel/20").isNotEmpty() }
        // The number requests counted so far, so the next two can be told apart.
        val asked = backend.requests("/msisdn/ShowHeader").size
        // Free and My channels come back and ask for the number; they are dropped before it arrives.
        pager.setCurrentItem(0, false)
        // Both returning tabs have asked for the number, and their answers wait on the held
        // looper.
        held("/msisdn/ShowHeader", asked + 2)
        val lists = backend.requests("/api/MyChanel").size
        pager.setCurrentItem(3, false)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(300)
        // The late numbers started no My channels request.
        assertEquals(lists, backend.requests("/api/MyChanel").size)
    }

    @Test
    fun errorAnswersToastTheFixedMessageFor500AndTheServersBodyOtherwise() {
        val settings = app.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        // The stand-in answers a GET on MyChanel, which has no body, with 500.
        settings.edit().putString("main_url", backend.mainUrl + "MyChanel?").commit()
        start(MainChannelActivity::class.java)
        // A 500 answer shows the app's fixed message rather than the server's body.
        waitFor("the 500 toast") { ShadowToast.getTextOfLatestToast() == "System error, please try again." }

        settings.edit().putString("main_url", backend.baseUrl + "none/").commit()
        start(MainChannelActivity::class.java)
        // Other errors show the server's body, which for a path the backend does not serve is "Not
        // found".
        waitFor("the 404 toast") { ShadowToast.getTextOfLatestToast() == "Not found" }
    }
}
