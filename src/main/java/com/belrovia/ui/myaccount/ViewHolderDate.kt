/*
 * Looks up the row's views once per inflated item so that binds reuse them. tvType and divider are
 * nullable and accessed with safe calls. tvDate and ivCheckUncheck are non-null, so a layout
 * without them fails when the holder is created.
 */
package com.belrovia.ui.myaccount

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R

class ViewHolderDate(view: View) : RecyclerView.ViewHolder(view) {
    val tvDate: TextView = view.findViewById(R.id.tvDateSelected)
    val tvType: TextView? = view.findViewById(R.id.tvAccountType)
    val ivCheckUncheck: ImageView = view.findViewById(R.id.ivCheckUncheck)
    val divider: View? = view.findViewById(R.id.divider)
}
