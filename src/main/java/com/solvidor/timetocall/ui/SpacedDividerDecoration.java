/*
 * Draws a divider between vertically stacked RecyclerView items and reserves room for it plus
 * extra spacing. getItemOffsets adds the spacing plus the divider height below every item except
 * the last. onDraw paints the divider inside that gap, inset from the sides when the parent clips
 * to its padding.
 */
package com.solvidor.timetocall.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class SpacedDividerDecoration extends DividerItemDecoration {
  private final int spacing;
  private int startInset = 14;
  private int endInset = 16;

  public SpacedDividerDecoration(Context context, int orientation, int spacing) {
    super(context, orientation);
    this.spacing = spacing;

    // The insets start as 14 and 16 density-independent pixels and are turned into pixels here; at
    // density 2.0 they become 28 and 32.
    float density = context.getResources().getDisplayMetrics().density;

    this.startInset = (int) (startInset * density);
    this.endInset = (int) (endInset * density);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int currentItemPosition = parent.getChildAdapterPosition(view);
    int itemsCount = parent.getAdapter().getItemCount();

    if (currentItemPosition != itemsCount - 1) {
      outRect.bottom = spacing + getDrawable().getIntrinsicHeight();
    }
  }

  @Override
  public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    Rect bounds = new Rect();

    canvas.save();

    int left;
    int right;

    if (parent.getClipToPadding()) {
      left = parent.getPaddingLeft() + startInset;
      right = parent.getWidth() - parent.getPaddingRight() - endInset;
      canvas.clipRect(left,
              parent.getPaddingTop(),
              right,
              parent.getHeight() - parent.getPaddingBottom());
    } else {
      left = 0;
      right = parent.getWidth();
    }

    int childCount = parent.getChildCount();
    // Skips the last attached child, so no divider is drawn below the bottom visible view.
    for (int i = 0; i < childCount - 1; i++) {
      View child = parent.getChildAt(i);
      parent.getDecoratedBoundsWithMargins(child, bounds);
      // Puts the divider's bottom edge half the spacing above the decorated bottom. With spacing
      // 20 and a 2 px drawable, it spans from bottom minus 12 to bottom minus 10.
      final int bottom = bounds.bottom + Math.round(child.getTranslationY()) - spacing / 2;
      final int top = bottom - getDrawable().getIntrinsicHeight();
      getDrawable().setBounds(left, top, right, bottom);
      getDrawable().draw(canvas);
    }
    canvas.restore();
  }
}
