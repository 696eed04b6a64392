/*
 * Shows slider cards sized from the screen width, loads each card's image with Glide and opens a
 * web page or a full-size image on tap. setItemMargin has to run before updateDisplayMetrics,
 * since the card width is computed once from whatever margin is set at that moment.
 */
package com.dranezo.ltcplay.adapter

import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.activity.FullImageActivity
import com.dranezo.ltcplay.activity.WebViewJavaActivity
import com.dranezo.ltcplay.manager.CovertImageManager
import com.dranezo.ltcplay.model.response.AdsRecommend

class RVPagerAdapter(val context: Context, private val metrics: DisplayMetrics): RecyclerView.Adapter<SampleViewHolder>() {

    internal fun setItemMargin(itemMargin: Int) {
        this.itemMargin = itemMargin
    }

    internal fun updateDisplayMetrics() {
        // Example: a 1080 px wide screen with a 40 px margin gives 1000 px cards.
        itemWidth = metrics.widthPixels - itemMargin * 2
    }

    private var itemMargin:Int = 0

    var items: List<AdsRecommend> = ArrayList()

    private var itemWidth:Int = 0

    private val convertImageManager = CovertImageManager(context)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SampleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_card, parent, false)
        return SampleViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SampleViewHolder, position: Int) {
        // The first and last cards grow by one margin, which their outer padding takes up, so the
        // end cards sit one margin from the screen edge. With a single item only the first-card
        // branch applies.
        var width = itemWidth
        if (position == 0) {
            width += itemMargin
            holder.itemView.setPadding(itemMargin, 0, 0, 0)
        } else if (position == itemCount - 1) {
            width += itemMargin
            holder.itemView.setPadding(0, 0, itemMargin, 0)
        } else {
            holder.itemView.setPadding(0, 0, 0, 0)
        }
        val layoutParams = holder.itemView.layoutParams
        // A plain LayoutParams replaces the old one, keeping its height and setting the computed
        // width.
        holder.itemView.layoutParams = ViewGroup.LayoutParams(width, layoutParams.height)

        val options = RequestOptions()
            .placeholder(R.drawable.loading)
            .error(R.drawable.ic_warning_white_48dp)
            .fitCenter()

        Glide.with(context)
            .setDefaultRequestOptions(options)
            .load(items[position].image)
            .into(holder.ivSlide)

        // A windowstype of "url" opens the item's url in WebViewJavaActivity, and any other value
        // opens its image in FullImageActivity. The listener reads items at the position captured
        // when the card was bound.
        holder.ivSlide.setOnClickListener {
            if (items[position].windowstype == "url") {
                val intent = Intent(context, WebViewJavaActivity::class.java)
                intent.putExtra("title", "LTC Play")
                intent.putExtra("url", items[position].url)
                context.startActivity(intent)
            } else {
                val intent = Intent(context, FullImageActivity::class.java)
                intent.putExtra("image_url", items[position].image)
                context.startActivity(intent)
            }
        }
    }
}
