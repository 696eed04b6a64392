/*
 * Caches the name, category and issue-date text views of one history card, found once by id, for
 * HistoryAdapter to fill in for each row.
 */
package com.dranezo.ltcplay.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranezo.ltcplay.R

class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvName: TextView = view.findViewById(R.id.tv_name)
    val tvCate: TextView = view.findViewById(R.id.tv_cate)
    val tvIssueDate: TextView = view.findViewById(R.id.tv_issue_date)
}
