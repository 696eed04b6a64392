/*
 * Searches channels by tag as the user types and shows the results in a three-column grid. Each
 * text change in et_search sends a GET to "SearchTag" with the URL-encoded text. The callback
 * drops responses for text that is no longer in the field, parses the rest with Gson into an array
 * of Chanel and hands the list to the adapter. A response that cannot be parsed shows a toast
 * instead.
 */
package com.dranezo.ltcplay.activity

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.adapter.ListChannelAdapter
import com.dranezo.ltcplay.manager.APIController
import com.dranezo.ltcplay.manager.Contextor
import com.dranezo.ltcplay.manager.ServiceVolley
import com.dranezo.ltcplay.model.response.Chanel

class SearchChanelActivity : AppCompatActivity() {

    /**
     * Both fields are set in init, which must run before any text change can trigger getSearchTag.
     */
    private lateinit var apiController: APIController
    private lateinit var listChanelAdapter: ListChannelAdapter
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_chanel)
        setToolbar()
        
        // init runs after setContentView, because it looks up the RecyclerView and EditText by id.
        init()
        
    }

    private fun setToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val tvTitle = findViewById<TextView>(R.id.tv_toolbar_title)
        tvTitle.text = resources.getString(R.string.search)
    }

    private fun init() {
        apiController = APIController(ServiceVolley())
        listChanelAdapter = ListChannelAdapter(this)
        findViewById<RecyclerView>(R.id.rv_search_chanel).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rv_search_chanel).adapter = listChanelAdapter
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every text change sends its own request, including one for empty text. Only the
                // response for the text still in the field fills the grid.
                getSearchTag(s.toString())
            }

        })
    }

    private fun getSearchTag(tag: String) {
        // Uri.encode escapes the typed text so spaces or '&' cannot break the query, e.g. "news
        // tv" is sent as "news%20tv".
        apiController.get("SearchTag?word=${Uri.encode(tag)}") { response: String? ->
            if (tag != findViewById<EditText>(R.id.et_search).text.toString()) return@get
            try {
                // A response that is not a JSON array of channels throws here, including null, and
                // lands in the catch below.
                val channelSearch = Gson().fromJson(response, Array<Chanel>::class.java).toList()
                listChanelAdapter.setItems(channelSearch)
                // setItems only replaces the adapter's data, so the grid is redrawn through this
                // call.
                listChanelAdapter.notifyDataSetChanged()
            }catch (e: Exception){
                // The toast is shown through Contextor's context rather than this activity.
                Toast.makeText(Contextor.getInstance().getContext(),  "System error, Please try again", Toast.LENGTH_LONG).show()
            }

        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The Up button closes the search screen, and the call still falls through to super.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
