/*
 * Builds the pages of a FragmentStatePagerAdapter: two fixed ListChannelFragment pages keyed
 * "PAGE_FREE" and "MY_CHANEL", then one page per CategoryPlay keyed by its id. getItem, getCount
 * and getPageTitle all share the offset of 2 between page position and category index. The
 * language code is read once from preferences at construction and picks each category's label.
 */
package com.dranezo.ltcplay.adapter

import android.content.Context
import android.content.SharedPreferences

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.fragment.ListChannelFragment
import com.dranezo.ltcplay.model.response.CategoryPlay

class MainPagerAdapter(fm: FragmentManager,val context: Context): FragmentStatePagerAdapter(fm) {

    var items : List<CategoryPlay> = mutableListOf()
    // JvmName keeps it apart from the property's own setter, which has the same JVM signature.
    @JvmName("updateItems")
    fun setItems(items: List<CategoryPlay>) { this.items = items }
    val sharedPreferences: SharedPreferences = context.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)!!
    /**
     * Read once at construction, defaulting to "lo", and used only to choose the category labels.
     */
    val lang: String? = sharedPreferences.getString("local_key","lo")


    // Two fixed pages come before the category pages
    override fun getItem(position: Int): Fragment {
        when(position){
            0-> return ListChannelFragment.newInstance("PAGE_FREE")
            1-> return ListChannelFragment.newInstance("MY_CHANEL")
            else -> return ListChannelFragment.newInstance(items[position - 2].id)
        }
    }

    override fun getCount(): Int {
        // With 3 categories the count is 5, and positions 2 to 4 map to items 0 to 2.
        return items.size + 2
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val myChanel = context.getString(R.string.my_chanel)
        val free = context.getString(R.string.free)
        when(position){
            0-> return free
            1-> return myChanel
            else -> {
                // Walks the list to find the category at position minus 2 and returns the first
                // label in the saved language. It returns "Other" when that category has no such
                // label or when the position is past the list.
                var i = 0
                for(item in items){
                    if(position - 2 == i){
                        var  j = 0
                        for ( label in item.labels){
                            if (lang == label.lang){
                                return item.labels[j].value
                            }
                            j++
                        }
                    }
                    i++
                }
                return "Other"
            }
        }
    }
}
