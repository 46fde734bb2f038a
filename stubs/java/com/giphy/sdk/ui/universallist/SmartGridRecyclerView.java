/*
 * Stand-in for the Giphy UI SDK's SmartGridRecyclerView (com.giphy.sdk:ui, not served). The app only
 * casts a found view to it, so it is a plain RecyclerView here.
 */
package com.giphy.sdk.ui.universallist;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class SmartGridRecyclerView extends RecyclerView
{
    public SmartGridRecyclerView(Context context)
    {
        super(context);
    }

    public SmartGridRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
