/*
 * Backs a channel search suggestion list. Each row shows the first title of a ListChanel, and the
 * filter narrows rows by a case-insensitive substring match on tags. The adapter keeps its own
 * copy of the list, so publishResults can clear and refill that copy while performFiltering keeps
 * reading the untouched constructor list. Rows reuse their views through a holder stored in each
 * view's tag.
 */
package com.dranezo.ltcplay.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.model.response.ListChanel

/**
 * The constructor list is captured by chanelFilter, so every query searches the full set rather
 * than the last filtered result.
 */
class SearchChanelAdapter(context: Context, resource: Int, listChanel: ArrayList<ListChanel>) :
    ArrayAdapter<ListChanel>(context, resource, ArrayList(listChanel)) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: SearchChanelViewHolder
        val rowView: View
        // A fresh row is inflated and its views are looked up once, while a recycled row gets back
        // the holder stored in its tag.
        if (convertView == null) {
            val inflater = LayoutInflater.from(parent?.context)
            rowView = inflater.inflate(R.layout.card_item_search, parent, false)
            viewHolder = SearchChanelViewHolder()
            viewHolder.ivLogo = rowView.findViewById(R.id.iv_logo)
            viewHolder.tvName = rowView.findViewById(R.id.tv_name)
            viewHolder.tvDesc = rowView.findViewById(R.id.tv_desc)
            rowView.tag = viewHolder
        } else {
            rowView = convertView
            viewHolder = convertView.tag as SearchChanelViewHolder
        }
        val lstItem = getItem(position)
        // Needs a non-null item with at least one title; an empty titles list throws here.
        viewHolder.tvName!!.text = lstItem!!.titles.get(0).value
        return rowView
    }

    class SearchChanelViewHolder {
        var ivLogo: ImageView? = null
        var tvName: TextView? = null
        var tvDesc: TextView? = null
    }

    override fun getFilter(): Filter {
        return chanelFilter
    }

    private val chanelFilter = object : Filter() {
        // Gives the text that replaces the query when a suggestion is picked: the channel's tags,
        // not its shown title.
        override fun convertResultToString(resultValue: Any?): CharSequence {
            return (resultValue as ListChanel).tags
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            var newFilterResults = FilterResults()
            var filteredChanels = ArrayList<ListChanel>()
            // A null or empty query restores the whole list.
            if (constraint.isNullOrEmpty()){
                filteredChanels.addAll(listChanel)
            }else{
                // The query is lowercased and trimmed but tags are only lowercased, so " News"
                // becomes "news" and matches tags "Local NEWS".
                val filterPattern = constraint.toString().toLowerCase().trim()

                for (chanel in listChanel){
                    if (chanel.tags.toLowerCase().contains(filterPattern)){
                        filteredChanels.add(chanel)
                    }
                }
            }
            newFilterResults.values = filteredChanels
            newFilterResults.count = filteredChanels.size
            return newFilterResults
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, result: FilterResults?) {
            // Runs on the UI thread after filtering, and clearing the adapter's copy leaves
            // listChanel intact.
            clear()
            addAll(result?.values as List<ListChanel>)
            notifyDataSetChanged()
        }

    }
}
