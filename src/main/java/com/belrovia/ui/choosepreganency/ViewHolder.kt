/*
 * RecyclerView holder for a pregnancy state row. Its views are found once at construction, and
 * tvType is declared nullable while ivCheckUncheck is not.
 */
package com.belrovia.ui.choosepreganency

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvType: TextView? = view.findViewById(R.id.tvAccountType)
    val ivCheckUncheck: ImageView = view.findViewById(R.id.ivCheckUncheck)
}
