/*
 * Abstract binding base for a call-buttons layout; its constructor passes the binding component,
 * root view and observable-field count to ViewDataBinding and exposes no views as fields.
 */
package app.databinding2;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class CallButtonsBinding extends ViewDataBinding {
  protected CallButtonsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout callButtons, TextView txtSpeakerLabel, TextView txtMuteLabel,
      TextView txtOnHoldLabel, TextView txtEndCallLabel, Button btnSpeaker) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
