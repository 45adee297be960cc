/*
 * Shows a list of FirstLevelOptions rows, each with its text and a checked or unchecked icon. The
 * selection lives in the list's own objects. A tap clears isChecked on every item, checks the
 * tapped one, redraws all rows and then passes that item to itemClick. After any tap exactly one
 * row is checked, and the caller sees the change in the same instances it passed in.
 */
package com.belrovia.ui.beginner_workout_stages.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R
import com.belrovia.ui.beginner_workout_stages.model.FirstLevelOptions

class FirstLevelOptionsAdapter(
    val context: Context,
    val firstLevelOptionsList: List<FirstLevelOptions>,
    val itemClick: (choiceitem: FirstLevelOptions) -> Unit
) :
    RecyclerView.Adapter<FirstLevelOptionsAdapter.FirstLevelOptionsViewHolder>() {

    /**
     * Holds no view references, so onBindViewHolder looks up the text and icon views with
     * findViewById on every bind.
     */
    class FirstLevelOptionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FirstLevelOptionsViewHolder {
        return FirstLevelOptionsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_first_level_options,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return firstLevelOptionsList.size
    }

    override fun onBindViewHolder(holder: FirstLevelOptionsViewHolder, position: Int) {
        val item: FirstLevelOptions = firstLevelOptionsList[position]
        holder.itemView.findViewById<TextView>(R.id.tvOptions).text = item.option
        // The icon is set in both branches, so a recycled row never keeps the previous row's icon.
        if (item.isChecked) {
            holder.itemView.findViewById<ImageView>(R.id.ivCheckUncheck)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_checked
                    )
                )
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivCheckUncheck)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_unselected_preganency
                    )
                )
        }
        // The loop variable shadows the bound item only inside the loop; after it, item is again
        // the row this holder was bound to. For example, with A checked and B and C not, tapping C
        // sets A to false and C to true, rebinds all three rows, then calls itemClick(C).
        holder.itemView.setOnClickListener {
            for (item in firstLevelOptionsList)
            {
                item.isChecked=false
            }
            item.isChecked=true
            notifyDataSetChanged()
            itemClick(item)
        }

    }

}
