/*
 * Adds audio and video call buttons to each contact row on top of the base click handling. Both
 * buttons pass the contact and its first data entry, or null when it has none, to the
 * CallListener, differing only in the videoCall flag.
 */
package com.solvidor.timetocall.ui.contacts;

import android.view.View;

import androidx.annotation.LayoutRes;

import app.chat.OverridableReader;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import contacts2.Contact;
import contacts2.ContactData;

import java.util.List;

public class ContactsMakeCallAdapter extends ContactsAdapter {

	public interface CallListener {
		void onCallRequested(Contact contact, final ContactData selectedData,  boolean videoCall);
	}

	private CallListener callListener;

	public ContactsMakeCallAdapter(final OverridableReader<BaseContactViewHolder> holderFactory,
								   @LayoutRes int layoutRes,
								   SortOrder sortOrder, CallListener callListener) {
		super(holderFactory, layoutRes, sortOrder);
		LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsMakeCallAdapter:ContactsMakeCallAdapter() invoked.");

		this.callListener = callListener;
	}

	@Override
	void setUpClickListener(BaseContactViewHolder holder1, Contact contact) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsMakeCallAdapter:setUpClickListener() invoked.");

		super.setUpClickListener(holder1, contact);

		// The cast requires the holder factory to produce CallActionsViewHolder cells; any other
		// holder throws ClassCastException on bind.
		CallActionsViewHolder holder = (CallActionsViewHolder) holder1;
		List<ContactData> dataList = contact.getData();
		ContactData selectedData = null;
		if (dataList != null && !dataList.isEmpty()) {
			selectedData = dataList.get(0);
		}

		// Copied into a final local so the anonymous listeners can capture it.
		final ContactData finalSelectedData = selectedData;
		holder.getAudioCallButton()
			  .setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) { callListener.onCallRequested(contact, finalSelectedData, false); }
			  });

		holder.getMeetingButton()
			  .setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) { callListener.onCallRequested(contact, finalSelectedData, true); }
			  });
	}
}
