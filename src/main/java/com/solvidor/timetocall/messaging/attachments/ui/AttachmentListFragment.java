/*
 * Hosts the attachment strip. It reads the selected URIs from its arguments in onCreate and builds
 * a horizontal RecyclerView whose AttachmentListAdapter works on that same list. When an item is
 * removed in the strip, it passes the URI to its target fragment as an activity result.
 * onAttachmentsChanged redraws every cell after the shared list has been edited elsewhere.
 */
package com.solvidor.timetocall.messaging.attachments.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.vocalocity.Administration.R;

import listeners.AttachmentsChangedListener;

import java.util.ArrayList;

public class AttachmentListFragment extends Fragment implements AttachmentListAdapter.OnAttachmentClickListener, AttachmentsChangedListener {

    private ArrayList<Uri> selectedItems;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AttachmentListFragment.onCreate()");

        // The arguments must be set before onCreate and must carry the list under this key; the
        // same list instance is later handed to the adapter.
        this.selectedItems = this.getArguments().getParcelableArrayList("KEY_SELECTED_ITEMS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AttachmentListFragment.onCreateView()");

        View view = inflater.inflate(R.layout.fragment_attachment_list_layout, container, false);

        this.recyclerView =  (RecyclerView) view.findViewById(R.id.fragment_attachment_list_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that changes to its items do not change its own size.
        this.recyclerView.setHasFixedSize(true);
        AttachmentListAdapter adapter = new AttachmentListAdapter(this, this.selectedItems, this);
        this.recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onAttachmentClick(Uri attachmentUri) {
        // Calls the target fragment's onActivityResult directly, with RESULT_FIRST_USER and the
        // URI under EXTRA_IMAGE_URI, so a target fragment and request code must have been set.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_FIRST_USER,
                new Intent().putExtra("EXTRA_IMAGE_URI", attachmentUri));
    }

    @Override
    public void onAttachmentsChanged() {
        // recyclerView is assigned only in onCreateView, so this must be called while the view
        // exists.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
