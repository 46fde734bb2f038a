/*
 * Long-press menu for a message, shown as a dialog with copy, save and delete rows. newInstance
 * packs the path, row id, mime type and flags into the arguments bundle. onCreateDialog reads them
 * back, hides the rows that do not apply and wires the rest to private handlers. Copy reports to
 * the target fragment as a ConversationActionListener and delete as a MessageActionListener, so
 * the target must implement both interfaces. Save writes the file itself through the attachment
 * helpers, and every handler dismisses the dialog afterwards.
 */
package app.messaging3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.vocalocity.Administration.R;

import app.messaging.MessagingUtils;

import app.attachment.UiDocumentAttachment;

import app.attachment.UiImageAttachment;

import messages.ConversationActionListener;

import messages.MessageActionListener;

import com.solvidor.timetocall.permissions.PermissionManager;

import java.io.File;

public class MessageLongPressDialogFragment extends DialogFragment 
{
	private void copyText(String text, View v)
	{
		((ConversationActionListener) getTargetFragment()).onCopyText(text);
		dismiss();
	}
	
	/**
	 * Checks whether the file is already saved before saving, so a repeated save only shows the
	 * "already saved" toast. A save helper returning null shows no toast at all, and the dialog is
	 * dismissed in every case.
	 */
	private void saveMedia(String path, Boolean isVideo, String mimetype, View v)
	{
		File f = new File(path);
		
		if(isVideo)
		{
			if (UiDocumentAttachment.isVideoSaved(getContext(), f))
			{
				Toast.makeText(getActivity(), getString(R.string.video_already_saved), Toast.LENGTH_SHORT).show();
			}
			else if (UiDocumentAttachment.saveVideo(getActivity(), f,mimetype) != null)
			{
				Toast.makeText(getActivity(), getString(R.string.video_saved_message), Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			if (UiImageAttachment.isImageSaved(getContext(), f))
			{
				Toast.makeText(getActivity(), getString(R.string.image_already_saved), Toast.LENGTH_SHORT).show();
			}
			else if (UiImageAttachment.saveImage(getActivity(), f) != null)
			{
				Toast.makeText(getActivity(), getString(R.string.image_saved_message), Toast.LENGTH_LONG).show();
			}
		}
		
		dismiss();	
	}
	
	private void deleteMessage(long rowId, View v)
	{
		((MessageActionListener) getTargetFragment()).onMessageDeleted(rowId);
		dismiss();
	}
	
	public MessageLongPressDialogFragment()
	{
	}
	
	public static MessageLongPressDialogFragment newInstance(String path, long rowId, boolean isAttachment, String mimetype)
	{
		Bundle args = new Bundle();
		
		args.putBoolean("EXTRA_IS_ATTACHMENT", true);
		args.putBoolean("EXTRA_IS_IMAGE", isAttachment);
		args.putString("EXTRA_PATH", path);
		args.putLong("EXTRA_ROW_ID", rowId);
		args.putString("EXTRA_MIME_TYPE", mimetype);
		
		MessageLongPressDialogFragment frag = new MessageLongPressDialogFragment();
		
		frag.setArguments(args);
		
		return frag;
	}
	
    @SuppressLint("InflateParams")
	@Override
    @NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
    	super.onCreateDialog(savedInstanceState);
    	final String path = getArguments().getString("EXTRA_PATH");
    	final String text = getArguments().getString("EXTRA_TEXT");
    	final long rowId = getArguments().getLong("EXTRA_ROW_ID");
    	final boolean isAttachment = getArguments().getBoolean("EXTRA_IS_ATTACHMENT");
    	final boolean isImage = getArguments().getBoolean("EXTRA_IS_IMAGE");
		final String mimetype = getArguments().getString("EXTRA_MIME_TYPE");
    	// When isSupportedAttachment returns true for this mime type, a save goes through the
    	// video helpers; otherwise it goes through the image helpers.
    	final Boolean isVideo = MessagingUtils.isSupportedAttachment(mimetype);
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        
    	View deleteView = null;   	    	
    	deleteView = getActivity().getLayoutInflater().inflate(R.layout.message_long_press_dialog_fragment, null);
    	
        LinearLayout copyCell = (LinearLayout) deleteView.findViewById(R.id.copy_cell);
        LinearLayout saveCell = (LinearLayout) deleteView.findViewById(R.id.save_cell);
        LinearLayout deleteCell = (LinearLayout) deleteView.findViewById(R.id.delete_cell);

        // Attachments never offer copy. Their save row appears only when the image flag is set, a
        // path exists and write-external-storage permission is already granted when the dialog is
        // built; otherwise it is hidden. Other messages hide save and copy the text read from the
        // arguments.
        if (isAttachment)
        {
        	copyCell.setVisibility(View.GONE);
        	
        	if (isImage && path != null && PermissionManager.getInstance().check(Manifest.permission.WRITE_EXTERNAL_STORAGE).isGranted())
			{
				saveCell.setOnClickListener(v -> saveMedia(path,isVideo,mimetype, v));
			}
			else
        	{
        		saveCell.setVisibility(View.GONE);
        	}
        }
        else
        {
        	saveCell.setVisibility(View.GONE);
        	copyCell.setOnClickListener(v -> copyText(text, v));	
        }
        
       // Delete is wired for every kind of message, using the row id from the arguments.
       deleteCell.setOnClickListener(v -> deleteMessage(rowId, v));
     
    	
    	alertDialogBuilder.setView(deleteView);
    	
        return alertDialogBuilder.create();           	
    }
}
