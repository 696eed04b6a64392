/*
 * Holds one slide page's image view and paints the whole item background from a color resource.
 */
package com.dranezo.ltcplay.adapter

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dranezo.ltcplay.R

class SampleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val ivSlide = itemView.findViewById<ImageView>(R.id.iv_slide)!!

    /**
     * colorCode is a color resource id resolved against the item's context, not a raw ARGB value.
     */
    fun setData(colorCode : Int){
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, colorCode))
    }
}
