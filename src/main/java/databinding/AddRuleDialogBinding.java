/*
 * Wraps the inflated rule dialog and holds its number field, seconds bar and seconds label, each
 * looked up by id once in bind so callers use fields instead of searching the tree. Both inflate
 * overloads end in bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.vocalocity.Administration.R;

/**
 * View binding of layout/add_rule_dialog.xml: a rule's number and ring seconds.
 */
public final class AddRuleDialogBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final EditText phoneInput;
  @NonNull public final SeekBar durationSeekBar;
  @NonNull public final TextView durationText;

  private AddRuleDialogBinding(@NonNull View rootView, @NonNull EditText phoneInput, @NonNull SeekBar durationSeekBar, @NonNull TextView durationText) {
    this.rootView = rootView;
    this.phoneInput = phoneInput;
    this.durationSeekBar = durationSeekBar;
    this.durationText = durationText;
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AddRuleDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddRuleDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so inflate returns the new root rather than the parent; the
    // parent only supplies layout params, and attaching is done separately below.
    View root = inflater.inflate(R.layout.add_rule_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddRuleDialogBinding bind(@NonNull View rootView) {
    // Field names differ from the ids (phoneInput is rule_number_input, the bar and text are
    // rule_seconds_*); a view of another class under one of these ids throws ClassCastException
    // here.
    return new AddRuleDialogBinding(rootView, (EditText) rootView.findViewById(R.id.rule_number_input), (SeekBar) rootView.findViewById(R.id.rule_seconds_bar), (TextView) rootView.findViewById(R.id.rule_seconds_text));
  }
}
