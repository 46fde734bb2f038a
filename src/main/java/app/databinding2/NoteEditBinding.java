/*
 * Declares the note-editing binding, whose only exposed view is the EditText noteText, supplied by
 * the concrete binding from its mapped views.
 */
package app.databinding2;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class NoteEditBinding extends ViewDataBinding {

    @NonNull
    public final EditText noteText;

    protected NoteEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
        EditText noteText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.noteText = noteText;
    }
}
