/*
 * A bottom sheet that lets the user pick one number or email of a contact. newInstance stores the
 * contact and data type as serializable arguments. onCreateView reads them back, sets a header for
 * the type and fills a RecyclerView through ContactDataAdapter, with this fragment as click
 * listener. A tapped entry goes to a ContactDataSelectionListener, which comes from setListener or
 * else from the hosting context at attach time, and the sheet then closes.
 */
package com.solvidor.timetocall.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.vocalocity.Administration.R;

import app.chat.ContactsUtils;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import contacts2.Contact;
import contacts2.ContactData;

import java.util.ArrayList;

public class ContactDataSelectionBottomSheet extends BottomSheetDialogFragment implements ContactDataAdapter.OnContactDataClickListener

{
    /**
     * Not saved with the fragment state, so after the system recreates the fragment only the
     * onAttach path can supply it again.
     */
    private ContactDataSelectionListener listener;

    public interface ContactDataSelectionListener {
        void onContactDataSelected(ContactData contactData);
    }

    public static ContactDataSelectionBottomSheet newInstance(@NonNull Contact contact, @NonNull ContactData.DataType dataType) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDataSelectionBottomSheet:ContactDataSelectionBottomSheet() invoked");
        ContactDataSelectionBottomSheet bottomSheet = new ContactDataSelectionBottomSheet();
        Bundle args = new Bundle();
        args.putSerializable("contact", contact);
        args.putSerializable("contact_data_type", dataType);
        bottomSheet.setArguments(args);
        return bottomSheet;
    }

    @Override
    public void onContactDataSelected(ContactData contactData) {
        // With no listener, a tap does nothing and the sheet stays open. The sheet is dismissed
        // only after the choice has been delivered.
        if (listener != null) {
            listener.onContactDataSelected(contactData);
            dismiss();
        }
    }

    @Override
    public boolean onContactDataLongPressed(ContactData contactData) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    private Contact getContact() {
        // Requires the arguments set by newInstance; a sheet created any other way has none to
        // read.
        return (Contact) getArguments().getSerializable("contact");
    }

    private ContactData.DataType getDataType() {
        return (ContactData.DataType) getArguments().getSerializable("contact_data_type");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener already given through setListener takes precedence over the context.
        if (listener == null && context instanceof ContactDataSelectionListener) {
            listener = (ContactDataSelectionListener) context;
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ContactData.DataType dataType = getDataType();
        Contact contact = getContact();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "ContactDataSelectionBottomSheet:onCreateView() invoked contact=" + contact + " dataType=" + dataType);

        ArrayList<ContactData> contactDatas = ContactsUtils.extractContactDataByType(contact, dataType);
        View view = inflater.inflate(R.layout.contact_data_selection_bottom_sheet, container, false);
        TextView headerTextView = view.findViewById(R.id.header);

        // Only Number and Email have headers. Any other type is logged as an error and gets an
        // empty header, while its entries are still listed.
        if (dataType.equals(ContactData.DataType.Number)) {
            headerTextView.setText(R.string.contact_data_bottom_sheet_select_number);
        } else if (dataType.equals(ContactData.DataType.Email)) {
            headerTextView.setText(R.string.contact_data_bottom_sheet_select_email);
        } else {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.ACTIVITIES,
                    "ContactDataSelectionBottomSheet:onCreateView() " + dataType + " isn't supported");
            headerTextView.setText("");
        }

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The two-argument adapter has no active number, so no entry is highlighted as in use.
        ContactDataAdapter adapter = new ContactDataAdapter(contactDatas, this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    public void setListener(ContactDataSelectionListener listener) {
        this.listener = listener;
    }

}
