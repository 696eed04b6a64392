/*
 * onCreate inflates the layout and fills the toolbar with the app name and no back arrow.
 * initInstance then gives the ViewPager a MainTabAdapter and links the TabLayout to it. On a first
 * start, the KEY_SELECT_TAB extra picks the starting page. The toolbar menu opens the search and
 * channel screens, and attachBaseContext applies the stored language, so the tab titles come out
 * in it.
 */
package com.dranezo.ltcplay.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.fragment.DataFragment
import com.dranezo.ltcplay.fragment.FavoriteFragment
import com.dranezo.ltcplay.fragment.HistoryFragment
import com.dranezo.ltcplay.fragment.HomeFragment
import com.dranezo.ltcplay.fragment.PackageFragment
import com.dranezo.ltcplay.fragment.UsageFragment
import com.dranezo.ltcplay.manager.MyContextWrapper

/**
 * The home hub: one tab per fragment. KEY_SELECT_TAB names the tab to open first, by one of
 * TAB_KEYS; any other value leaves the first tab.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        const val KEY_SELECT_TAB = "KEY_SELECT_TAB"
        /**
         * Positions in this array must match the branches of getItem and getPageTitle, and
         * getCount is its size; adding a tab means changing all three.
         */
        val TAB_KEYS = arrayOf("home", "package", "usage", "data", "history", "favorite")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setToolbar()
        initInstance(savedInstanceState)
    }

    private fun setToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tv_toolbar_title).text = getString(R.string.app_name)
    }

    private fun initInstance(savedInstanceState: Bundle?) {
        val viewPager = findViewById<ViewPager>(R.id.view_pager_main)
        viewPager.adapter = MainTabAdapter(supportFragmentManager)
        // setupWithViewPager builds one tab per page, each titled by getPageTitle.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)

        // A restored screen keeps the tab it was on.
        if (savedInstanceState == null) {
            // indexOf gives -1 for a missing or unknown extra; e.g. "usage" gives 2, the
            // UsageFragment page.
            val index = TAB_KEYS.indexOf(intent.getStringExtra(KEY_SELECT_TAB))
            // Index 0 is already the current page and -1 is no page, so only a positive index
            // moves the pager.
            if (index > 0) {
                viewPager.currentItem = index
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> {
                startActivity(Intent(this, SearchChanelActivity::class.java))
                // Returning true marks the item as handled; any other item goes to super.
                return true
            }
            R.id.action_channels -> {
                startActivity(Intent(this, MainChannelActivity::class.java))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun attachBaseContext(newBase: Context?) {
        val sharedPref = newBase?.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPref?.getString("local_key", "lo")))
    }

    /**
     * The pages in TAB_KEYS order.
     */
    private inner class MainTabAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Called only when the fragment manager holds no fragment for the position yet; position 0
         * falls to else, the home page.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                1 -> PackageFragment.newInstance()
                2 -> UsageFragment.newInstance()
                3 -> DataFragment.newInstance()
                4 -> HistoryFragment.newInstance()
                5 -> FavoriteFragment.newInstance()
                else -> HomeFragment.newInstance()
            }
        }

        override fun getCount(): Int = TAB_KEYS.size

        /**
         * Same position mapping as getItem, so each tab's title matches its page.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                1 -> getString(R.string.tab_package)
                2 -> getString(R.string.tab_usage)
                3 -> getString(R.string.tab_data)
                4 -> getString(R.string.tab_history)
                5 -> getString(R.string.tab_favorite)
                else -> getString(R.string.tab_home)
            }
        }
    }
}
