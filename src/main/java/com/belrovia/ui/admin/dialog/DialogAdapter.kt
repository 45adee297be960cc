/*
 * Adapts a list of strings to a RecyclerView, with one row per entry and each row's workoutName
 * text set to that string.
 */
package com.belrovia.ui.admin.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R

/**
 * The list is read at bind time rather than copied, so changes to the passed ArrayList appear only
 * after the adapter is notified.
 */
class DialogAdapter(private val workoutList: ArrayList<String>) : RecyclerView.Adapter<DialogViewholder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogViewholder {
        val itemView = LayoutInflater.from(parent.context).inflate( R.layout.row_dialog, null)
        return DialogViewholder(itemView)
    }

    override fun getItemCount(): Int {
        return workoutList.size
    }

    override fun onBindViewHolder(holder: DialogViewholder, position: Int) {
        val workoutname = workoutList[position]
        holder.workoutName.text = workoutname
    }
}
