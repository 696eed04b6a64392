/*
 * onCreate inflates the layout, puts the TITLE extra in the toolbar's TextView beside a back
 * arrow, and loads the URL extra into R.id.web_view with JavaScript on. The back arrow finishes
 * the screen, whatever page the view has reached. attachBaseContext applies the stored language.
 */
package com.dranezo.ltcplay.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.manager.MyContextWrapper

/**
 * Shows the "title" extra in the toolbar and opens the "url" extra in a web view.
 */
class WebViewJavaActivity : AppCompatActivity() {

    companion object {
        const val TITLE = "title"
        /**
         * The extra keys callers must use.
         */
        const val URL = "url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_java)

        setToolbar()
        initInstance()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initInstance() {
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // Links open inside this view instead of in a browser.
        webView.webViewClient = WebViewClient()
        val url = intent.getStringExtra(URL)
        // Without the extra the view stays blank.
        if (url != null) {
            webView.loadUrl(url)
        }
    }

    private fun setToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // A missing title extra leaves the title empty.
        findViewById<TextView>(R.id.tv_toolbar_title).text = intent.getStringExtra(TITLE)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The arrow closes the screen; it does not step back through the view's history.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun attachBaseContext(newBase: Context?) {
        val sharedPref = newBase?.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPref?.getString("local_key", "lo")))
    }
}
