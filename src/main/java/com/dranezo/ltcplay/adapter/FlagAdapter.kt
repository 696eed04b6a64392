/*
 * Lists language choices as a flag and a label. A tap saves that row's locale code and brings
 * MainActivity back. The three lists are read by the same position, so they must line up, and
 * flagImage and local need at least language.size entries, which sets the row count.
 */
package com.dranezo.ltcplay.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.activity.MainActivity

class FlagAdapter(
    private val flagImage: ArrayList<Int>,
    private val language: ArrayList<String>,
    private val local: ArrayList<String>,
    val context: Context
) :
    RecyclerView.Adapter<FlagViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlagViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.card_flag_menu, parent, false)
        return FlagViewHolder(view)
    }

    override fun getItemCount(): Int = language.size

    override fun onBindViewHolder(holder: FlagViewHolder, position: Int) {
        // Glide shows the loading drawable while the flag resource loads and the warning icon if
        // the load fails.
        val options = RequestOptions()
            .placeholder(R.drawable.loading)
            .error(R.drawable.ic_warning_white_48dp)
            .fitCenter()
        Glide.with(context).setDefaultRequestOptions(options)
            .load(flagImage[position])
            .into(holder.ivFlag)
        holder.tvFlag.text = language[position]
        // Row 0 alone uses notosanslao_bold; every other row uses highland_gothic_bold.
        if (position == 0){
            holder.tvFlag.typeface = ResourcesCompat.getFont(context, R.font.notosanslao_bold)
        }else{
            holder.tvFlag.typeface = ResourcesCompat.getFont(context, R.font.highland_gothic_bold)
        }
        holder.view.setOnClickListener {
            // HistoryAdapter reads this same "local_prefer"/"local_key" pair to choose its
            // language. apply writes in the background.
            val editor = context.getSharedPreferences("local_prefer", Context.MODE_PRIVATE).edit()
            editor.putString("local_key", local[position])
            editor.apply()
            val intent = Intent(context, MainActivity::class.java)
            // CLEAR_TOP removes any activities above an existing MainActivity, so the user returns
            // to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }

    }
}
