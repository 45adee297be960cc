/*
 * RecyclerView holder that looks up its workout name text view once, when it is built.
 */
package com.belrovia.ui.admin.dialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R

class DialogViewholder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val workoutName: TextView = itemView.findViewById(R.id.tv_workout_name)
}
