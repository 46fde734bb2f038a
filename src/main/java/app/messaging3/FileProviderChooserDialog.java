/*
 * Lets the user choose between two file providers, each shown with its app label and icon.
 * newInstance stores both ApplicationInfo objects in the arguments. onCreateDialog resolves their
 * labels and icons through PackageManager. Tapping a row notifies the listener, if one is set, and
 * then dismisses. The listener is a plain field and is not saved in the arguments, so after the
 * fragment is recreated clicks only dismiss.
 */
package app.messaging3;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.vocalocity.Administration.R;

import app.databinding2.FileProviderBinding;

public class FileProviderChooserDialog extends DialogFragment {
    /**
     * Stays null until setListener is called. Both row clicks check for null before calling it.
     */
    private ChooserListener listener;

    public interface ChooserListener {
        void onDropboxChosen();

        void onDocumentChosen();
    }

    /**
     * The "dropboxInfo" and "documentInfo" keys must match the ones read in onCreateDialog.
     */
    public static FileProviderChooserDialog newInstance(ApplicationInfo dropboxProviderInfo, ApplicationInfo systemProviderInfo) {
        FileProviderChooserDialog dialog = new FileProviderChooserDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("dropboxInfo", dropboxProviderInfo);
        bundle.putParcelable("documentInfo", systemProviderInfo);
        dialog.setArguments(bundle);
        return dialog;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        Bundle bundle = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        FileProviderBinding view = DataBindingUtil.inflate(inflater,
                R.layout.chooser_file_provider,
                null,
                false);

        PackageManager manager = getContext().getPackageManager();
        // getApplicationLabel takes only an ApplicationInfo, so the generic getParcelable result
        // needs no cast here.
        CharSequence dropboxLabel = manager.getApplicationLabel(bundle.getParcelable("dropboxInfo"));
        CharSequence documentLabel = manager.getApplicationLabel(bundle.getParcelable("documentInfo"));

        // The cast picks the ApplicationInfo overload of getApplicationIcon, since a String
        // overload also exists.
        Drawable dropboxIcon = manager.getApplicationIcon((ApplicationInfo) bundle.getParcelable("dropboxInfo"));
        Drawable documentIcon = manager.getApplicationIcon((ApplicationInfo) bundle.getParcelable("documentInfo"));

        view.dropboxText.setText(dropboxLabel);
        view.dropboxIcon.setImageDrawable(dropboxIcon);

        view.documentText.setText(documentLabel);
        view.documentIcon.setImageDrawable(documentIcon);

        view.documentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before dismiss, so it runs while the dialog is still
                // attached.
                if (listener != null)
                    listener.onDocumentChosen();

                dismiss();
            }
        });

        view.dropboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDropboxChosen();

                dismiss();
            }
        });

        return builder.setView(view.getRoot()).create();
    }

    /**
     * Not kept across recreation, so it has to be set again on a recreated instance.
     */
    public void setListener(ChooserListener listener) {
        this.listener = listener;
    }
}
