/*
 * Shows cancellation reasons as single-choice rows in a RecyclerView. Each bound row draws a
 * selected or unselected icon from its model's isSelected flag. A tap updates the flags on the
 * shared reasonList, redraws every row and passes the tapped model to the listener.
 */
package com.belrovia.ui.cancelsubscription.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R
import com.belrovia.ui.cancelsubscription.model.Reasonmodel

class CancelSubscriptionAdapter(var reasonList: ArrayList<Reasonmodel>, listener: RadioChangeListener) :
    RecyclerView.Adapter<CancelSubscriptionAdapter.CancelSubscriptionViewHolder>() {

    private var radioChangeListener: RadioChangeListener? = null

    init {
        this.radioChangeListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CancelSubscriptionViewHolder =
        CancelSubscriptionViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_cancel_subscription, parent, false)
        )

    override fun getItemCount() = reasonList.size

    /**
     * A selected row reports its model to the listener each time it is bound, so the listener
     * hears about the preselected reason when that row is first shown, and again after each
     * redraw.
     */
    override fun onBindViewHolder(holder: CancelSubscriptionViewHolder, position: Int) {
        holder.tvReason.text = reasonList[position].reason
        if (reasonList[position].isSelected) {
            holder.imgSelected.setImageDrawable(holder.context.getDrawable(R.drawable.ic_radio_button_selected))
            radioChangeListener?.onReasonSelected(reasonList[position])
        } else {
            holder.imgSelected.setImageDrawable(holder.context.getDrawable(R.drawable.ic_unselected_reason))
        }

        holder.holderReason.setOnClickListener {
            makeSelected(reasonList[position])
            radioChangeListener?.onReasonSelected(reasonList[position])
        }
    }

    class CancelSubscriptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvReason: TextView = view.findViewById(R.id.tv_reason)
        val imgSelected: ImageView = view.findViewById(R.id.img_selected)
        val context = view.context
        val holderReason: LinearLayout = view.findViewById(R.id.holder_reason)
    }

    /**
     * Rows are matched by reason text, not reasonId: with rows A, B, A, tapping either A sets the
     * flags to true, false, true.
     */
    private fun makeSelected(reason: Reasonmodel) {
        for (reasonmodel in reasonList) {
            reasonmodel.isSelected = reason.reason.equals(reasonmodel.reason)
        }
        // The whole list is redrawn because any row's flag, not only the tapped one, may have
        // changed.
        this.notifyDataSetChanged()
    }
}
