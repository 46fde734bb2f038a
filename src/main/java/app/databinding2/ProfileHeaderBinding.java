/*
 * Base binding for a header row that exposes its title and subtitle text, avatar and badge images,
 * content layout, divider, loading bar, arrow and more icon. A subclass locates these views in the
 * inflated layout and passes them to the constructor. The fields are final, so the view references
 * cannot change after construction.
 */
package app.databinding2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ProfileHeaderBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final ImageView badgeImage;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final View dividerView;
    @NonNull
    public final ProgressBar loadingBar;
    @NonNull
    public final ImageView arrowImage;
    @NonNull
    public final AppCompatImageView moreImage;

    /**
     * Each stored view is assigned once here; the flag goes to ViewDataBinding as its local field
     * count.
     */
    protected ProfileHeaderBinding(Object bindingComponent, View root, int flag, TextView titleView, TextView subtitleView, ImageView avatarImage, ImageView badgeImage, ConstraintLayout contentLayout, View dividerView, ProgressBar loadingBar, FrameLayout rootContainer, ImageView arrowImage, AppCompatImageView moreImage) {
        super(bindingComponent, root, flag);
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.avatarImage = avatarImage;
        this.badgeImage = badgeImage;
        this.contentLayout = contentLayout;
        this.dividerView = dividerView;
        this.loadingBar = loadingBar;
        this.arrowImage = arrowImage;
        this.moreImage = moreImage;
    }
}
