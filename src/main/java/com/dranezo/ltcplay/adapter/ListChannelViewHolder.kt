/*
 * Holds the four views of a channel card, found once when the holder is created so that binding
 * does not search the layout again. The !! makes a missing id fail at creation.
 */
package com.dranezo.ltcplay.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.view.LabelLayout

class ListChannelViewHolder(view: View) : RecyclerView.ViewHolder(view){
    val ivLogo : ImageView
    val tvName : TextView
    val tvDescription : TextView
    val labelLayout : LabelLayout

    init {
        ivLogo = view.findViewById<ImageView>(R.id.iv_logo)!!
        tvName = view.findViewById<TextView>(R.id.tv_name)!!
        tvDescription = view.findViewById<TextView>(R.id.tv_description)!!
        labelLayout = view.findViewById<LabelLayout>(R.id.label_layout)!!
    }
}
