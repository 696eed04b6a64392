/*
 * onCreate inflates the layout and sets the toolbar to the app name with a back arrow. It then
 * asks Glide for the IMAGE_URL extra and puts the result into R.id.iv_full_image. A loading
 * drawable shows while the picture loads, and a warning icon shows if the load fails. The back
 * arrow finishes the screen, and attachBaseContext applies the stored language as the other
 * screens do.
 */
package com.dranezo.ltcplay.activity

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.manager.MyContextWrapper

/**
 * Shows the picture at the "image_url" extra across the screen.
 */
class FullImageActivity : AppCompatActivity() {

    companion object {
        /**
         * The extra key callers must put the picture's address under.
         */
        const val IMAGE_URL = "image_url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image)

        setToolbar()
        initInstance()
    }

    private fun initInstance() {
        val options = RequestOptions()
            .placeholder(R.drawable.loading)
            .error(R.drawable.ic_warning_white_48dp)
            .fitCenter()
        // A missing extra loads nothing and leaves the error image.
        Glide.with(this).setDefaultRequestOptions(options)
            .load(intent.getStringExtra(IMAGE_URL))
            .into(findViewById<ImageView>(R.id.iv_full_image))
    }

    private fun setToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tv_toolbar_title).text = getString(R.string.app_name)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun attachBaseContext(newBase: Context?) {
        val sharedPref = newBase?.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPref?.getString("local_key", "lo")))
    }
}
