/*
 * Keeps the row view for the click listener, plus the flag image and label found once by id, for
 * FlagAdapter.
 */
package com.dranezo.ltcplay.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dranezo.ltcplay.R

class FlagViewHolder(val view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
    val ivFlag: ImageView = view.findViewById(R.id.iv_flag)
    val tvFlag: TextView = view.findViewById(R.id.tv_flag)
}
