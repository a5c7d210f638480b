package com.tortaria.chess.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaria.chess.R;
import com.tortaria.chess.VerticalDivider;
import com.tortaria.chess.recycler.EmptyViewRecycler;

/**
 * <p>Navigation drawer that shows the menu items in a recycler view
 * and a link to the privacy policy.</p>
 */
public class NavigationDrawer extends RelativeLayout {

	public interface NavigationSelectionListener {
		/**
		 * On clicked callback for the given index
		 * @param idx The index position
		 * @param isSmallButton Indicates whether the small button
		 *                      or the whole item has been clicked
		 */
		void onNavigationSelected(int idx, boolean isSmallButton);
	}

	/**
	 * Base interface for a recycler view item
	 */
	public interface NavItem {
		/**
		 * @return The text to display for the item in expanded mode of the navigation drawer
		 */
		String displayText();

		/**
		 * @return The icon to display for the item in expanded and closed mode
		 * 		   of the navigation drawer
		 */
		Drawable displayIcon();

		/**
		 * @return True if the small button icon should be shown in closed mode
		 */
		boolean showSmallButton();
		/**
		 * May be null. The three-argument TextIconNavItem constructor still sets showSmallButton
		 * to true with a null icon.
		 */
		@Nullable Drawable smallButtonIcon();
	}

	/**
	 * Simple text/icon only holder class for {@link NavItem}
	 */
	public static class TextIconNavItem implements NavItem {
		private final String text;
		private final Drawable icon;
		private final Drawable smallIcon;
		private final boolean showSmallButton;
		public TextIconNavItem(String text, Drawable icon, Drawable smallIcon, boolean showSmallButton) {
			this.text = text;
			this.icon = icon;
			this.smallIcon = smallIcon;
			this.showSmallButton = showSmallButton;
		}
		public TextIconNavItem(String text, Drawable icon) {
			// Without a small icon, the small button is never shown.
			this(text, icon, null, false);
		}
		public TextIconNavItem(String text, Drawable icon, Drawable smallIcon) {
			this(text, icon, smallIcon, true);
		}

		@Override
		public String displayText() {
			return text;
		}

		@Override
		public Drawable displayIcon() {
			return icon;
		}

		@Override
		public boolean showSmallButton() {
			return showSmallButton;
		}

		@Nullable
		@Override
		public Drawable smallButtonIcon() {
			return smallIcon;
		}
	}

	private EmptyViewRecycler recyclerView;

	public NavigationDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public NavigationDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NavigationDrawer(Context context) {
		super(context);
		init();
	}

	private void init() {

		inflate(getContext(), R.layout.navigation_drawer, this);

		TextView tvLink = findViewById(R.id.menu_link_privacy_policy);
		// Adds the underline flag to the view's paint flags.
		tvLink.setPaintFlags(tvLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// Opens the privacy policy in a browser when the touch ends; returning true consumes the touch.
		tvLink.setOnTouchListener((view, motionEvent) -> {
			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/app-privacy-policy.htm"));
				getContext().startActivity(browserIntent);
			}
			return true;
		});

		// Recycler
		recyclerView = findViewById(R.id.recyclerView);
		// The recycler and empty view are configured only if the inflated layout contains them.
		// setAdapter still needs the recycler to exist.
		if (recyclerView != null) {
			// Handle empty views
			View emptyView = findViewById(R.id.emptyView);
			if (emptyView != null) {
				// The empty view is only attached when the layout provides one.
				recyclerView.setEmptyView(emptyView);
			}
			// Set layout manager
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false));

			// Divider thickness comes from divider_height_small, converted to whole pixels.
			recyclerView.addItemDecoration(new VerticalDivider(getResources().getDimensionPixelSize(R.dimen.divider_height_small)));
		}
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		// The adapter supplies the NavItem rows; selection callbacks go through
		// NavigationSelectionListener.
		recyclerView.setAdapter(adapter);
	}

}
