/*
 * Lists favourites in a vertical RecyclerView backed by a FavoriteAdapter, under a toolbar titled
 * with the favorite string and an up arrow that finishes the activity. attachBaseContext wraps the
 * base context with the language code stored under local_key, defaulting to "lo", so this screen's
 * resources load in the same language as the others.
 */
package com.dranezo.ltcplay.activity

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.adapter.FavoriteAdapter
import com.dranezo.ltcplay.manager.MyContextWrapper

class FavoriteActivity : AppCompatActivity() {

    private lateinit var favoriteAdapter: FavoriteAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)

        setToolbar()
        initInstance()
    }

    private fun initInstance(){
        // The adapter takes no arguments here, unlike the history screen's adapter, which is given
        // the activity.
        favoriteAdapter = FavoriteAdapter()
        val mLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.recycler_view).adapter = favoriteAdapter
    }

    private fun setToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The custom TextView in the toolbar carries the title, so the built-in title is hidden to
        // avoid showing it twice.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tv_toolbar_title).text = getString(R.string.favorite)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the up arrow is handled, by closing the screen. Every other item goes to the
        // default handling.
        when (item!!.getItemId()) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun attachBaseContext(newBase: Context?) {
        val sharedPref = newBase?.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPref?.getString("local_key", "lo")))
    }
}
