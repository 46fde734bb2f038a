/*
 * Voicemail extension picker dialog. newInstance stores the extensions and the selected index
 * under the same argument keys as CallerIdsDialogFragment. The overrides give
 * BaseVoicemailDialogFragment a title, a PrefixedExtensionAdapter over the inherited fields, and
 * request code 0.
 */
package com.solvidor.timetocall.settings.nmac;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vocalocity.Administration.R;

import app.followme.BaseExtensionAdapter;
import app.followme.BaseVoicemailDialogFragment;
import app.followme.PrefixedExtensionAdapter;

public class VoicemailDialogFragment extends BaseVoicemailDialogFragment {
    /**
     * Creates the dialog fragment for Voicemail id selection.
     */
    static VoicemailDialogFragment newInstance(@NonNull String[] extensions, int selectedIndex) {
        VoicemailDialogFragment frag = new VoicemailDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("account_extension_array_key", extensions);
        args.putInt("selected_index_key", selectedIndex);
        frag.setArguments(args);

        return frag;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.follow_me_voicemail_dialog_title);
    }

    @Override
    protected BaseExtensionAdapter createAdapter() {
        // Differs from the caller ID dialog only in the adapter used to show the list.
        return new PrefixedExtensionAdapter(extensions, selectedIndex, getResources());
    }

    @Override
    protected int getRequestCode() {
        // Code 0 tells this dialog apart from CallerIdsDialogFragment, which returns 1.
        return 0;
    }
}
