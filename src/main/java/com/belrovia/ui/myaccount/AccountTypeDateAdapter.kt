/*
 * Binds AccountTypeDate rows into accounts_type_date_item views through ViewHolderDate. Each row
 * shows its type and date, plus a checked or unchecked icon taken from isChecked. The divider is
 * hidden on the last row only. A row click passes its bound position to the listener's
 * onTypeClick. The adapter never changes isChecked itself, so the icon only updates when the row
 * is bound again.
 */
package com.belrovia.ui.myaccount

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R

class AccountTypeDateAdapter(
    val accountTypes: ArrayList<AccountTypeDate>,
    val context: Context,
    val typeListener: PregnancystateIListener) : RecyclerView.Adapter<ViewHolderDate>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderDate {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.accounts_type_date_item, parent, false)
        return ViewHolderDate(v)
    }

    override fun onBindViewHolder(holder: ViewHolderDate, position: Int) {
        // Reset from typeListener on every bind, so any other value assigned to mClickListener is
        // replaced at the next bind.
        mClickListener = typeListener

        // Both branches set visibility because recycled holders keep their old state. With 3 rows,
        // only position 2 hides its divider.
        if(accountTypes.size - 1 == position){
            holder.divider?.visibility = View.GONE
        } else holder.divider?.visibility = View.VISIBLE

        holder.tvType?.text = accountTypes[position].type
        holder.tvDate.text = accountTypes[position].date
        if(accountTypes[position].isChecked) {
            holder.ivCheckUncheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checked))
        } else {
            holder.ivCheckUncheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unselected_preganency))
        }

        // The position used is the one captured when the row was bound.
        holder.itemView.setOnClickListener {
            if(mClickListener != null)
                mClickListener?.onTypeClick(position)
        }
    }

    override fun getItemCount(): Int {
        return accountTypes.size
    }

    var mClickListener: PregnancystateIListener? = null
}
