/*
 * Hosts the main channel screen: a drawer with a collapsing toolbar, an auto-advancing ad banner
 * and tabbed category pages, all filled from two Volley GET requests built on the stored main_url.
 * onCreate sets up the toolbar and drawer toggle first, because onPostCreate and
 * onOptionsItemSelected both use that toggle. initInstance then starts the category request,
 * builds the banner adapter, starts the ad request and starts a self-reposting Runnable on the
 * main-thread handler that steps the banner every 3 seconds. onDestroy clears that handler. The
 * response listeners fill imagesSlide and the adapters, and they show a toast on error.
 */
package com.dranezo.ltcplay.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.viewpager.widget.ViewPager
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.dranezo.ltcplay.MainApplication
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.adapter.MainPagerAdapter
import com.dranezo.ltcplay.adapter.SlidingImageAdapter
import com.dranezo.ltcplay.manager.CovertImageManager
import com.dranezo.ltcplay.manager.MyContextWrapper
import com.dranezo.ltcplay.manager.RSAKotlinManager
import com.dranezo.ltcplay.model.TbChanel
import com.dranezo.ltcplay.model.response.AdsRecommend
import com.dranezo.ltcplay.model.response.CategoryPlay
import com.dranezo.ltcplay.util.DialogUtil
import com.dranezo.ltcplay.util.ProgressDialogUtil
import kotlinx.android.synthetic.main.activity_main_channel.*

class MainChannelActivity : AppCompatActivity() {

    private lateinit var actionBarDrawerToggle: ActionBarDrawerToggle
    private lateinit var context: Context
    private lateinit var rsaKotlinManager: RSAKotlinManager
    private lateinit var convertImageManager: CovertImageManager
    private lateinit var imagesSlide: ArrayList<String>
    // Overwritten only by onPageScrollStateChanged, which stores the scroll state value rather
    // than a page position.
    private var currentPage = 0   // position slide image banner....
    private lateinit var adapter: SlidingImageAdapter
    // Holds FIRST_TIME_PAGE until the banner Runnable's first run, and MANY_TIME_PAGE afterwards.
    private var timePage = 0
    // Created with the activity on the main thread, so the banner loop may touch views.
    private val handler = Handler()
    // Re-read from preferences on every access, so each request is built on the value stored at
    // that moment.
    private val mainUrl get() = getSharedPreferences("local_prefer", Context.MODE_PRIVATE).getString("main_url", "")

    companion object {
        const val FIRST_TIME_PAGE = 0
        const val MANY_TIME_PAGE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_channel)
        setToolbar()
        initInstance()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback, which stops the banner loop once the
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The toggle must be created here, before onPostCreate calls syncState on this lateinit
        // field.
        actionBarDrawerToggle =
            ActionBarDrawerToggle(this, drawerLayout, R.string.open_drawer, R.string.close_drawer)
        drawerLayout.addDrawerListener(actionBarDrawerToggle)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // change toolbar title...
        app_bar_layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            var isShow = true
            var scrollRange = -1
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // The total scroll range is cached on the first offset callback and is not updated
                // after that.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout!!.totalScrollRange
                }
                // verticalOffset runs from 0 down to minus the range, so the sum is 0 only when
                // the bar is fully collapsed. For example, with a range of 300, an offset of -300
                // shows the app name.
                if (scrollRange + verticalOffset == 0) {
                    collapsing_toolbar.title = getString(R.string.app_name)
                    isShow = true
                } else if (isShow) {
                    collapsing_toolbar.title = ""
                    isShow = false
                }
            }
        })

    }

    private fun initInstance() {
        context = this

        // function category play, connect api....
        getCategoryPlay()

        // RSA manager
        rsaKotlinManager = RSAKotlinManager()
        // imagesSlide and the banner adapter are assigned before getAdsRecommend runs, so its
        // response listener finds both lateinit fields set.
        convertImageManager = CovertImageManager(context)

        // Slide image banner
        imagesSlide = ArrayList()
        adapter = SlidingImageAdapter(context)
        view_pager.adapter = adapter
        indicator.setViewPager(view_pager)


        // after get ads recommend data ---> show banner imageview....
        getAdsRecommend()

        // advance the banner every 3 seconds, wrapping back to the first image
        object : Runnable {
            override fun run() {
                // The Runnable is called directly once, so the first pass only flips the flag, and
                // the first real slide change happens 3 seconds later.
                if (timePage == FIRST_TIME_PAGE) {
                    timePage = MANY_TIME_PAGE // change first load
                } else {
                    // Wraps from the last image to the first. With 3 images and currentItem 2, the
                    // size 3 equals 2 + 1, so the pager returns to item 0.
                    if (imagesSlide.size == view_pager.currentItem + 1) {
                        view_pager.setCurrentItem(0, true)
                    } else {
                        view_pager.setCurrentItem(view_pager.currentItem + 1, true)
                    }
                }
                // Reposts itself, so the loop runs until onDestroy removes it.
                handler.postDelayed(this, 3000)
            }
        }.run()

        // setup circle page indicator
        val density = resources.displayMetrics.density
        // Converts 5 dp to pixels for the indicator dot. A density of 2.0 gives a radius of 10 px.
        indicator.radius = 5 * density
        indicator.setOnPageChangeListener(pageChangeListener)


        navigation.setNavigationItemSelectedListener(object :
            NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.nav_history -> {
                        val intent = Intent(context, HistoryActivity::class.java)
                        startActivity(intent)
                    }
                    R.id.nav_package -> {
                        val intent = Intent(context, PackageActivity::class.java)
                        startActivity(intent)
                    }
                    R.id.nav_language -> {
                        val dialogLanguage = DialogUtil(context)
                        dialogLanguage.showDialogFlag()
                    }
                    R.id.nav_profile -> {
                        val intent = Intent(context, ProfileActivity::class.java)
                        startActivity(intent)
                    }
                    R.id.nav_favorite -> {
                        val intent = Intent(context, FavoriteActivity::class.java)
                        startActivity(intent)
                    }
                    else -> {
                        val intent = Intent(context, AboutActivity::class.java)
                        startActivity(intent)
                    }
                }
                // Returning false tells NavigationView not to show the tapped item as selected.
                return false
            }
        })

    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {
            currentPage = state
        }
    }

    private fun getAdsRecommend() {
        val stringRequest = StringRequest(Request.Method.GET, mainUrl + "AdsRecommend",
            Response.Listener { response ->
                val result = response.toString()
                // The body is parsed as a JSON array. Each entry's image is appended to
                // imagesSlide, which the banner loop uses to know when to wrap around.
                val items = Gson().fromJson(result, Array<AdsRecommend>::class.java).toList()
                items.forEach {
                    imagesSlide.add(it.image)
                }
                adapter.setItems(items)
                adapter.notifyDataSetChanged()
            },
            Response.ErrorListener { error ->
                val statusCode = error.networkResponse?.statusCode

                try {
                    // If there is no network response, reading its data throws, and the catch
                    // below shows the generic message instead.
                    val responseBody = String(error.networkResponse.data, charset("utf-8"))
                    // A 500 status gets the fixed message. Any other status shows the raw response
                    // body as the toast text.
                    if (statusCode != null && statusCode == 500) {       // if error occurs in internal server of managing system
                        Toast.makeText(context, "System error, please try again.", Toast.LENGTH_SHORT).show()
                    } else
                        Toast.makeText(context, responseBody, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Toast.makeText(context, "System error, please try again.", Toast.LENGTH_SHORT).show()
                }
            })

        // Volley calls these listeners back on the main thread, so they can update the adapter and
        // show toasts directly.
        MainApplication.instance?.addToRequestQueue(stringRequest)
    }

    private fun getCategoryPlay() {

        // This local adapter shadows the banner adapter field, so this method only feeds the tab
        // pager.
        val adapter = MainPagerAdapter(supportFragmentManager, this)
        viewpager_main.adapter = adapter
        tabs_main.setupWithViewPager(viewpager_main)

        val progressDialog = ProgressDialogUtil(this)
        // Both listeners hide the dialog before doing anything else, so it is closed on success
        // and on failure.
        progressDialog.showDialog()

        // connect to api....
        val stringRequest = StringRequest(Request.Method.GET, mainUrl + "CategoryPlay",
            Response.Listener { response ->
                progressDialog.hideDialog()

                val resultData = response.toString()
                // The JSON array becomes the list of categories given to the pager adapter, which
                // drives the tabs linked by setupWithViewPager.
                val items = Gson().fromJson(resultData, Array<CategoryPlay>::class.java).toList()

                adapter.setItems(items)
                adapter.notifyDataSetChanged()
            },
            Response.ErrorListener { error ->
                progressDialog.hideDialog()
                val statusCode = error.networkResponse?.statusCode

                // if there are error
                try {
                    val responseBody = String(error.networkResponse.data, charset("utf-8"))
                    // This error handling matches getAdsRecommend, except that the toasts use the
                    // application context.
                    if (statusCode != null && statusCode == 500) {       // if error occurs in internal server of managing system
                        Toast.makeText(applicationContext, "System error, please try again.", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        Toast.makeText(applicationContext, responseBody, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(applicationContext, "System error, please try again.", Toast.LENGTH_SHORT).show()
                }

            })
        MainApplication.instance?.addToRequestQueue(stringRequest)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncing after the activity's state is restored keeps the drawer indicator matching
        // whether the drawer is open or closed.
        actionBarDrawerToggle.syncState()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_channel_menu, menu)
        val item = menu?.findItem(R.id.action_search)
        val searchView: SearchView = item?.actionView as SearchView
        // Reaches the SearchView's inner text field by its framework id so its drop-down
        // background can be set.
        val complete = searchView.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
        complete.setDropDownBackgroundResource(android.R.color.white)

        // load all tbChannel in local sqlite
        val tbChannel = TbChanel.listAll(TbChanel::class.java)
        // The stored channels are only logged as JSON here and are not used by the search view.
        Log.i("tbChanel", Gson().toJson(tbChannel))


        // The drop-down suggestions are this fixed array of 8 strings.
        val suggestions = arrayOf(
            "Apple",
            "Amazon",
            "Amd",
            "Microsoft",
            "Microwave",
            "MicroNews",
            "Intel",
            "Intelligence"
        )
        val autoCompleteAdapter =
            ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, suggestions)
        complete.setAdapter(autoCompleteAdapter)
        complete.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    val selection = parent.getItemAtPosition(position)
                    // Puts the chosen suggestion's text into the field when it is tapped.
                    complete.setText(selection.toString())
                }
            }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }

            // Returning false in both callbacks leaves the query handling to the SearchView's
            // default behaviour.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toggle handles the home button by opening or closing the drawer, and it reports true
        // when it has done so.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun attachBaseContext(newBase: Context?) {
        // Runs before onCreate, so preferences are read from newBase here instead of through the
        // activity.
        val sharedPreferences = newBase?.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        // The stored local_key value, or "lo" when none is stored, is passed to
        // MyContextWrapper.wrap along with the base context.
        super.attachBaseContext(
            MyContextWrapper.wrap(
                newBase,
                sharedPreferences?.getString("local_key", "lo")
            )
        )
    }
}
