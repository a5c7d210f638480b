package com.tortaria.chess.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A swipe refresh layout only enabled when a
 * recycler view is scrolled to the very top.
 */
public class RecyclerSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Must be set through setInternalRecyclerView before the first touch reaches this layout,
     * because onInterceptTouchEvent dereferences it.
     */
    private RecyclerView mInternalRecyclerView = null;

    public RecyclerSwipeRefreshLayout(Context context) {
        super(context);
    }

    public RecyclerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * As Swipe Refresh does not have a reference of RecyclerView, we need to set it by ourselves.
     */
    public void setInternalRecyclerView(RecyclerView internalRecyclerView) {
        mInternalRecyclerView = internalRecyclerView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // If the recycler view can still scroll up, Swipe down Refresh is not allowed.
        if(mInternalRecyclerView.canScrollVertically(-1)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
