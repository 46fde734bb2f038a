/*
 * Square image view used as the thumbnail target in the image and video cells, which find it by
 * the file_cell_background id.
 */
package com.solvidor.timetocall.navigation.fragments.data.files;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FileViewItem extends AppCompatImageView {
    public FileViewItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is used for both dimensions to keep the view square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * The three-argument constructor lets the view be inflated with a default style attribute.
     */
    public FileViewItem(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
