/*
 * Shows a fixed two-row package list whose name, expiry and status text are written into the code
 * rather than taken from data. getItemCount always reports two rows, and onBindViewHolder fills
 * row 0 with one set of strings and the red status background. Row 1 gets the other set and the
 * waiting background. The ViewHolder finds its three text views once, in its property
 * initializers.
 */
package com.dranezo.ltcplay.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dranezo.ltcplay.R

class ListPackageNormalAdapter(val context: Context): RecyclerView.Adapter<ListPackageNormalAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_item_package_normal,parent,false))
    }

    @SuppressLint("ResourceType")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only position 0 takes the first set; every other position, which with a count of 2 means
        // position 1, takes the second.
        if(position == 0){
            holder.tvPackageName.text = "\u0ec1\u0e9e\u0eb1\u0e81\u0ec0\u0e81\u0eb1\u0e94\u0ead\u0eb4\u0e99\u0ec0\u0e95\u0eb5\u0ec0\u0e99\u0eb1\u0e94 5GB"
            holder.tvExpire.text = "09/09/2019 16:04:10"
            holder.tvPackageStatus.text = "\u0e81\u0eb3\u0ea5\u0eb1\u0e87\u0e99\u0eb3\u0ec3\u0e8a\u0ec9"
            holder.tvPackageStatus.setBackgroundResource(R.drawable.bg_package_red)
        }else{
            holder.tvPackageName.text = "\u0ec1\u0e9e\u0eb1\u0e81\u0ec0\u0e81\u0eb1\u0e94\u0ead\u0eb4\u0e99\u0ec0\u0e95\u0eb5\u0ec0\u0e99\u0eb1\u0e94 3GB"
            holder.tvExpire.text = "09/10/2019 16:04:10"
            holder.tvPackageStatus.text = "\u0ea5\u0ecd\u0e96\u0ec9\u0eb2"
            holder.tvPackageStatus.setBackgroundResource(R.drawable.bg_package_waiting)
        }
    }

    override fun getItemCount(): Int {
        // Fixed at 2, so no other positions are ever bound.
        return 2
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        /**
         * Each lookup runs in a property initializer when the holder is built, and the !! fails at
         * once if the layout lacks that id.
         */
        val tvPackageName : TextView = itemView.findViewById<TextView>(R.id.tv_package_name)!!
        val tvExpire : TextView = itemView.findViewById<TextView>(R.id.tv_expire)!!
        val tvPackageStatus : TextView = itemView.findViewById<TextView>(R.id.tv_package_status)!!
    }
}
