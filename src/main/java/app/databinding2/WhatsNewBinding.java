/*
 * Declares the what's-new screen binding, built from the root view together with its got-it and
 * learn-more images.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class WhatsNewBinding extends ViewDataBinding {

    protected WhatsNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView gotIt,
        ImageView learnMore) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
