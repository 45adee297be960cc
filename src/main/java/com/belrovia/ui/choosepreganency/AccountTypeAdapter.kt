/*
 * Shows each AccountType as a row with a checked or unchecked icon and keeps the selection to one
 * row. Tapping an unchecked row clears every flag, sets the tapped one and redraws the whole list.
 * While binding, the checked row reports its label to the listener, so the listener learns the
 * selection from the redraw rather than from the tap. The list is the caller's own ArrayList, so
 * flag changes made here are seen by its owner.
 */
package com.belrovia.ui.choosepreganency

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R

class AccountTypeAdapter(
    val accountTypes: ArrayList<AccountType>,
    val context: Context,
    val typeListener: PregnancystateListener
) : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {

        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.accounts_type_item, parent,
                false
            )
        )
    }

    var mClickListener: PregnancystateListener? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        mClickListener = typeListener
        holder.tvType?.text = accountTypes[position].type
        if (accountTypes[position].isChecked) {
            holder.ivCheckUncheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checked))
            if (mClickListener != null) {
                // This runs on every bind, so the first draw reports the preselected row and each
                // click-triggered refresh reports the new one.
                mClickListener?.onTypeClick(accountTypes[position].type)
            }
        } else {
            holder.ivCheckUncheck.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_unselected_preganency
                )
            )
        }

        holder.itemView.setOnClickListener {
            // Tapping the row that is already checked does nothing; otherwise all flags are
            // cleared first so only the tapped row ends up checked.
            if (!accountTypes[position].isChecked) {
                for (type in accountTypes) {
                    type.isChecked = false
                }
                accountTypes[position].isChecked = true
                // A full refresh redraws both the old and new rows, and rebinding the newly
                // checked row is what tells the listener.
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return accountTypes.size
    }
}
