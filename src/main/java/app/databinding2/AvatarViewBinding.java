/*
 * Abstract binding for the avatar layout that exposes its six views as public fields and offers
 * static inflate methods. Both inflate overloads end in ViewDataBinding.inflateInternal with
 * R.layout.avatar_view_layout. The shorter overload only fills in DataBindingUtil's default
 * component before delegating.
 */
package app.databinding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vocalocity.Administration.R;
import com.solvidor.ui.PresenceView;

public abstract class AvatarViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView avatar;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final PresenceView presenceView;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final TextView elemNameText;

  @NonNull
  public final ImageView presenceBadge;

  /**
   * Fields are assigned from a parameter list that orders the views differently from the field
   * declarations, so subclasses must pass arguments in exactly this order.
   */
  protected AvatarViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView avatar, Guideline endGuideline, Guideline startGuideline,
      PresenceView presenceView, ImageView presenceBadge, TextView elemNameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.endGuideline = endGuideline;
    this.startGuideline = startGuideline;
    this.presenceView = presenceView;
    this.presenceBadge = presenceBadge;
    this.elemNameText = elemNameText;
  }

  /**
   * Uses the default binding component; root and attachToRoot follow LayoutInflater rules, so with
   * attachToRoot false the root only supplies layout parameters.
   */
  @NonNull
  public static AvatarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AvatarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AvatarViewBinding>inflateInternal(inflater, R.layout.avatar_view_layout, root, attachToRoot, component);
  }
}
