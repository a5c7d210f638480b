/*
 * Feeds a RecyclerView with navigation drawer rows, one per NavItem in the supplied list. Each
 * bind fills a row's title, icon and optional small button from its item. Taps on the row and on
 * the small button both go to one shared selection listener, with the row position and a flag that
 * says which of the two was tapped. The list and listener are kept as passed, and getItemCount
 * reads the list size on every call.
 */
package com.tortaria.chess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortaria.chess.R;
import com.tortaria.chess.views.NavigationDrawer;

import java.util.List;

public class NavigationDrawerAdapter
		extends RecyclerView.Adapter<NavigationDrawerAdapter.NavViewHolder>
{

	/**
	 * Builds the adapter exactly as the public constructor does.
	 */
	public static NavigationDrawerAdapter fromItemList(Context context, List<NavigationDrawer.NavItem> items, NavigationDrawer.NavigationSelectionListener listener)
	{
		return new NavigationDrawerAdapter(context, items, listener);
	}

	private final LayoutInflater inflater;
	private final List<NavigationDrawer.NavItem> items;
	private final NavigationDrawer.NavigationSelectionListener listener;

	public NavigationDrawerAdapter(Context context, List<NavigationDrawer.NavItem> items, NavigationDrawer.NavigationSelectionListener navigationSelectionListener)
	{
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.listener = navigationSelectionListener;
	}

	@Override
	public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Passing false for attachToRoot lets the parent supply layout params while RecyclerView
		// attaches the row itself.
		return new NavViewHolder(inflater.inflate(R.layout.navigation_drawer_item,parent,false));
	}

	@Override
	public void onBindViewHolder(NavViewHolder holder, final int position)
	{
		// Both click listeners below capture this bind-time position, so a row reports the index
		// it had when last bound.
		final NavigationDrawer.NavItem item = items.get(position);
		// Title
		holder.tvTitle.setText(item.displayText());
		// Icon
		holder.ivIcon.setImageDrawable(item.displayIcon());
		// On Selection
		holder.rl1.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// With a null listener, row taps do nothing.
						if (listener != null)
							listener.onNavigationSelected(position,false);
					}
				}
		);
		// Small Button
		holder.ivSmallButton.setVisibility(item.showSmallButton() ? View.VISIBLE : View.GONE);
		// The icon is set even when the button is hidden, so a recycled holder never keeps a
		// previous item's icon.
		holder.ivSmallButton.setImageDrawable(item.smallButtonIcon());
		// Listener
		holder.ivSmallButton.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Passes true where the row tap passes false, so the listener can tell a
						// small-button tap from a row tap.
						if (listener != null)
							listener.onNavigationSelected(position,true);
					}
				}
		);
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	public static class NavViewHolder
			extends RecyclerView.ViewHolder
	{
		/**
		 * Receives the whole-row click listener in onBindViewHolder.
		 */
		public final ViewGroup rl1;
		public final ImageView ivIcon;
		public final TextView tvTitle;
		public final ImageView ivSmallButton;

		public NavViewHolder(View itemView)
		{
			super(itemView);
			rl1 = itemView.findViewById( R.id.rl1);
			ivIcon = itemView.findViewById(R.id.ivIcon);
			tvTitle = itemView.findViewById(R.id.tvTitle);
			ivSmallButton = itemView.findViewById(R.id.ivSmallButton);
		}

	}

}
