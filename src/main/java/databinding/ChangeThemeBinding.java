/*
 * Binds the theme picker to a ChangeThemeViewModel: clicks on the radio buttons and the switch are
 * forwarded to the model, and the switch's checked state is redrawn from its systemDefault
 * LiveData. Bits in mDirtyFlags record what changed (0x1 the LiveData value, 0x2 the model); each
 * change requests a rebind that runs executeBindings, which clears the bits, re-observes the
 * LiveData and sets the switch.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.solvidor.timetocall.settings.theme.ChangeThemeViewModel;
import com.solvidor.timetocall.settings.theme.ThemeMode;
import com.vocalocity.Administration.R;

/**
 * Data binding of layout/change_theme.xml: the light and dark options set the view model's mode, and
 * the system default switch shows and sets its systemDefault (shown from Android 10 on).
 */
public class ChangeThemeBinding extends ViewDataBinding {

    @NonNull public final RadioButton lightModeOption;
    @NonNull public final RadioButton darkModeOption;
    @NonNull public final View systemDefaultRow;
    @NonNull public final SwitchCompat systemDefaultSwitch;
    @NonNull public final View systemDefaultDivider;

    @Nullable private ChangeThemeViewModel mViewModel;
    /**
     * Starts with every bit set so the binding counts as pending before the constructor's
     * invalidateAll narrows it to 0x3.
     */
    private long mDirtyFlags = -1L;

    private ChangeThemeBinding(@NonNull View root) {
        // one local field: 0 is viewModel.systemDefault
        super(null, root, 1);
        lightModeOption = root.findViewById(R.id.light_mode_option);
        darkModeOption = root.findViewById(R.id.dark_mode_option);
        systemDefaultRow = root.findViewById(R.id.system_default_row);
        systemDefaultSwitch = root.findViewById(R.id.system_default_switch);
        systemDefaultDivider = root.findViewById(R.id.system_default_divider);
        // Listeners read mViewModel when clicked, so a model set later is used, and clicks are
        // dropped while none is set.
        lightModeOption.setOnClickListener(v -> {
            if (mViewModel != null) mViewModel.setSelectedMode(ThemeMode.LIGHT_MODE);
        });
        darkModeOption.setOnClickListener(v -> {
            if (mViewModel != null) mViewModel.setSelectedMode(ThemeMode.DARK_MODE);
        });
        systemDefaultSwitch.setOnClickListener(v -> {
            // isChecked is read after the click has toggled the switch, so the model receives the
            // new state.
            if (mViewModel != null) mViewModel.onSystemDefaultSwitchCheckedChanged(systemDefaultSwitch.isChecked());
        });
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static ChangeThemeBinding inflate(@NonNull LayoutInflater inflater) {
        return new ChangeThemeBinding(inflater.inflate(R.layout.change_theme, null, false));
    }

    public void setViewModel(@Nullable ChangeThemeViewModel viewModel) {
        mViewModel = viewModel;
        synchronized (this) {
            // Marks the view-model bit so the next executeBindings re-reads systemDefault from the
            // new model.
            mDirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    @Nullable
    public ChangeThemeViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x3L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables are settable by id; the view model is set only through setViewModel.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            // Returning true tells the base class the change matters, so it schedules a rebind.
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        ChangeThemeViewModel viewModel = mViewModel;
        Boolean systemDefault = null;
        if (viewModel != null) {
            // Registering at local field 0 moves observation to the current model's LiveData, so
            // later value changes arrive through onFieldChange.
            updateLiveDataRegistration(0, viewModel.getSystemDefault());
            systemDefault = viewModel.getSystemDefault().getValue();
        }
        // Boolean.TRUE.equals turns a null value or a missing model into an unchecked switch.
        systemDefaultSwitch.setChecked(Boolean.TRUE.equals(systemDefault));
    }
}
