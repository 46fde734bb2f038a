/*
 * Shows a screen that lists the business inbox numbers, grouped under each owner's name, together
 * with a switch that controls the messaging mute state. onCreateView reads the settings through
 * ContextFactory, inflates the layout and builds the rows. It then wires the switch to a
 * TelneLixViewModel, whose load and update results come back through LiveData observers into
 * refreshMuteState. The switch is checked when messaging is disabled, so a toggle passes the
 * inverse value to setMuteState. The static hasChanged flag records any user interaction;
 * onDestroy reports it to analytics and then resets it.
 */
package app.telnelix;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.vocalocity.Administration.R;
import com.solvidor.api.account.BusinessNumberData;
import com.solvidor.api.account.NumberInfo;
import com.solvidor.timetocall.apps_center.ValnoRiaAnalyticsHelper;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;

import java.util.List;

import app.chat.ContactsUtils;

import syrabex.DefaultNumberStore;

import app.databinding2.TelneLixNotifyBinding;
import app.databinding2.TelneLixRowBinding;

import account.AccountManager;

import factories.ContextFactory;

public class TelneLixFragment extends Fragment {
    private TelneLixNotifyBinding binding;
    private DefaultNumberStore smsSettings;
    TelneLixViewModel viewModel;
    /**
     * Static, so every instance shares it. A switch toggle or a long-press copy sets it, and
     * onDestroy reads and clears it.
     */
    public static boolean hasChanged = false;
    /**
     * True from a user toggle until the next update result arrives, so the error dialog appears
     * only for a change this fragment was waiting on.
     */
    private boolean awaitingMuteResult = false;

    /**
     * Checked means muted, so the enabled value sent is the inverse. The spinner replaces the
     * switch until onMuteSetResult hides it again.
     */
    private final CompoundButton.OnCheckedChangeListener muteSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            showProgress(true);
            awaitingMuteResult = true;
            viewModel.setMuteState(!isChecked);
            hasChanged = true;
        }
    };

    /**
     * When SMS is unavailable, the method hides the container and returns before creating the
     * ViewModel, which leaves viewModel null; onResume checks for that.
     */
    private void setupViewModel() {
        if (!CountryRelatedValues.getSmsAvailability()) {
            binding.notifySwitchContainer.setVisibility(View.GONE);
            return;
        }
        binding.notifySwitch.setOnCheckedChangeListener(muteSwitchListener);
        viewModel = new ViewModelProvider(this).get(TelneLixViewModel.class);
        // A ViewModel that outlived a recreated view may still have a load or update running; its
        // result is then treated as awaited, so a failure still shows the dialog.
        awaitingMuteResult = viewModel.hasPendingTasks();
        viewModel.observeMuteState(this, this::onMuteStateLoaded);
        viewModel.observeUpdateResult(this, this::onMuteSetResult);
        // Loading starts only after both observers are attached, so the result reaches
        // onMuteStateLoaded.
        viewModel.loadMuteState();
    }

    /**
     * The spinner and the switch swap places. The spinner becomes INVISIBLE rather than GONE, so
     * it keeps its layout space while the switch is removed.
     */
    private void showProgress(boolean visible) {
        binding.notifyProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        binding.notifySwitch.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * The container is shown only when there are callable numbers. The listener is detached around
     * setChecked so that this programmatic update does not call setMuteState and start another
     * round trip.
     */
    private void refreshMuteState() {
        boolean hasCallableNumbers = smsSettings.hasCallableNumbers();
        binding.notifySwitchContainer.setVisibility(hasCallableNumbers ? View.VISIBLE : View.GONE);
        binding.notifySwitch.setOnCheckedChangeListener(null);
        binding.notifySwitch.setChecked(!smsSettings.isMessagingEnabled());
        binding.notifySwitch.setOnCheckedChangeListener(muteSwitchListener);
    }

    /**
     * Adds one row per NumberInfo, with the group header shown only on the first row of each
     * BusinessNumberData; a group with three numbers shows its header and separator on row one and
     * hides them on rows two and three.
     */
    private void populateInboxRows() {
        List<BusinessNumberData> numberData = AccountManager.getInstance().getSession().getSyraBex().getDataList();
        for (BusinessNumberData data : numberData) {
            boolean firstInGroup = true;
            for (NumberInfo info : data.getNumbers()) {
                final TelneLixRowBinding row = DataBindingUtil.inflate(getLayoutInflater(), R.layout.apps_center_business_inbox_row_layout,
                        binding.inboxContainer, false);
                row.valnoRiaTelneLixRowHeader.setText(data.getName());
                int visibility = firstInGroup ? View.VISIBLE : View.GONE;
                row.valnoRiaTelneLixRowHeader.setVisibility(visibility);
                row.valnoRiaTelneLixRowHeaderSeparator.setVisibility(visibility);

                // A type that is neither "number" nor "facebook" leaves the text null and the
                // drawable 0, which shows no icon.
                int resDrawable = 0;
                String rowText = null;
                if (info.getType().equalsIgnoreCase("number")) {
                    rowText = ContactsUtils.getDisplayNameOrBlocked(info.getNumber(), getContext());
                    resDrawable = R.drawable.ic_vlt_icon_telephone_3;
                } else if (info.getType().equalsIgnoreCase("facebook")) {
                    rowText = info.getName();
                    resDrawable = R.drawable.ic_facebook;
                }
                row.valnoRiaTelneLixRowText.setText(rowText);
                row.valnoRiaTelneLixRowText.setCompoundDrawablesWithIntrinsicBounds(resDrawable, 0, 0, 0);
                row.valnoRiaTelneLixRowText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        copyToClipboard(row.valnoRiaTelneLixRowText.getText().toString());
                        hasChanged = true;
                        // Returning false leaves the long click unconsumed, so other long-click
                        // handling on the view can still run.
                        return false;
                    }
                });
                binding.inboxContainer.addView(row.getRoot());
                firstInGroup = false;
            }
        }
    }

    /**
     * Puts the row text on the primary clip under a labelled plain-text ClipData and confirms with
     * a long Snackbar on the fragment's root view.
     */
    private void copyToClipboard(String rowContent) {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getContext().getString(R.string.apps_center_business_inbox_clipboard_label), rowContent);
        clipboardManager.setPrimaryClip(clip);
        Snackbar.make(getView(), R.string.apps_center_business_inbox_copied_to_clipboard, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The Boolean is ignored; the switch state is read from smsSettings instead.
     */
    private void onMuteStateLoaded(Boolean loaded) {
        refreshMuteState();
        showProgress(false);
    }

    /**
     * Refreshes the switch whatever the outcome, but shows the error dialog only when the update
     * failed and this fragment was awaiting it.
     */
    private void onMuteSetResult(Boolean success) {
        refreshMuteState();
        showProgress(false);
        // The flag is captured and cleared before the check, so a later result cannot show the
        // dialog a second time.
        boolean wasAwaiting = awaitingMuteResult;
        awaitingMuteResult = false;
        if (!success && wasAwaiting) {
            GeneralDialogFragment.newInstanceWithResources(
                    getContext(), R.string.general_Error, R.string.message_settings_set_mute_error_dialog_text, android.R.string.ok,
                    0, null)
                    .show(getFragmentManager(), "TAG_ERROR_SET_SATE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // smsSettings must be set before setupViewModel, because the observers it registers call
        // refreshMuteState.
        smsSettings = new ContextFactory().readWithContext(getContext());
        binding = DataBindingUtil.inflate(inflater, R.layout.apps_center_business_inbox_fragment, container, false);
        populateInboxRows();
        setupViewModel();
        return binding.getRoot();
    }
    @Override
    public void onDestroy() {
        // Sends the event name "App TelneLix Open" with "Yes" or "No", then clears the shared flag
        // for the next opening.
        ValnoRiaAnalyticsHelper.reportEngagedEvent(String.format("App %s Open", "TelneLix"), hasChanged ? "Yes" : "No");
        hasChanged = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewModel stays null when SMS is unavailable. Otherwise the spinner stays up while a
        // load or update started earlier is still pending.
        showProgress( viewModel == null ? false : viewModel.hasPendingTasks());
    }
}
