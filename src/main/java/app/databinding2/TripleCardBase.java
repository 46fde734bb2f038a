/*
 * Abstract binding base that holds three card views as final public fields, set once from views
 * the subclass maps.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

public abstract class TripleCardBase extends ViewDataBinding {

    public final @NonNull
    CardView firstCard;
    public final @NonNull
    CardView secondCard;
    public final @NonNull
    CardView thirdCard;

    /**
     * Cards are stored in the order they are passed: first, second, third.
     */
    protected TripleCardBase(Object bindingComponent, View root, int localFieldCount
            , CardView firstCard
            , CardView secondCard
            , CardView thirdCard) {
        super(bindingComponent, root, localFieldCount);
        this.firstCard = firstCard;
        this.secondCard = secondCard;
        this.thirdCard = thirdCard;
    }

}
