/*
 * Shows a conversation's shared files in a three-column grid with date headers. A loader queries
 * attachment rows for the conversation key and the path filters. bindCursor hands each result to
 * FilesAdapter, and a local conversation-changed broadcast restarts the loader. Taps on cells open
 * documents and videos through AttachmentUtil and images in PictureViewActivity. A long press
 * shows a message action dialog with this fragment as its target. The change receiver and the
 * download manager are set up in onStart and torn down in onStop.
 */
package com.solvidor.timetocall.navigation.fragments.data.files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.loader.content.AsyncTaskLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding2.InboxListBinding;
import app.loader.BusListeningAsyncTaskLoader;
import app.loader.BusObserver;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging3.MessageLongPressDialogFragment;
import app.observers.FilesFragmentObserver;
import app.ui.RecyclerViewFragment;
import attachment.AttachmentUtil;
import attachments.AttachmentDownloadManager;
import messages.MessageActionListener;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.commands.DeleteMessageByRowIdCommand;
import com.solvidor.timetocall.messaging.attachments.PictureViewActivity;

import java.io.File;
import java.util.ArrayList;

public class FilesFragment extends RecyclerViewFragment implements FilesAdapter.OnFileActionListener, MessageActionListener {
    private RecyclerView recyclerView;
    private TextView placeholderView;

    private String conversationKey;
    /**
     * Read by createLoader, so a change only takes effect when the loader is restarted, as
     * setPathFilters does.
     */
    private ArrayList<String> pathFilters;

    public static FilesFragment newInstance() {
        return newInstanceForConversation("");
    }
    /**
     * Created in onCreate, then initialized and destroyed with each start and stop.
     */
    private AttachmentDownloadManager downloader;

    /**
     * The key goes into the fragment arguments so it survives re-creation; onCreateView reads it
     * back.
     */
    public static FilesFragment newInstanceForConversation(@NonNull String conversationKey) {
        FilesFragment filesFragment = new FilesFragment();
        Bundle args = new Bundle();
        args.putString("CONVERSATION_KEY", conversationKey);
        filesFragment.setArguments(args);
        return filesFragment;
    }

    /**
     * Reloads the list whenever a conversation-changed broadcast arrives while the fragment is
     * started.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"FilesFragment:broadcastReceiver.onReceive()");
            restartLoader();
        }
    };

    private void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    protected void bindCursor(Cursor newCursor) {
        // The adapter is set in onCreateView, so this relies on the view already existing.
        FilesAdapter adapter = (FilesAdapter) recyclerView.getAdapter();
        adapter.swapCursor(newCursor);
        // swapCursor only rebuilds the item list, so the grid is told to redraw here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDocumentClick(Uri uri, String fullPath, String mimeType) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"onFileDocumentClick:onClick() fullPath = " + fullPath);
        if (uri == null)       {
            // A cell without a uri gets a content URI from the app's file provider for its
            // internal path, so fullPath must be non-null here.
            uri = FileProvider.getUriForFile(getContext(), "com.vocalocity.Administration.provider", new File(fullPath));
        }
        AttachmentUtil.openFile(getContext(), uri, mimeType);
    }

    /**
     * Loads the attachment cursor off the main thread, using the key and filters fixed when the
     * loader was created.
     */
    static class AttachmentsLoader extends BusListeningAsyncTaskLoader<Cursor> {
        final String conversationKey;
        private final ArrayList<String> pathFilters;

        AttachmentsLoader(
                @NonNull Context context,
                @NonNull BusObserver observer,
                String conversationKey,
                ArrayList<String> pathFilter) {
            super(context, observer);
            this.conversationKey = conversationKey;
            this.pathFilters = pathFilter;
        }

        @Override
        public Cursor loadInBackground() {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"FilesFragment:AttachmentsLoader:loadInBackground() Loading...");
            // A cancelled load returns null without querying.
            if (isLoadInBackgroundCanceled()) {
                return null;
            }

            return MessagingManager.getInstance().getConversationHeaders(conversationKey, pathFilters);
        }
    }

    /**
     * Restarts the load with the new filters and scrolls back to the first cell, so the new result
     * is seen from its top.
     */
    public void setPathFilters(ArrayList<String> pathFilters) {
        this.pathFilters = pathFilters;
        restartLoader();
        scrollToTop();
    }

    @Override
    public void onImageClick(@NonNull String clickedPhotoLocalPath, long timestamp) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"onFileImageClick:onClick()");
        PictureViewActivity.startForConversation(getActivity(), clickedPhotoLocalPath, timestamp, -1);
    }

    @Override
    public void onMessageDeleted(long messageId) {
        // Both delete callbacks issue the same delete-by-row-id command.
        MessagingManager.getInstance().deleteMessages(new DeleteMessageByRowIdCommand(messageId));
    }

    @Override
    public void onMessageDeletedForAll(long messageId) {
        MessagingManager.getInstance().deleteMessages(new DeleteMessageByRowIdCommand(messageId));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloader = new AttachmentDownloadManager(this.getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FilesFragment:onCreateView() ");
        super.onCreateView(inflater, container, savedInstanceState);

        InboxListBinding inboxListBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_recycler_view, container, false);

        inboxListBinding.setAlpha(getResources().getDimension(R.dimen.rv_bottom_padding));
        recyclerView = inboxListBinding.list;

        // Read before the adapter is built, because the adapter captures the key for the image
        // cells.
        conversationKey = getArguments().getString("CONVERSATION_KEY");

        FilesAdapter adapter = new FilesAdapter(this, conversationKey);
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 3);
        // Each file cell takes one of the 3 columns; the lookup asks the adapter for the view
        // type, which moves the adapter's cursor.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Date headers span the whole row.
                return 999 == adapter.getItemViewType(position) ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(12);
        recyclerView.setAdapter(adapter);

        placeholderView = inboxListBinding.emptyText;
        // Returned by getPlaceholderView for the base class.
        placeholderView.setText(getString( R.string.files_fragment_no_files_placeholder));
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.img_empty_history);
        placeholderView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        return inboxListBinding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FilesFragment:onStart() ");
        // Paired with destroy in onStop.
        downloader.init();
        IntentFilter changeFilter = new IntentFilter("ACTION_MESSAGING_EVT_CONVERSATION_CHANGED");
        // The receiver is registered with the local broadcast manager, so only broadcasts sent
        // inside this app reach it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(changeReceiver, changeFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered here so no reload is triggered while the fragment is stopped.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(changeReceiver);
        downloader.destroy();
    }

    @Override
    protected AsyncTaskLoader<Cursor> createLoader(Bundle args) {
        // A new observer is made for each loader created.
        FilesFragmentObserver eventObserver = new FilesFragmentObserver();
        return new AttachmentsLoader(getContext(), eventObserver, conversationKey, pathFilters);
    }

    @Override
    protected View getPlaceholderView() {
        return placeholderView;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected int getLoaderId() {
        // Fixed id under which this fragment's loader is created and restarted.
        return 2011;
    }

    @Override
    public void onFileLongClick(String fullPath, long messageId, boolean isImage, String mimeType) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"FilesFragment:onLongClick() fullPath " +fullPath);
        MessageLongPressDialogFragment messageLongPressDialogFragment = MessageLongPressDialogFragment.newInstance(fullPath, messageId, isImage, mimeType);
        // Sets this fragment as the dialog's target so the dialog can reach it; -1 is the request
        // code.
        messageLongPressDialogFragment.setTargetFragment(this, -1);
        // Shown with an empty tag.
        messageLongPressDialogFragment.show(getFragmentManager(), "");
    }
}
