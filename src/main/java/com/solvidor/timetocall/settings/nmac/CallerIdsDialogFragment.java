/*
 * Caller ID picker dialog. newInstance stores the phone numbers and the selected index under the
 * same argument keys that VoicemailDialogFragment uses. This class then supplies
 * BaseVoicemailDialogFragment with a title, a FormattedNumberAdapter over the inherited extensions
 * and selectedIndex, and request code 1.
 */
package com.solvidor.timetocall.settings.nmac;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vocalocity.Administration.R;

import app.followme.BaseExtensionAdapter;
import app.followme.BaseVoicemailDialogFragment;
import app.followme.FormattedNumberAdapter;
import app.logging.Logger2;
import app.logging.LoggerProvider;

public class CallerIdsDialogFragment extends BaseVoicemailDialogFragment {
    /**
     * Creates the dialog fragment for Caller Id selection.
     */
    static CallerIdsDialogFragment newInstance(@NonNull String[] phoneNumbers, int selectedIndex) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "CallerIdsDialogFragment:newInstance() invoked. Selected index: " + selectedIndex +
                ", phone numbers: " + phoneNumbers);
        CallerIdsDialogFragment frag = new CallerIdsDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("account_extension_array_key", phoneNumbers);
        args.putInt("selected_index_key", selectedIndex);
        frag.setArguments(args);

        return frag;
    }
    @Override
    protected String getTitle() {
        return getResources().getString(R.string.follow_me_caller_id_title);
    }

    @Override
    protected BaseExtensionAdapter createAdapter() {
        // extensions and selectedIndex are inherited from the base class and are not set anywhere
        // in this class.
        return new FormattedNumberAdapter(extensions, selectedIndex, getResources());
    }

    @Override
    protected int getRequestCode() {
        // Code 1 tells this dialog apart from VoicemailDialogFragment, which returns 0.
        return 1;
    }
}
