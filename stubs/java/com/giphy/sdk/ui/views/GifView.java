/*
 * Stand-in for the Giphy UI SDK's GifView (com.giphy.sdk:ui, not served). The app only finds it by id
 * in its layouts, so it is a plain image view here.
 */
package com.giphy.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class GifView extends AppCompatImageView
{
    public GifView(Context context)
    {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
