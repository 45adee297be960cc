// Stand-in for Paginate (com.github.markomilos:paginate): the served one is built on the old support RecyclerView; this one is on androidx, with only what the app calls.
package com.paginate.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** Makes and binds the extra "loading" row at the end of the list. */
public interface LoadingListItemCreator {
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
}
