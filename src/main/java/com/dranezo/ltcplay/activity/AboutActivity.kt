/*
 * Shows the about text in the user's chosen language. On create it reads the saved language code
 * from local_prefer, with "lo" as the default, builds an APIController over ServiceVolley and asks
 * it for AboutLTCPlay. The callback parses the reply as a JSON array and renders, as HTML in the
 * about label, the note whose lang equals the saved code. attachBaseContext wraps the base context
 * with the same stored code before the activity starts, so resources load in that language.
 */
package com.dranezo.ltcplay.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.manager.APIController
import com.dranezo.ltcplay.manager.Contextor
import com.dranezo.ltcplay.manager.MyContextWrapper
import com.dranezo.ltcplay.manager.ServiceVolley
import com.dranezo.ltcplay.model.response.AboutLTCPlay

class AboutActivity : AppCompatActivity() {

    private lateinit var apiController: APIController
    private var lang:String? = "Lang"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setToolbar()
        initInstance()
    }

    private fun initInstance(){
        val sharedPref = getSharedPreferences("local_prefer", Context.MODE_PRIVATE)
        // The value read here is the one compared with each note's lang in the fetch callback, so
        // it must be set before getAboutLTCPlay runs.
        lang = sharedPref.getString("local_key", "lo")

        apiController = APIController(ServiceVolley())
        getAboutLTCPlay()
    }

    private fun setToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tv_toolbar_title).text = getString(R.string.about)
    }

    private fun getAboutLTCPlay(){
        apiController.get("AboutLTCPlay"){ result ->
            try {
                val gson = Gson()
                val aboutResult = gson.fromJson(result, Array<AboutLTCPlay>::class.java).toList()

                // Only the first array element is read. An empty array or malformed JSON throws
                // here and falls into the catch below.
                aboutResult[0].notes.forEach { note ->
                    if (lang == note.lang){
                        // From Android N the compact HTML mode flag is passed. Older versions use
                        // the flagless fromHtml.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            findViewById<TextView>(R.id.lbl_about_department).text = Html.fromHtml(note.value, Html.FROM_HTML_MODE_COMPACT)
                        } else {
                            findViewById<TextView>(R.id.lbl_about_department).setText(Html.fromHtml(note.value));
                        }
                    }

                }
            }catch (e: Exception){
                // The toast uses the context held by Contextor rather than this activity.
                val context = Contextor.getInstance().getContext()
                Toast.makeText(context, "System error. Please try again.", Toast.LENGTH_LONG).show()
            }

        }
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
}
