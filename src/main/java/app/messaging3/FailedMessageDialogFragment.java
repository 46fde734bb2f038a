/*
 * Dialog for a failed message, offering retry and delete rows. newInstance stores the message and
 * its row id in the arguments bundle, and onCreateDialog reads them back and wires each row to the
 * target fragment. That target must be set and must implement ConversationActionListener, or the
 * click fails at the cast or the call.
 */
package app.messaging3;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.vocalocity.Administration.R;

import messages.ConversationActionListener;

import messages2.Message2;

public class FailedMessageDialogFragment extends DialogFragment 
{
	public FailedMessageDialogFragment()
	{
	}
	
	public static FailedMessageDialogFragment newInstance(Message2 message, long rowId)
	{
		Bundle args = new Bundle();
		
		args.putSerializable("EXTRA_MESSAGE", message);
		args.putSerializable("EXTRA_ROW_ID", rowId);
		
		FailedMessageDialogFragment frag = new FailedMessageDialogFragment();
		frag.setArguments(args);
		
		return frag;
	}
	
    @SuppressLint("InflateParams")
	@Override
    @NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
    	super.onCreateDialog(savedInstanceState);
    	final Message2 message = (Message2) getArguments().getSerializable("EXTRA_MESSAGE");
    	final long rowId = getArguments().getLong("EXTRA_ROW_ID");
    	

    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        
    	View deleteView = null;   	    	
    	// Inflated without a parent, hence the lint suppression; the AlertDialog supplies the
    	// container through setView.
    	deleteView = getActivity().getLayoutInflater().inflate(R.layout.message_failed_dialog_fragment, null);
    			
        LinearLayout retryCell = (LinearLayout) deleteView.findViewById(R.id.retry_cell);
        LinearLayout deleteCell = (LinearLayout) deleteView.findViewById(R.id.delete_cell);

        // Retry hands the whole message back to the listener, while delete passes only the row id;
        // both close the dialog after the callback returns.
        retryCell.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v)
			{
				((ConversationActionListener) getTargetFragment()).onMessageRetry(message);
				
				dismiss();
			}
        });
        
        deleteCell.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v)
			{
				((ConversationActionListener) getTargetFragment()).onMessageDeleted(rowId);
				
				dismiss();
			}
        });
     
    	
    	alertDialogBuilder.setView(deleteView);
    	
        return alertDialogBuilder.create();           	
    }
}
