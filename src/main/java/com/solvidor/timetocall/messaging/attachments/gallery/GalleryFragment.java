/*
 * Shows device media as a two-row, sideways-scrolling grid and reports picks to a target fragment
 * through its onActivityResult. Without storage permission a permissions layout is shown whose
 * button requests the permission with request code 10. Once permission holds, onActivityCreated,
 * onActivityResult or onResume start the MediaStoreLoader. onLoadFinished creates the
 * GalleryAdapter on the first load and swaps cursors after that, then updates the empty view. The
 * target receives result code 1 for a selection and 2 for a deselection, each carrying the URI and
 * the MediaKind ordinal, and 3 from the external gallery button.
 */
package com.solvidor.timetocall.messaging.attachments.gallery;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.permissions.PermissionManager;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import media.MediaStoreLoader;
import app.messages.Refreshable;

import java.util.ArrayList;

public class GalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, GalleryAdapter.SelectionListener, Refreshable {

    /**
     * Initial selection from the arguments, passed by reference to the adapter to mark cells; this
     * class never adds to or removes from it.
     */
    private ArrayList<Uri> selectedItems;
    private RecyclerView recyclerView;
    private View externalGalleryButton;
    private boolean showGifs;
    /**
     * Restored into the layout manager after a load and then cleared, so it applies at most once.
     */
    private Parcelable savedLayoutState;

    /**
     * The same WRITE_EXTERNAL_STORAGE check gates loading, the empty layout and the external
     * gallery button.
     */
    private boolean hasStoragePermission() {
        return PermissionManager.getInstance().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).isGranted();
    }

    /**
     * initLoader reuses an existing loader with this id, so repeated calls from the permission
     * paths do not start a second query.
     */
    private void startMediaLoader() {
        getLoaderManager().initLoader(R.id.loader_id_media_store_data, null, this);
    }

    /**
     * The external gallery button follows the permission itself, not the show flag.
     */
    private void showPermissionsLayout(boolean show) {
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.fragment_gallery_permissions_layout).setVisibility(show ? View.VISIBLE : View.GONE);
        externalGalleryButton.setVisibility(hasStoragePermission() ? View.VISIBLE : View.GONE);
    }

    private void updateEmptyView() {
        // No adapter yet, because the loader has not finished, does not count as empty. This
        // method hides the list when empty and shows it again once the adapter has items.
        boolean isEmpty = getGalleryAdapter() != null && getGalleryAdapter().getItemCount() <= 0;
        if (isEmpty)
            recyclerView.setVisibility(View.GONE);
        else if (getGalleryAdapter() != null)
            recyclerView.setVisibility(View.VISIBLE);
        // The empty layout appears only with permission, so a denied state shows the permissions
        // layout instead of an empty message.
        getView().findViewById(R.id.fragment_gallery_empty_layout).setVisibility((isEmpty && hasStoragePermission() ? View.VISIBLE : View.GONE));
    }

    @Override
    public void refresh() {
        // Only re-binds rows from the current cursor; it does not restart the loader, and does
        // nothing before the first load.
        LoggerProvider.getLogger().logMessage("InstantGalleryFragment:run() ");
        GalleryAdapter galleryAdapter = getGalleryAdapter();
        if (galleryAdapter != null) {
            galleryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onImageDeselected2(Uri uri, GalleryFragment.MediaKind mediaType) {
        LoggerProvider.getLogger().logMessage("InstantGalleryFragment:onImageDeselected(). uri: " + uri + ", MediaType: " + mediaType.name());
        // Needs a target fragment set by whoever shows this one; result code 2 marks a
        // deselection.
        getTargetFragment().onActivityResult(getTargetRequestCode(), 2, new Intent()
                .putExtra("EXTRA_IMAGE_URI", uri)
                .putExtra("EXTRA_MEDIA_TYPE", mediaType.ordinal()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (hasStoragePermission()) {
            startMediaLoader();
        } else {
            showPermissionsLayout(true);
        }
        // Runs even before any adapter exists; in that case it leaves the list's visibility as set
        // above.
        updateEmptyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10 matches the request code passed to requestPermission in onCreateView; the layout
        // switches only if the permission now holds.
        if (requestCode == 10) {
            if (hasStoragePermission()) {
                startMediaLoader();
                showPermissionsLayout(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InstantGalleryFragment.onCreate()");
        // Arguments must be supplied, since getArguments is dereferenced directly; SHOW_GIFS
        // defaults to true when absent.
        selectedItems = getArguments().getParcelableArrayList("KEY_SELECTED_ITEMS");
        showGifs = getArguments().getBoolean("SHOW_GIFS", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InstantGalleryFragment.onCreateView()");
        View view = inflater.inflate(R.layout.fragment_gallery_layout, container, false);
        recyclerView = view.findViewById(R.id.fragment_gallery_recycler_view);
        // Two rows laid out horizontally, so the grid scrolls sideways; disabled auto-measure and
        // fixed size keep the list's size from depending on its contents.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, LinearLayout.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        view.findViewById(R.id.fragment_gallery_permissions_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last argument, 10, is the request code that onActivityResult checks.
                PermissionManager.getInstance().requestPermission(
                        GalleryFragment.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        0,
                        0,
                        R.string.fragment_gallery_storage_permission_on_hard_deny_title,
                        R.string.fragment_gallery_storage_permission_on_hard_deny_msg,
                        0,
                        10);
            }
        });

        externalGalleryButton = view.findViewById(R.id.fragment_gallery_external_gallery_button);
        externalGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signals the target with result code 3 and no intent data.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 3, null);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's cursor on destroy; if no load ever finished there is no adapter
        // and nothing is closed.
        GalleryAdapter galleryAdapter = getGalleryAdapter();
        if (galleryAdapter != null) {
            galleryAdapter.closeCursor();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hasStoragePermission()) {
            // Covers permission granted while this fragment was paused: the loader is started only
            // if none exists yet.
            if (getLoaderManager().getLoader(R.id.loader_id_media_store_data) == null) {
                startMediaLoader();
                showPermissionsLayout(false);
            }
        }
    }

    @Override
    public void onImageSelected2(Uri uri, MediaKind mediaType) {
        LoggerProvider.getLogger().logMessage("InstantGalleryFragment:onImageSelected(). uri: " + uri + ", MediaType: " + mediaType.name());
        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, new Intent()
                .putExtra("EXTRA_IMAGE_URI", uri)
                .putExtra("EXTRA_MEDIA_TYPE", mediaType.ordinal()));

    }

    /**
     * Returns null until the first onLoadFinished sets the adapter, and requires onCreateView to
     * have run.
     */
    public GalleryAdapter getGalleryAdapter() {
        return (GalleryAdapter) recyclerView.getAdapter();
    }

    @Override
    public CursorLoader onCreateLoader(int id, Bundle args) {
        // showGifs from the arguments is passed to the loader.
        return new MediaStoreLoader(getActivity(), showGifs);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "InstantGalleryFragment.onLoadFinished() is closed=" + cursor.isClosed());
        RequestManager glideRequests = Glide.with(getContext());
        GalleryAdapter galleryAdapter = (GalleryAdapter) recyclerView.getAdapter();
        // The first load builds the adapter; later loads go through swapCursor, which closes the
        // previous cursor.
        if (galleryAdapter == null) {
            galleryAdapter = new GalleryAdapter(cursor, selectedItems, glideRequests, this);
            recyclerView.setAdapter(galleryAdapter);
        } else {
            galleryAdapter.swapCursor(cursor);
        }

        if (savedLayoutState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(savedLayoutState);
            savedLayoutState = null;
        }
        updateEmptyView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Not needed
    }

    /**
     * Declaration order is relied on: GalleryAdapter.getItemViewType and the result extras use
     * these ordinals (image 0, video 1, gif 2), and fromId maps them back, so reordering would
     * mislabel cells and results.
     */
    public enum MediaKind {
        image, video, gif, unknown;

        /**
         * Any id outside 0 to 2 maps to unknown rather than failing.
         */
        public static MediaKind fromId(int id) {
            switch (id) {
                case 0:
                    return image;
                case 1:
                    return video;
                case 2:
                    return gif;
                default:
                    return unknown;
            }
        }
    }
}
