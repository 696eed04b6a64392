/*
 * Shows history in a vertical RecyclerView backed by a HistoryAdapter. Once set up, it sends a GET
 * for ShowHeader, built from a base URL saved under header_url, through the application's shared
 * Volley queue. A reply that contains "No Msisdn" opens a dialog whose Ok button closes the
 * activity. Errors show a toast: a generic message for status 500 or when the error body can't be
 * read, and the body text itself otherwise. attachBaseContext applies the stored language as on
 * the other screens.
 */
package com.dranezo.ltcplay.activity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.dranezo.ltcplay.MainApplication
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.adapter.HistoryAdapter
import com.dranezo.ltcplay.manager.MyContextWrapper

class HistoryActivity : AppCompatActivity() {
    private lateinit var historyAdapter: HistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        setToolbar()
        initInstance()
    }

    private fun setToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tv_toolbar_title).text = getString(R.string.history)
    }
    private fun initInstance() {
        historyAdapter = HistoryAdapter(this)
        val mLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.recycler_view).adapter = historyAdapter
        // The header check starts only after the list is attached, so the dialog or toast appears
        // over a built screen.
        getHeader()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.getItemId()) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun attachBaseContext(newBase: Context?) {
        val sharedPref = newBase?.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPref?.getString("local_key", "lo")))
    }

    private fun getHeader() {
        // The endpoint name is appended with no separator, so any trailing slash must already be
        // part of the stored base URL.
        val url = getSharedPreferences("local_prefer", Context.MODE_PRIVATE).getString("header_url", "") + "ShowHeader"

        val stringReq = object : StringRequest(Request.Method.GET, url, Response.Listener<String> { response ->
            if(response.toString().replace("\"", "").contains("No Msisdn")){
                showDialogPackagePlay(getString(R.string.alert_ltc_network), "Fail!!");
            }
        }, Response.ErrorListener { error ->
            val statusCode = error.networkResponse?.statusCode
            try {
                // networkResponse is null when no response arrived, as with a timeout or no
                // connection. Dereferencing it then throws, and the catch shows the generic
                // message.
                val utf8String = error.networkResponse.data.toString(charset("utf-8"))
                if (statusCode == 500) {
                    Toast.makeText(applicationContext, "System error, please try again.", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(applicationContext, utf8String, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(applicationContext, "System error, please try again.", Toast.LENGTH_SHORT).show()
            }
        })
        {
            // Overridden only to log the status code. Parsing is left to StringRequest.
            override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
                Log.i("STATUS_CODE", response?.statusCode.toString())
                return super.parseNetworkResponse(response)
            }
        }

        // If the application instance is null, the safe call skips it and no request is sent.
        MainApplication.instance?.addToRequestQueue(stringReq)
    }

    private fun showDialogPackagePlay(msg: String, title: String){
        MaterialStyledDialog.Builder(this)
                .setTitle(title)
                .setDescription(msg)
                .setHeaderColor(R.color.colorAccent)
                .setIcon(R.drawable.ic_play_arrow_white_24dp)
                .setStyle(Style.HEADER_WITH_ICON)
                .setPositiveText("Ok")
                .onPositive { dialog, _ ->
                    dialog.dismiss()
                    // Closes History after the user acknowledges the network alert.
                    finish()
                }
                .show()
    }
}
