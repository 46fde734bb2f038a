/*
 * Adds horizontal gaps around RecyclerView items: edgeSpacing before the first item and after the
 * last, and itemSpacing before every other item.
 */
package com.solvidor.timetocall.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
  private final int edgeSpacing;
  private final int itemSpacing;

  public ItemSpacingDecoration(int edgeSpacing, int itemSpacing) {
    this.edgeSpacing = edgeSpacing;
    this.itemSpacing = itemSpacing;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // For three items at positions 0, 1 and 2, the left offsets are edge, item and item, and only
    // position 2 also gets a right offset.
    outRect.left = parent.getChildAdapterPosition(view) == 0 ? edgeSpacing : itemSpacing;

    if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
      outRect.right = edgeSpacing;
    }
  }
}
