/*
 * Abstract data-binding holder for the new-message screen, exposing six of its views as public
 * final fields that the constructor sets once from views a subclass has already looked up.
 */
package app.databinding2;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityNewMessageBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final LinearLayout fragmentContainer;

  @NonNull
  public final TextView messageUnknownButton;

  @NonNull
  public final ImageButton searchDelete;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Views arrive in this fixed parameter order, which the subclass must follow when it casts its
   * binding array.
   */
  protected ActivityNewMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView activityNewMessageTitle, ImageButton backButton, LinearLayout fragmentContainer,
      FrameLayout frameLayout, TextView messageUnknownButton, ImageButton searchDelete,
      EditText searchEditText, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.fragmentContainer = fragmentContainer;
    this.messageUnknownButton = messageUnknownButton;
    this.searchDelete = searchDelete;
    this.searchEditText = searchEditText;
    this.toolbar = toolbar;
  }
}
