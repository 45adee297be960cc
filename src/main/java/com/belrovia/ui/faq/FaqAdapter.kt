/*
 * Binds each FaqDataModel to an inflated faq_item_layout row and lets a tap expand or collapse it.
 * onBindViewHolder fills in the texts, resets the row to collapsed and installs a click listener.
 * That listener calls the top-level showHide, which reads the answer's current visibility to
 * decide which way to flip the row.
 */
package com.belrovia.ui.faq

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R

class FaqAdapter(val context: Context, val faqDataList: List<FaqDataModel>) :
    RecyclerView.Adapter<ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.faq_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvQues.text = faqDataList[position].question
        holder.tvAns.text = faqDataList[position].answer
        // A reused holder starts collapsed, whatever row it showed before.
        holder.tvAns.visibility = View.GONE
        holder.tvLink.visibility = View.GONE
        holder.ivArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_down))
        holder.itemView.setOnClickListener {
            // The position captured here is the bound one; showHide uses it only to decide whether
            // the link line appears.
            showHide(holder, context, position)
        }
    }

    override fun getItemCount() = faqDataList.size
}

/**
 * Toggles one row. A visible answer is hidden along with the link, and the arrow goes back to
 * ic_down. Otherwise the answer is shown and the arrow becomes ic_right. A null holder or answer
 * view makes the call do nothing.
 */
fun showHide(holder: ViewHolder?, context: Context, position: Int) {
    holder?.tvAns?.let {
        when (it.visibility) {
            View.VISIBLE -> {
                holder.tvAns.visibility = View.GONE
                holder.tvLink.visibility = View.GONE
                holder.ivArrow.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_down
                    )
                )
            }
            else -> {
                holder.tvAns.visibility = View.VISIBLE

                // The fifth question carries a Play Store help link
                if (position == 4) {
                    holder.tvLink.visibility = View.VISIBLE
                    holder.tvLink.text =
                        "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en"
                }

                holder.ivArrow.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_right
                    )
                )
            }
        }
    }

}
