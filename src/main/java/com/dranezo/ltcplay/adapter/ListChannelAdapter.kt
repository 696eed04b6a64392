/*
 * Binds a list of Chanel records into channel cards and starts the matching screen when a card is
 * tapped. The language code is read once from the "local_prefer" preferences when the adapter is
 * built, defaulting to "lo". Each bind loads the logo with Glide, shows the title and note for
 * that language, and picks a font pair from it. The tap target depends on windowstype. setItems
 * only swaps the list reference, so the caller has to notify the adapter before rows refresh.
 */
package com.dranezo.ltcplay.adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dranezo.ltcplay.R
import com.dranezo.ltcplay.activity.ExoPlayActivity
import com.dranezo.ltcplay.activity.FullImageActivity
import com.dranezo.ltcplay.activity.WebViewJavaActivity
import com.dranezo.ltcplay.model.response.Chanel

class ListChannelAdapter(val context: Context) : RecyclerView.Adapter<ListChannelViewHolder>() {
    /**
     * Starts empty, so the list shows no rows until setItems supplies data.
     */
    var items: List<Chanel> = mutableListOf()
    // JvmName keeps it apart from the property's own setter, which has the same JVM signature.
    @JvmName("updateItems")
    fun setItems(items: List<Chanel>) { this.items = items }
    val sharedPreferences: SharedPreferences = context.getSharedPreferences("local_prefer", Context.MODE_PRIVATE)!!
    /**
     * Read only at construction, so a language change saved later is not seen by this adapter; a
     * newly created adapter picks it up.
     */
    val lang: String? = sharedPreferences.getString("local_key","lo")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListChannelViewHolder {
        return ListChannelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_item_channel, parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ListChannelViewHolder, position: Int) {

        // The loading drawable shows while the logo downloads, and the warning icon replaces it if
        // the load fails.
        val options = RequestOptions()
                .placeholder(R.drawable.loading)
                .error(R.drawable.ic_warning_white_48dp)
                .fitCenter()

        Glide.with(context)
                .setDefaultRequestOptions(options)
                .load(items[position].logo+"&a=4")
                .into(holder.ivLogo)

        // Show the title and note matching the selected language
        var i = 0
        // Titles and notes are paired by index, so notes needs at least as many entries as titles.
        // If several titles match, the last one wins. If none match, the text views keep whatever
        // they showed before.
        for ( item in items[position].titles){
            if(lang == item.lang){
                holder.tvName.text = items[position].titles[i].value
                holder.tvDescription.text = items[position].notes[i].value

            }
            i++
        }
        // Only "lo" gets the Lao fonts; any other code, including null, gets the gothic pair.
        if(lang == "lo"){
            holder.tvName.typeface = ResourcesCompat.getFont(context,R.font.notosanslao_bold)
            holder.tvDescription.typeface = ResourcesCompat.getFont(context,R.font.notosanslao_light)
        }else{
            holder.tvName.typeface = ResourcesCompat.getFont(context,R.font.highland_gothic_bold)
            holder.tvDescription.typeface = ResourcesCompat.getFont(context,R.font.highland_gothic_light)
        }

        // position is captured when the row is bound. An "image" type opens the full image view
        // with the url, a "url" type opens the web view with a fixed title, and any other value,
        // including null, opens the player.
        holder.itemView.setOnClickListener {
            if (items[position].windowstype == "image"){
                val intent = Intent(context,FullImageActivity::class.java)
                intent.putExtra("image_url",items[position].url)
                context.startActivity(intent)
            }else if(items[position].windowstype == "url"){
                val intent = Intent(context,WebViewJavaActivity::class.java)
                intent.putExtra("title","LTC Play")
                intent.putExtra("url",items[position].url)
                context.startActivity(intent)
            }else {
                val intent = Intent(context, ExoPlayActivity::class.java)
                intent.putExtra("CHANEL_ID",items[position].id)
                // Same language match as in binding. When no title matches, VALUE_TITLE and
                // VALUE_NOTE are not put, so the player receives only the id, tags, logo and
                // category.
                var  i = 0
                for (item in items[position].titles){
                     if(lang == item.lang){
                         intent.putExtra("VALUE_TITLE",items[position].titles[i].value)
                         intent.putExtra("VALUE_NOTE",items[position].notes[i].value)
                     }
                    i++
                 }
                intent.putExtra("VALUE_TAG",items[position].tags)
                intent.putExtra("VALUE_IMAGE",items[position].logo)
                intent.putExtra("VALUE_CATE",items[position].cateid)
                context.startActivity(intent)
            }
        }
    }
}
