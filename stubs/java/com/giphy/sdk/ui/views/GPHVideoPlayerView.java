/*
 * Stand-in for the Giphy UI SDK's GPHVideoPlayerView (com.giphy.sdk:ui, not served). The app only finds
 * it by id in its layouts, so it is a plain frame here.
 */
package com.giphy.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GPHVideoPlayerView extends FrameLayout
{
    public GPHVideoPlayerView(Context context)
    {
        super(context);
    }

    public GPHVideoPlayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
