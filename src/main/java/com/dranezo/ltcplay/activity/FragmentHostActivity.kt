/*
 * Subclasses pass a string resource for the title and a factory for the fragment. onCreate
 * inflates the shared layout and setToolbar fills its toolbar. On a first start, the factory's
 * fragment is then added to R.id.container. The back arrow finishes the screen, and
 * attachBaseContext applies the stored language before any resource is read.
 */
package com.dranezo.ltcplay.activity

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.manager.MyContextWrapper

/**
 * A screen with a back arrow and the given title that hosts one fragment.
 */
abstract class FragmentHostActivity(private val titleId: Int, private val newFragment: () -> Fragment) :
    AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)

        // setToolbar finds views in the layout, so it must follow setContentView.
        setToolbar()
        // A recreated screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, newFragment())
                .commit()
        }
    }

    private fun setToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The built-in title is hidden, so only the layout's own TextView shows titleId.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tv_toolbar_title).text = getString(titleId)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun attachBaseContext(newBase: Context?) {
        val sharedPref = newBase?.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        // With no stored choice the language is "lo"; MyContextWrapper.wrap leaves the context as
        // it is for a null or empty code.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPref?.getString("local_key", "lo")))
    }
}
