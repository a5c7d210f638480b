/*
 * RecyclerView decoration that adds a fixed gap below every item except the last, so spacing
 * appears only between items.
 */
package com.tortaria.chess;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalDivider extends RecyclerView.ItemDecoration {

  private final int mVerticalSpaceHeight;

  public VerticalDivider(int mVerticalSpaceHeight) {
    this.mVerticalSpaceHeight = mVerticalSpaceHeight;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view,
      RecyclerView parent, RecyclerView.State state) {
    // Requires an attached adapter. With 3 items, positions 0 and 1 get the gap and position 2
    // does not.
    if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
      outRect.bottom = mVerticalSpaceHeight;
    }
  }
}
