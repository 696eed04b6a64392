/*
 * showDialogFlag builds a titleless dialog around a RecyclerView. It gives FlagAdapter three lists
 * that line up by index: the flag drawable, the language name and the locale code.
 */
package com.dranezo.ltcplay.util

import android.app.Dialog
import android.content.Context
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.adapter.FlagAdapter

class DialogUtil(val context: Context) {

    /**
     * Lists the languages, Lao first. FlagAdapter stores the choice and restarts MainActivity.
     */
    fun showDialogFlag() {
        val flagImage = arrayListOf(R.drawable.flag_lao, R.drawable.flag_english)
        val language = arrayListOf(
            context.getString(R.string.lang_lao),
            context.getString(R.string.lang_english)
        )
        // The code at each index belongs to the flag and name there: "lo" at 0 and "en" at 1.
        val local = arrayListOf("lo", "en")

        val dialog = Dialog(context)
        // A window feature must be requested before content is set, so this call precedes
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_flag)
        val rvFlag = dialog.findViewById<RecyclerView>(R.id.rv_flag)
        rvFlag.layoutManager = LinearLayoutManager(context)
        rvFlag.adapter = FlagAdapter(flagImage, language, local, context)
        dialog.show()
    }
}
