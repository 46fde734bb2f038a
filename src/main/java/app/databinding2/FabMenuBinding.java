/*
 * Declares typed references for a floating action button menu: four buttons, three text labels and
 * the ConstraintLayout that holds them. The constructor assigns each one once, and they are
 * exposed as public final fields.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Abstract, with no bindable variables; an extending class must locate the views and pass them in.
 */
public abstract class FabMenuBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final com.google.android.material.floatingactionbutton.FloatingActionButton addButton;
    @NonNull
    public final com.google.android.material.floatingactionbutton.FloatingActionButton editButton;
    @NonNull
    public final com.google.android.material.floatingactionbutton.FloatingActionButton deleteButton;
    @NonNull
    public final com.google.android.material.floatingactionbutton.FloatingActionButton moreButton;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout menuContainer;
    @NonNull
    public final android.widget.TextView addLabel;
    @NonNull
    public final android.widget.TextView editLabel;
    @NonNull
    public final android.widget.TextView deleteLabel;


    /**
     * _localFieldCount goes unchanged to ViewDataBinding, which uses it to size its tracking of
     * observed fields. The views are stored exactly as passed, with no null check.
     */
    protected FabMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
        com.google.android.material.floatingactionbutton.FloatingActionButton addButton, com.google.android.material.floatingactionbutton.FloatingActionButton editButton,
        com.google.android.material.floatingactionbutton.FloatingActionButton deleteButton, com.google.android.material.floatingactionbutton.FloatingActionButton moreButton, androidx.constraintlayout.widget.ConstraintLayout menuContainer,
        android.widget.TextView addLabel, android.widget.TextView editLabel, android.widget.TextView deleteLabel
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addButton = addButton;
        this.editButton = editButton;
        this.deleteButton = deleteButton;
        this.moreButton = moreButton;
        this.menuContainer = menuContainer;
        this.addLabel = addLabel;
        this.editLabel = editLabel;
        this.deleteLabel = deleteLabel;
    }

}
