package com.tortaria.chess.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The recycler that can have an empty view attached to it for those cases if adapter data set is empty.
 */
public class EmptyViewRecycler extends RecyclerView {
    private View emptyView;
    /**
     * Multiplier applied to vertical fling velocity only; 1.0 leaves flings unchanged.
     */
    private float flingSpeed = 1.0f;

    /**
     * Instantiates a new Empty view recycler.
     *
     * @param context the application context
     */
    public EmptyViewRecycler(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Empty view recycler.
     *
     * @param context the application context
     * @param attrs   the attrs
     */
    public EmptyViewRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new Empty view recycler.
     *
     * @param context  the application context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public EmptyViewRecycler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Checks if current data set is empty to show empty view if necessary.
     */
    void checkIfEmpty() {
        // A missing adapter counts as empty. The recycler hides itself while empty, and the empty
        // view, if one is set, takes its place.
        boolean isDataSetEmpty = getAdapter() == null || getAdapter().getItemCount() == 0;
        setVisibility(isDataSetEmpty ? GONE : VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(isDataSetEmpty ? VISIBLE : GONE);
        }
    }

    /**
     * Only full changes and count-changing events are observed; moves and in-place item changes
     * keep the item count, so visibility cannot change.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    @Override
    public void setAdapter(Adapter adapter) {
        // When data set has changed we need to update empty view accordingly
        final Adapter oldAdapter = getAdapter();
        // The old adapter is unregistered first so its later changes no longer toggle this view's
        // visibility.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Visibility is refreshed at once, since no observer event fires for items the new adapter
        // already holds.
        checkIfEmpty();
    }

    /**
     * Sets empty view that will be shown if adapter data set is empty.
     *
     * @param emptyView the empty view
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    /**
     * Gets the currently attached empty view of this recycler.
     *
     * @return the empty view
     */
    public View getEmptyView() {
        return emptyView;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Example: with flingSpeed 0.5 a vertical velocity of 3000 becomes 1500; the cast
        // truncates toward zero.
        return super.fling(velocityX, (int) (velocityY * flingSpeed));
    }

    public void setFlingSpeed(float flingSpeed) {
        this.flingSpeed = flingSpeed;
    }
}
