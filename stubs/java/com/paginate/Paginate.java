// Stand-in for Paginate (com.github.markomilos:paginate): the served one is built on the old support RecyclerView; this one is on androidx, with only what the app calls.
package com.paginate;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.paginate.recycler.LoadingListItemCreator;

/**
 * Calls Callbacks.onLoadMore when the list is scrolled (or laid out) to within the threshold of
 * its end, unless it is loading or all is loaded. While not all is loaded, the adapter shows one
 * extra row made by the LoadingListItemCreator.
 */
public final class Paginate {

    public interface Callbacks {
        void onLoadMore();

        boolean isLoading();

        boolean hasLoadedAllItems();
    }

    public static Builder with(RecyclerView recyclerView, Callbacks callbacks) {
        return new Builder(recyclerView, callbacks);
    }

    public static final class Builder {
        private final RecyclerView recyclerView;
        private final Callbacks callbacks;
        private int threshold = 5;
        private boolean addLoadingListItem = true;
        private LoadingListItemCreator creator;

        Builder(RecyclerView recyclerView, Callbacks callbacks) {
            this.recyclerView = recyclerView;
            this.callbacks = callbacks;
        }

        public Builder setLoadingTriggerThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder addLoadingListItem(boolean addLoadingListItem) {
            this.addLoadingListItem = addLoadingListItem;
            return this;
        }

        public Builder setLoadingListItemCreator(LoadingListItemCreator creator) {
            this.creator = creator;
            return this;
        }

        public Paginate build() {
            return new Paginate(this);
        }
    }

    private final RecyclerView recyclerView;
    private final Callbacks callbacks;
    private final int threshold;

    private Paginate(Builder b) {
        recyclerView = b.recyclerView;
        callbacks = b.callbacks;
        threshold = b.threshold;
        if (b.addLoadingListItem && b.creator != null) {
            recyclerView.setAdapter(new LoadingRowAdapter(recyclerView.getAdapter(), b.creator));
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                checkEnd();
            }
        });
    }

    private void checkEnd() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int total = adapter == null ? 0 : adapter.getItemCount();
        int visible = recyclerView.getChildCount();
        int first = visible == 0 ? 0 : recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        if (total - visible <= first + threshold && !callbacks.isLoading() && !callbacks.hasLoadedAllItems()) {
            callbacks.onLoadMore();
        }
    }

    /** The app's adapter plus one loading row at the end while not all items are loaded. */
    private final class LoadingRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int LOADING_ROW = Integer.MAX_VALUE - 50;
        @SuppressWarnings("rawtypes")
        private final RecyclerView.Adapter inner;
        private final LoadingListItemCreator creator;
        private boolean showRow;

        @SuppressWarnings("rawtypes")
        LoadingRowAdapter(RecyclerView.Adapter inner, LoadingListItemCreator creator) {
            this.inner = inner;
            this.creator = creator;
            showRow = !callbacks.hasLoadedAllItems();
            // Changes told to the app's adapter are passed on as a full change of this one.
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
            // The row is shown or hidden only when a change is told, so the count stays consistent.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    showRow = !callbacks.hasLoadedAllItems();
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (showRow ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return position == inner.getItemCount() ? LOADING_ROW : inner.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == LOADING_ROW ? creator.onCreateViewHolder(parent, viewType)
                    : inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == LOADING_ROW) {
                creator.onBindViewHolder(holder, position);
            } else {
                inner.onBindViewHolder(holder, position);
            }
        }
    }
}
