package com.tortaria.chess.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tortaria.chess.R;
import com.tortaria.chess.VerticalDivider;
import com.tortaria.chess.recycler.EmptyViewRecycler;
import com.tortaria.chess.views.RecyclerSwipeRefreshLayout;

/**
 * Base fragment for a vertical list with an empty view that can be refreshed by swiping down.
 */
public abstract class SwipeRefreshListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FragmentChangeListener {
    /**
     * Both stay null until onViewCreated finds them. The helper methods below use them directly,
     * so call those only after the view exists and the ids resolved.
     */
    private EmptyViewRecycler recyclerView;
    private RecyclerSwipeRefreshLayout layout;

    /**
     * @return id to the RecyclerView ID in the Container-Layout
     */
    public abstract int recyclerRes();

    /**
     * @return id to the emptyView in the Container-Layout
     */
    public abstract int emptyViewRes();

    /**
     * @return id to the SwipeRefreshContainer defined in the Container-Layout
     */
    public abstract int swipeContainerRes();

    /**
     * @return id to the full layout of the Container-Layout with your customizations
     */
    public abstract int layoutRes();

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutRes(), container, false);
    }

    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // A layout without the swipe container still shows the list, just without pull-to-refresh.
        layout = view.findViewById(swipeContainerRes());

        if (layout != null) {
            layout.setOnRefreshListener(this);

            final int[] refreshColors = refreshColors();

            // A null color array keeps the spinner's default colors.
            if (refreshColors != null)
                layout.setColorSchemeResources(refreshColors);
        }

        recyclerView = view.findViewById(recyclerRes());

        if (recyclerView != null) {
            final View empty = view.findViewById(emptyViewRes());

            // The empty view is optional.
            if (empty != null)
                recyclerView.setEmptyView(empty);

            // Vertical and not reversed, so the first item sits at the top.
            setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            addItemDecoration(new VerticalDivider(getResources().getDimensionPixelSize(R.dimen.divider_height_small)));
        }

        // The swipe layout is linked to the list only when both were found.
        if (layout != null && recyclerView != null) {
            layout.setInternalRecyclerView(recyclerView);
        }
    }

    /**
     * No-op defaults for FragmentChangeListener; GamesListFragment overrides both.
     */
    public void onActivated() {
    }

    public void onDeactivated() {
    }

    /**
     * @return color resources for the loading spinner, or null to keep the default colors
     */
    public abstract int[] refreshColors();

    public abstract void onRefresh();

    public void showRefresh() {
        layout.setRefreshing(true);
    }

    public void hideRefresh() {
        layout.setRefreshing(false);
    }

    public void scrollToPosition(final int position) {
        recyclerView.scrollToPosition(position);
    }

    public void setLayoutManager(final RecyclerView.LayoutManager manager) {
        recyclerView.setLayoutManager(manager);
    }

    public void addItemDecoration(final RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addTouchHelper(final ItemTouchHelper helper) {
        helper.attachToRecyclerView(recyclerView);
    }

    public void setAdapter(final RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }
}
