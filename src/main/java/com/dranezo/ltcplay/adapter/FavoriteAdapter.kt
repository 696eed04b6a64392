/*
 * Inflates the channel-detail card for a RecyclerView of favorites and reports a fixed count of
 * three rows. onBindViewHolder sets nothing, so each row shows the layout as inflated.
 */
package com.dranezo.ltcplay.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dranezo.ltcplay.R

class FavoriteAdapter() :
    RecyclerView.Adapter<FavoriteViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_item_channel_detail, parent, false)
        return FavoriteViewHolder(view)
    }

    override fun getItemCount(): Int = 3

    override fun onBindViewHolder(holder: FavoriteViewHolder, position: Int) {
    }

}
