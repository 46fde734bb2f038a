/*
 * Wraps the inflated follow me screen: the rules list, an add-rule button, and labels for the
 * extension and the caller-id number. bind resolves all four once by id; the one-argument inflate
 * passes no parent, so the root gets no parent layout params.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.vocalocity.Administration.R;

/**
 * View binding of layout/follow_me_fragment.xml: follow me.
 */
public final class FollowMeFragmentBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final RecyclerView rulesList;
  @NonNull public final Button addRuleButton;
  @NonNull public final TextView extensionText;
  @NonNull public final TextView phoneNumberText;

  private FollowMeFragmentBinding(@NonNull View rootView, @NonNull RecyclerView rulesList, @NonNull Button addRuleButton, @NonNull TextView extensionText, @NonNull TextView phoneNumberText) {
    this.rootView = rootView;
    this.rulesList = rulesList;
    this.addRuleButton = addRuleButton;
    this.extensionText = extensionText;
    this.phoneNumberText = phoneNumberText;
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FollowMeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FollowMeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root that bind searches; attaching,
    // if asked, follows with addView.
    View root = inflater.inflate(R.layout.follow_me_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FollowMeFragmentBinding bind(@NonNull View rootView) {
    // phoneNumberText is read from follow_me_caller_id_text, not a phone-number id; the others use
    // follow_me_* ids that track their field names, and each cast must match the view's class.
    return new FollowMeFragmentBinding(rootView, (RecyclerView) rootView.findViewById(R.id.follow_me_rules_list), (Button) rootView.findViewById(R.id.follow_me_add_rule), (TextView) rootView.findViewById(R.id.follow_me_extension_text), (TextView) rootView.findViewById(R.id.follow_me_caller_id_text));
  }
}
