/*
 * A RelativeLayout that only forwards its context and XML attributes to the parent constructor.
 */
package com.solvidor.VOIPManagerAndroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AndroidCameraSurface  extends RelativeLayout {

    public AndroidCameraSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
