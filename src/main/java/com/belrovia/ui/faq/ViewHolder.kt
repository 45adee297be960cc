/*
 * FAQ row holder that finds its question, answer, link and arrow views once, when it is built, so
 * each bind reuses them.
 */
package com.belrovia.ui.faq

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvQues: TextView = view.findViewById(R.id.tvQues)
    val tvAns: TextView = view.findViewById(R.id.tvAns)
    val tvLink: TextView = view.findViewById(R.id.tvLink)
    val ivArrow: ImageView = view.findViewById(R.id.ivArrow)
}
