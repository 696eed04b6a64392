/*
 * Holds the views of one package card, found by id once when the holder is created, so that
 * PackageAdapter can refill them on each bind.
 */
package com.dranezo.ltcplay.adapter

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranezo.ltcplay.R

class PackageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvPackage: TextView = view.findViewById(R.id.tv_package)
    val tvBalance: TextView = view.findViewById(R.id.tv_balance)
    val tvDuration: TextView = view.findViewById(R.id.tv_duration)
    val tvHour: TextView = view.findViewById(R.id.tv_hour)
    val tvUnit: TextView = view.findViewById(R.id.tv_unit)
    val btnBuyPackage: Button = view.findViewById(R.id.btn_buy_package)
}
