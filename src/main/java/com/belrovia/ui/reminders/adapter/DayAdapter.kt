/*
 * Shows one cell per entry in the Alarm's reminderDays, labelled from the reminder_days string
 * array and marked selected when that day is on. Taps only report the position to DayListener, and
 * the adapter changes no day itself. updateDays swaps in a new Alarm and rebinds every cell.
 */
package com.belrovia.ui.reminders.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R
import com.belrovia.ui.reminders.model.Alarm

/**
 * One cell per weekday, position 0 = Sunday, the same index as alarm.reminderDays.
 */
class DayAdapter(private var alarm: Alarm, private val listener: DayListener) :
    RecyclerView.Adapter<DayAdapter.DayViewHolder>() {

    interface DayListener {
        fun onDayClick(position: Int)
    }

    class DayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDay: TextView = view.findViewById(R.id.tv_day)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        return DayViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_day, parent, false))
    }

    override fun getItemCount(): Int {
        // Equals the size of reminderDays, which Alarm creates with 7 entries.
        return alarm.reminderDays.size
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        // reminder_days must have an entry for every position.
        holder.tvDay.text = holder.itemView.resources.getStringArray(R.array.reminder_days)[position]
        holder.tvDay.isSelected = alarm.reminderDays[position]
        // The position is captured at bind time, and updateDays rebinds every cell so it stays
        // current.
        holder.itemView.setOnClickListener { listener.onDayClick(position) }
    }

    fun updateDays(alarm: Alarm) {
        this.alarm = alarm
        notifyDataSetChanged()
    }
}
