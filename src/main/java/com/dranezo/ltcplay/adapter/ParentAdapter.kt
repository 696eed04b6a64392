/*
 * Builds a vertical home list whose row 0 is a horizontally auto-scrolling image slider and whose
 * other rows are horizontal channel lists, each fed by its own ListChannelAdapter. The caller
 * fills the four item lists through the setters. getItemCount and onBindViewHolder then map each
 * position to the free list, the my-channel list or one HomePage entry. A msisdn containing "No
 * Msisdn" drops the free and my-channel rows. The slider loop runs on the adapter's shared handler
 * and currentPage, and tapping a row's view-more icon or text opens ViewMoreActivity with that
 * row's channels and title.
 */
package com.dranezo.ltcplay.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.activity.ViewMoreActivity
import com.dranezo.ltcplay.model.response.AdsRecommend
import com.dranezo.ltcplay.model.response.Chanel
import com.dranezo.ltcplay.model.response.HomePage

/**
 * msisdn is only checked for the "No Msisdn" marker; any other value lets the free and my-channel
 * rows appear when their lists are non-empty.
 */
class ParentAdapter(val context: Context, val msisdn: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row type ids returned by getItemViewType, and row kinds passed to setListChanel and
     * openViewMore, where NORMAL_CHANEL is also what the else branches handle.
     */
    companion object {
        const val VIEW_TYPE_IMAGE_SLIDER = 0
        const val VIEW_TYPE_BODY = 1

        const val MY_CHANEL = 1
        const val FREE_CHANEL = 2
        const val NORMAL_CHANEL = 3
    }

    /**
     * lang is read once at construction and defaults to "lo". A language change needs a new
     * adapter.
     */
    val sharedPreferences: SharedPreferences = context.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)!!
    val lang: String? = sharedPreferences.getString("local_key", "lo")

    /**
     * The setters store the given list itself and none of them notifies the list, so new data
     * shows only after the caller notifies or the rows rebind.
     */
    var itemsHomePage: List<HomePage> = ArrayList()
    var itemsFree: List<Chanel> = ArrayList()
    var itemsMyChanel: List<Chanel> = ArrayList()

    var itemsImageSlide: List<AdsRecommend> = ArrayList()

    // JvmName keeps each apart from the property's own setter, which has the same JVM signature.
    @JvmName("updateItemsHomePage")
    fun setItemsHomePage(items: List<HomePage>) { this.itemsHomePage = items }
    @JvmName("updateItemsImageSlide")
    fun setItemsImageSlide(items: List<AdsRecommend>) { this.itemsImageSlide = items }
    @JvmName("updateItemsFree")
    fun setItemsFree(items: List<Chanel>) { this.itemsFree = items }
    @JvmName("updateItemsMyChanel")
    fun setItemsMyChanel(items: List<Chanel>) { this.itemsMyChanel = items }

    /**
     * Any view type other than VIEW_TYPE_IMAGE_SLIDER gets a body row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_IMAGE_SLIDER -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.recycler_image_slider, parent, false)
                ImageViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.parent_recycler, parent, false)
                BodyViewHolder(v)
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // The slider stops when its list lets go of this adapter, e.g. when the screen is closed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            VIEW_TYPE_IMAGE_SLIDER
        } else {
            VIEW_TYPE_BODY
        }
    }

    /**
     * Row 0 is always the slider, then one row per non-empty special list, then one row per
     * HomePage. Example: 4 home pages with both free and my-channel lists filled give 4 + 3 = 7
     * rows; with only the free list filled, 4 + 2 = 6.
     */
    override fun getItemCount(): Int {
        if (msisdn.contains("No Msisdn")) {
            return itemsHomePage.size + 1
        } else {
            if (itemsFree.isEmpty() && itemsMyChanel.isEmpty()) {
                return itemsHomePage.size + 1
            } else if (itemsFree.isNotEmpty() && itemsMyChanel.isNotEmpty()) {
                return itemsHomePage.size + 3
            } else {
                return itemsHomePage.size + 2
            }
        }
    }

    @SuppressLint("WrongConstant")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Row 0 rebuilds the slider on each bind: a new layout manager and a new RVPagerAdapter,
        // with the margin set before updateDisplayMetrics so the card width includes it.
        if (position == 0) {
            val imageHolder = holder as ImageViewHolder
            imageHolder.rvImageSlider.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            imageHolder.rvImageSlider.setHasFixedSize(true)
            pagerAdapter = RVPagerAdapter(
                context,
                getDisplayMetrics()
            )
            pagerAdapter.setItemMargin(context.resources.getDimension(R.dimen.pager_margin).toInt())
            pagerAdapter.updateDisplayMetrics()
            imageHolder.rvImageSlider.adapter = pagerAdapter
            pagerAdapter.items = itemsImageSlide
            pagerAdapter.notifyDataSetChanged()

            // SNAP_TO_START lines the target card's start up with the list's start instead of just
            // bringing the card into view.
            val smoothScroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(context) {
                override fun getHorizontalSnapPreference(): Int {
                    return SNAP_TO_START
                }
            }
            // One loop per adapter: a rebind of row 0 replaces the loop instead of adding one.
            handler.removeCallbacksAndMessages(null)
            // Auto-scrolls the slider, waiting longer on the first page
            object : Runnable {
                // The next run is posted before scrolling, and its delay is picked from
                // currentPage before the page moves on. The first call runs at once: with
                // currentPage 0 it schedules the next run in 8000 ms and scrolls to slide 1.
                override fun run() {
                    if (currentPage == 0) {
                        handler.postDelayed(this, 8000)
                    } else {
                        handler.postDelayed (this, 5000)
                    }
                    // After the last slide it goes back to 0, so with 3 slides the pages run 0, 1,
                    // 2, 0. currentPage is an adapter field, so after a rebind the new loop
                    // carries on from where the old one stopped.
                    if (currentPage >= itemsImageSlide.size - 1) {
                        smoothScroller.targetPosition = 0
                        imageHolder.rvImageSlider.layoutManager!!.startSmoothScroll(smoothScroller)
                        currentPage = 0
                    } else {
                        smoothScroller.targetPosition = currentPage + 1
                        imageHolder.rvImageSlider.layoutManager!!.startSmoothScroll(smoothScroller)
                        currentPage++
                    }
                }
            }.run()
        } else {
            // Each bind makes a fresh child layout manager and ListChannelAdapter, so no channel
            // adapter is shared between rows.
            val bodyHolder = holder as BodyViewHolder
            val layoutManager =
                LinearLayoutManager(bodyHolder.rvChild.context, LinearLayoutManager.HORIZONTAL, false)
            val adapter = ListChannelAdapter(context)
            bodyHolder.rvChild.layoutManager = layoutManager
            bodyHolder.rvChild.adapter = adapter

            if (msisdn.contains("No Msisdn")) {
                // Without a msisdn only the slider comes before the HomePage rows, so row 1 maps
                // to itemsHomePage[0].
                val newPosition = position - 1
                // The last label in the adapter's language sets the title. If none match, tvTitle
                // keeps its previous text.
                for (item in itemsHomePage[newPosition].labels) {
                    if (lang == item.lang) {
                        bodyHolder.tvTitle.text = item.value
                    }
                }
                adapter.setItems(itemsHomePage[newPosition].chanels)
                bodyHolder.ivViewMore.setOnClickListener {
                    openViewMore(NORMAL_CHANEL, newPosition)
                }
                bodyHolder.tvViewMore.setOnClickListener {
                    openViewMore(NORMAL_CHANEL, newPosition)
                }
            } else {
                // newPosition subtracts the slider plus the special rows in front of the HomePage
                // rows. With both lists filled, position 3 gives itemsHomePage[0]; positions 1 and
                // 2 give negative values, which only the NORMAL_CHANEL path would use to index,
                // and those rows never take it.
                val newPosition: Int
                if (itemsFree.isEmpty() && itemsMyChanel.isEmpty()) {
                    newPosition = position - 1
                } else {
                    if (itemsFree.isNotEmpty() && itemsMyChanel.isNotEmpty()) {
                        newPosition = position - 3
                    } else {
                        newPosition = position - 2
                    }
                }
                // Position 1 is the free row if that list is filled, else the my-channel row if
                // filled, else a normal row; position 2 is the my-channel row only when both lists
                // are filled.
                when (position) {
                    1 -> {
                        if (itemsFree.isEmpty()) {
                            setListChanel(newPosition, bodyHolder, adapter, if (itemsMyChanel.isEmpty()) NORMAL_CHANEL else MY_CHANEL)
                        } else {
                            setListChanel(newPosition, bodyHolder, adapter, FREE_CHANEL)
                        }
                    }
                    2 -> {
                        if (itemsMyChanel.isEmpty() || itemsFree.isEmpty()) {
                            setListChanel(newPosition, bodyHolder, adapter, NORMAL_CHANEL)
                        } else {
                            setListChanel(newPosition, bodyHolder, adapter, MY_CHANEL)
                        }
                    }
                    else -> {
                        setListChanel(newPosition, bodyHolder, adapter, NORMAL_CHANEL)
                    }
                }
                adapter.notifyDataSetChanged()
                // The row's content is set synchronously above, so its progress bar is hidden
                // right away.
                bodyHolder.pbListChanel.visibility = View.GONE
            }
            // Titles use the Lao font only when lang is "lo".
            if (lang == "lo") {
                bodyHolder.tvTitle.typeface = ResourcesCompat.getFont(context, R.font.notosanslao_bold)
            } else {
                bodyHolder.tvTitle.typeface = ResourcesCompat.getFont(context, R.font.highland_gothic_flf)
            }
        }
    }

    /**
     * Sets the row's title and channels for the given kind and wires both view-more views to that
     * same kind and index. For MY_CHANEL and FREE_CHANEL, newPosition is only forwarded to the
     * click listeners and never indexes itemsHomePage.
     */
    private fun setListChanel(
        newPosition: Int,
        bodyHolder: BodyViewHolder,
        adapter: ListChannelAdapter,
        typeChanel: Int
    ) {
        when (typeChanel) {
            MY_CHANEL -> {
                bodyHolder.tvTitle.text = context.resources.getString(R.string.my_chanel)
                adapter.setItems(itemsMyChanel)
            }
            FREE_CHANEL -> {
                bodyHolder.tvTitle.text = context.resources.getString(R.string.free)
                adapter.setItems(itemsFree)
            }
            else -> {
                // As in the no-msisdn branch, the last label matching lang sets the title.
                for (item in itemsHomePage[newPosition].labels) {
                    if (lang == item.lang) {
                        bodyHolder.tvTitle.text = item.value
                    }
                }
                adapter.setItems(itemsHomePage[newPosition].chanels)
            }
        }
        bodyHolder.ivViewMore.setOnClickListener {
            openViewMore(typeChanel, newPosition)
        }
        bodyHolder.tvViewMore.setOnClickListener {
            openViewMore(typeChanel, newPosition)
        }
    }

    /**
     * Passes the row's channels as a parcelable list plus a title. Each cast needs the list to be
     * an ArrayList instance, and a normal row sends no title extra when no label matches lang.
     */
    private fun openViewMore(typeChanel: Int, newPosition: Int) {
        val intent = Intent(context, ViewMoreActivity::class.java)
        when (typeChanel) {
            MY_CHANEL -> {
                intent.putParcelableArrayListExtra("list_chanel", itemsMyChanel as ArrayList<Chanel>)
                intent.putExtra("title", context.resources.getString(R.string.my_chanel))
            }
            FREE_CHANEL -> {
                intent.putParcelableArrayListExtra("list_chanel", itemsFree as ArrayList<Chanel>)
                intent.putExtra("title", context.resources.getString(R.string.free))
            }
            else -> {
                val lstChanel = itemsHomePage[newPosition].chanels as ArrayList<Chanel>
                for (item in itemsHomePage[newPosition].labels) {
                    if (lang == item.lang) {
                        intent.putExtra("title", item.value)
                    }
                }
                intent.putParcelableArrayListExtra("list_chanel", lstChanel)
            }
        }
        context.startActivity(intent)
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvImageSlider = itemView.findViewById<RecyclerView>(R.id.rv_slide_image)!!
    }

    inner class BodyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvChild = itemView.findViewById<RecyclerView>(R.id.rv_child)!!
        val tvTitle = itemView.findViewById<TextView>(R.id.textView)!!
        val pbListChanel = itemView.findViewById<ContentLoadingProgressBar>(R.id.pb_chanel_list)!!
        val ivViewMore = itemView.findViewById<ImageView>(R.id.iv_view_more)!!
        val tvViewMore = itemView.findViewById<TextView>(R.id.tv_view_more)!!
    }

    /**
     * Index of the slide the loop last scrolled to, shared by every loop this adapter starts.
     */
    private var currentPage = 0
    /**
     * Bound to the looper of the thread that builds the adapter; it holds the slider loop's
     * callbacks, which onBindViewHolder and onDetachedFromRecyclerView clear.
     */
    private val handler = Handler()
    /**
     * Replaced with a new instance on every bind of row 0.
     */
    private lateinit var pagerAdapter: RVPagerAdapter

    private fun getDisplayMetrics(): DisplayMetrics {
        return context.resources.displayMetrics
    }
}
