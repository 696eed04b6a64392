/*
 * Feeds a ViewPager with one page per AdsRecommend, each an inflated layout whose ImageView Glide
 * fills from the item's image URL. Pages are built and added in instantiateItem and removed in
 * destroyItem, and the page view itself is the key that isViewFromObject matches. After calling
 * updateItems, the caller must call notifyDataSetChanged for the pager to see the new count.
 */
package com.dranezo.ltcplay.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.manager.CovertImageManager
import com.dranezo.ltcplay.model.response.AdsRecommend

class SlidingImageAdapter(context: Context) : PagerAdapter() {
    var items: List<AdsRecommend> = ArrayList<AdsRecommend>()
    // JvmName keeps it apart from the property's own setter, which has the same JVM signature.
    @JvmName("updateItems")
    fun setItems(items: List<AdsRecommend>) { this.items = items }
    private val convertImageManager = CovertImageManager(context)
    val context: Context

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        val imageLayout = inflater.inflate(R.layout.slidingimages_layout, container, false)!!
        val imageView = imageLayout.findViewById<ImageView>(R.id.image)
        // Shows the loading drawable while fetching and the warning icon if the load fails, scaled
        // to fit inside the view.
        val options: RequestOptions = RequestOptions().placeholder(R.drawable.loading).error(R.drawable.ic_warning_white_48dp)
                .fitCenter()
        Glide.with(context).setDefaultRequestOptions(options)
                .load(items.get(position).image)
                .into(imageView)
        // The pager expects instantiateItem to attach the page to the container itself.
        container.addView(imageLayout)
        imageLayout.setOnClickListener {
        }

        return imageLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * The page count follows the current items list, so an empty list shows no pages.
     */
    override fun getCount(): Int {
        return items.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // An identity check is enough because instantiateItem returns the inflated view as its
        // key.
        return view == `object`
    }

    init {
        this.context = context
    }
}
