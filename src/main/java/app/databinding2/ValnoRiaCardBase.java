/*
 * Abstract binding base for a detail card screen with a toolbar, an icon, a title and subtitle,
 * action and menu buttons, two lists, overview text and a scroll view. The constructor takes
 * sixteen views in a fixed order and keeps fourteen of them as final public fields set once.
 * Subclasses must match that order when they pass mapped views.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ValnoRiaCardBase extends ViewDataBinding {

    public final @NonNull
    RecyclerView alsoLikeRecyclerView;
    public final @NonNull
    TextView alsoLikeTextView;
    public final @NonNull
    CardView buttonCard;
    public final @NonNull
    TextView buttonText;
    public final @NonNull
    ImageView imageIcon;
    public final @NonNull
    CardView menuButton;
    public final @NonNull
    TextView menuButtonText;
    public final @NonNull
    TextView overview;
    public final @NonNull
    TextView readMore;
    public final @NonNull
    RecyclerView recyclerView;
    public final @NonNull
    NestedScrollView scrollView;
    public final @NonNull
    TextView subtitle;
    public final @NonNull
    TextView title;
    public final @NonNull
    androidx.appcompat.widget.Toolbar toolbar;

    /**
     * Arguments are assigned by name, not by position. Reordering parameters here without updating
     * every subclass call would swap views of the same type, for example the two RecyclerViews or
     * the several TextViews.
     */
    protected ValnoRiaCardBase(Object bindingComponent, View root, int localFieldCount
            , RecyclerView alsoLikeRecyclerView
            , TextView alsoLikeTextView
            , CardView buttonCard
            , TextView buttonText
            , LinearLayout carouselDots
            , ImageView imageIcon
            , CardView menuButton
            , TextView menuButtonText
            , TextView overview
            , TextView readMore
            , RecyclerView recyclerView
            , NestedScrollView scrollView
            , TextView subtitle
            , TextView title
            , androidx.appcompat.widget.Toolbar toolbar
            , android.widget.FrameLayout appBarLayout1) {
        super(bindingComponent, root, localFieldCount);
        this.alsoLikeRecyclerView = alsoLikeRecyclerView;
        this.alsoLikeTextView = alsoLikeTextView;
        this.buttonCard = buttonCard;
        this.buttonText = buttonText;
        this.imageIcon = imageIcon;
        this.menuButton = menuButton;
        this.menuButtonText = menuButtonText;
        this.overview = overview;
        this.readMore = readMore;
        this.recyclerView = recyclerView;
        this.scrollView = scrollView;
        this.subtitle = subtitle;
        this.title = title;
        this.toolbar = toolbar;
    }

}
