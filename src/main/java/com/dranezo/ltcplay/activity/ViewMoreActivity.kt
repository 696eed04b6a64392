/*
 * Shows a list of Chanel items in a three-column grid under a toolbar title, both read from the
 * launching Intent under the TITLE and LIST_CHANEL keys. onCreate sets up the toolbar first and
 * then fills the grid. The up arrow finishes the activity.
 */
package com.dranezo.ltcplay.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.adapter.ListChannelAdapter
import com.dranezo.ltcplay.model.response.Chanel
import kotlinx.android.synthetic.main.activity_view_more.*

class ViewMoreActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_more)
        updateTitle()
        initInstance()
    }

    private fun initInstance(){

        // Callers must supply LIST_CHANEL, because casting a missing (null) extra to a non-null
        // List throws.
        val list = intent.getParcelableArrayListExtra<Chanel>(LIST_CHANEL) as List<Chanel>
        rv_list_chanel.layoutManager = GridLayoutManager(this,3)
        val  rvAdapter = ListChannelAdapter(this)
        rv_list_chanel.adapter = rvAdapter
        rvAdapter.setItems(list)
        rvAdapter.notifyDataSetChanged()
    }


    private fun updateTitle(){
        // setSupportActionBar must run before supportActionBar is read, or that value is null and
        // the up arrow and title settings are skipped.
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(false)
        tv_toolbar_title.text = intent.getStringExtra(TITLE)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val TITLE = "title"
        const val LIST_CHANEL = "list_chanel"
    }
}
