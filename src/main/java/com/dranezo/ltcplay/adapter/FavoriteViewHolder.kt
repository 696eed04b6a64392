/*
 * Holds the logo, name, description and like-button views of one favorites card, each looked up
 * once by id when the holder is created, so binding needs no further lookups.
 */
package com.dranezo.ltcplay.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.like.LikeButton
import com.dranezo.ltcplay.R

class FavoriteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val ivLogo: ImageView = itemView.findViewById(R.id.iv_logo)
    val tvChannelName: TextView = itemView.findViewById(R.id.tv_channel_name)
    val tvDesc: TextView= itemView.findViewById(R.id.tv_description)
    val btnLike: LikeButton = itemView.findViewById(R.id.like_button)
}
