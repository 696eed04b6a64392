/*
 * Lists viewing-history entries, showing each entry's category and channel name in the language
 * saved under "local_key" (default "lo"), with fonts to match. The language is read once when the
 * adapter is built, so a later change needs a new adapter. setItems replaces the list, and the
 * caller must then notify the adapter of the change.
 */
package com.dranezo.ltcplay.adapter

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.model.response.HistoryLTCPlay

class HistoryAdapter(private val context: Context
):
    RecyclerView.Adapter<HistoryViewHolder>() {
    /**
     * setItems stores a copy, so later edits to the caller's list do not change what is shown.
     */
    var items: MutableList<HistoryLTCPlay> = ArrayList()
    // JvmName keeps it apart from the property's own setter, which has the same JVM signature.
    @JvmName("updateItems")
    fun setItems(items: List<HistoryLTCPlay>) { this.items = items.toMutableList() }
    val sharedPreferences: SharedPreferences = context.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)!!
    val lang: String? = sharedPreferences.getString("local_key", "lo")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.card_item_history, parent, false)
        return HistoryViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        // Each entry holds one value per language. The loop keeps the last value whose lang
        // matches. If none matches, the view keeps whatever text it showed before.
        for (category in items[position].categories){
            if (lang == category.lang){
                holder.tvCate.text = category.value
            }
        }
        for (name in items[position].chanels) {
            if (lang == name.lang) {
                holder.tvName.text = name.value
            }
        }
        holder.tvIssueDate.text = items[position].issuedate.replace("T", " ")
        if (lang == "lo"){
            holder.tvName.typeface = ResourcesCompat.getFont(context, R.font.notosanslao_bold)
            holder.tvCate.typeface = ResourcesCompat.getFont(context, R.font.notosanslao_light)
        }else {
            holder.tvName.typeface = ResourcesCompat.getFont(context, R.font.highland_gothic_bold)
            holder.tvCate.typeface = ResourcesCompat.getFont(context, R.font.highland_gothic_light)
        }
    }

}
