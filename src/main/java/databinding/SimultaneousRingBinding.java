/*
 * Gives typed access to the simultaneous ring layout: a list of rules with a button to add one, a
 * seek bar with its seconds text, and a caller ID text. inflate creates the root and forwards it
 * to bind, which performs all five lookups inside the constructor call.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.vocalocity.Administration.R;

/**
 * View binding of layout/simultaneous_ring.xml: simultaneous ring.
 */
public final class SimultaneousRingBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final RecyclerView rulesList;
  @NonNull public final Button addRuleButton;
  @NonNull public final TextView secondsText;
  @NonNull public final SeekBar seekBar;
  @NonNull public final TextView callerIdText;

  private SimultaneousRingBinding(@NonNull View rootView, @NonNull RecyclerView rulesList, @NonNull Button addRuleButton, @NonNull TextView secondsText, @NonNull SeekBar seekBar, @NonNull TextView callerIdText) {
    this.rootView = rootView;
    this.rulesList = rulesList;
    this.addRuleButton = addRuleButton;
    this.secondsText = secondsText;
    this.seekBar = seekBar;
    this.callerIdText = callerIdText;
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SimultaneousRingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimultaneousRingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here. Adding happens below and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.simultaneous_ring, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimultaneousRingBinding bind(@NonNull View rootView) {
    // Lookups run in argument order without null checks, so an absent ID leaves that field null. A
    // view of the wrong class throws ClassCastException from its cast.
    return new SimultaneousRingBinding(rootView, (RecyclerView) rootView.findViewById(R.id.simultaneous_ring_rules_list), (Button) rootView.findViewById(R.id.simultaneous_ring_add_rule), (TextView) rootView.findViewById(R.id.simultaneous_ring_seconds_text), (SeekBar) rootView.findViewById(R.id.simultaneous_ring_seconds_bar), (TextView) rootView.findViewById(R.id.simultaneous_ring_caller_id_text));
  }
}
