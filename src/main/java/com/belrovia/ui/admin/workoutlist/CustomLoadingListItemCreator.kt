/*
 * Supplies the loading footer row that the paginate library adds below the RecyclerView items. It
 * inflates custom_loading_list_item into a VH, and on each bind it shows or hides that row's
 * progress bar according to a flag.
 */
package com.belrovia.ui.admin.workoutlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.paginate.recycler.LoadingListItemCreator
import com.belrovia.R

class CustomLoadingListItemCreator : LoadingListItemCreator {
    /**
     * This flag is read only in onBindViewHolder, so a change takes effect when the footer is next
     * bound.
     */
    private var isLoaderVisible = true

    fun setLoadervisibiltiy(loaderVisibilty: Boolean) {
        isLoaderVisible = loaderVisibilty
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.custom_loading_list_item, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            if (isLoaderVisible)
                // GONE, unlike INVISIBLE, also frees the spinner's space in the row.
                holder.itemView.findViewById<ProgressBar>(R.id.loading_progress).visibility = View.VISIBLE
            else
                holder.itemView.findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE

    }
}
