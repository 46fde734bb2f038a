/*
 * Shows a bottom sheet of photo options and forwards each tap to a ProfilePictureActions listener,
 * closing the sheet as well. newInstance stores a delete-visibility flag, a group flag and an id
 * in the fragment arguments. onCreateDialog reads these back to set the texts, show or hide the
 * delete row and show a view-photo row when an id is given. setListener must be called before an
 * option is tapped, because the handlers call the listener directly.
 */
package profilepicture;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.messaging.groups.AvatarInfoActivity;

import app.util.StringUtils;

public class ProfilePictureDialog extends BottomSheetDialogFragment {
    private ProfilePictureActions listener;

    private void handleTakePhoto(View view) {
        listener.onTakePhoto();
        dismiss();
    }

    private void handleChooseFromLibrary(View view) {
        listener.onChooseFromLibrary();
        dismiss();
    }

    /**
     * Dismisses before notifying, the reverse of the order in the other two handlers.
     */
    private void handleDeletePhoto(View view) {
        dismiss();
        listener.onDeletePhoto();
    }

    private void handleViewPhoto(String id, View view) {
        Intent intent = new Intent(getContext(), AvatarInfoActivity.class);
        // The extra key GROUP_ID differs from the group_id argument key used in the bundle.
        intent.putExtra("GROUP_ID", id);

        dismiss();
        startActivity(intent);
    }

    /**
     * Both Boolean flags are later cast and unboxed in onCreateDialog, so passing null for either
     * makes the dialog creation throw.
     */
    public static ProfilePictureDialog newInstance(Context context, Boolean showDeletePhoto, Boolean isGroup, String id) {
        ProfilePictureDialog ProfilePictureDialog = new ProfilePictureDialog();

        Bundle args = new Bundle();
        args.putSerializable("show_delete", showDeletePhoto);
        args.putSerializable("is_group", isGroup);
        args.putSerializable("group_id", id);
        ProfilePictureDialog.setArguments(args);
        return ProfilePictureDialog;
    }

    public void setListener(ProfilePictureActions listener) {
        this.listener = listener;
    }

    @Override
    public @Nullable Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialog);
        @SuppressLint("InflateParams")
        View rootView = View.inflate(getContext(), R.layout.change_profile_picture_dialog_fragment, null);
        dialog.setContentView(rootView);
        TextView title = rootView.findViewById(R.id.change_picture_title);
        TextView select = rootView.findViewById(R.id.select_picture);
        TextView delete_txt = rootView.findViewById(R.id.delete_photo_txt);
        TextView take_txt = rootView.findViewById(R.id.take_photo_txt);
        Boolean isGroup = (Boolean) getArguments().getSerializable("is_group");

        // Group mode replaces all four texts. Otherwise only the title changes and the option
        // texts keep the values from the layout.
        if (isGroup) {
            title.setText(R.string.set_group_photo);
            select.setText(R.string.choose_from_library);
            delete_txt.setText(R.string.delete_photo);
            take_txt.setText(R.string.take_photo);
        } else {
            title.setText(R.string.select_profile_picture);
        }
        ConstraintLayout takePhoto = rootView.findViewById(R.id.take_photo);
        ConstraintLayout chooseFromLibrary = rootView.findViewById(R.id.choose_from_library);
        ConstraintLayout deletePhoto = rootView.findViewById(R.id.delete_photo);

        takePhoto.setOnClickListener(this::handleTakePhoto);
        chooseFromLibrary.setOnClickListener(this::handleChooseFromLibrary);
        // show_delete only sets visibility. The click listener is attached either way, but a GONE
        // row cannot be tapped.
        deletePhoto.setVisibility(((Boolean) getArguments().getSerializable("show_delete")) ? View.VISIBLE : View.GONE);
        deletePhoto.setOnClickListener(this::handleDeletePhoto);

        String id = (String) getArguments().getSerializable("group_id");
        // The view-photo row is made visible and clickable only for a non-empty id. With a null or
        // empty id its visibility stays as the layout sets it.
        if (!StringUtils.isEmpty(id)) {
            ConstraintLayout viewPhoto = rootView.findViewById(R.id.view_photo_layout);
            viewPhoto.setVisibility(View.VISIBLE);
            viewPhoto.setOnClickListener(view -> this.handleViewPhoto(id, view));
        }
        return dialog;
    }
}
