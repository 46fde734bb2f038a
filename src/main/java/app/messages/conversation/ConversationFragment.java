/*
 * Inbox screen listing conversations, filtered by phone numbers and a bix flag taken from
 * BIXDataManager's selected cell. onStart copies the filter, getLoaderArgs packs it into a Bundle,
 * and createLoader unpacks it into a ConversationLoader that fetches headers in the background.
 * Each delivered cursor goes to the adapter through bindCursor, which turns off the adapter's
 * in-list group cell. A separate create-group view in the loading container is used instead, shown
 * unless the bix filter is on. The fragment also acts as the adapter's listener, supplying open
 * and long-click handlers and launching group creation on click.
 */
package app.messages.conversation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.loader.content.AsyncTaskLoader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.conversation.ConversationLongClickHandler;
import app.conversation.ConversationOpenClickListener;
import app.databinding2.InboxListBinding;
import app.loader.BusListeningAsyncTaskLoader;
import app.loader.BusObserver;
import app.logging.LoggerProvider;
import app.logging.Logger2;
import app.messaging.ConversationDestination;
import app.observers.ConversationFragmentObserver;
import app.ui.RecyclerViewFragment;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.commands.ConversationsHeadersCommand;
import com.solvidor.timetocall.messaging.groups.GroupMessageChooseContactsActivityForCreatingNewGroup;
import com.solvidor.timetocall.navigation.drawer.BIXDataManager;
import com.solvidor.timetocall.navigation.drawer.InboxFilterCellData;

import java.util.ArrayList;

public class ConversationFragment extends RecyclerViewFragment implements ConversationAdapter.ConversationListener, ConversationLongClickHandler.ConversationHost, View.OnClickListener {
    private ArrayList<String> filterNumbers;
    private boolean filterIsbix;
    /**
     * Singleton whose selected cell supplies the filter in onStart.
     */
    private BIXDataManager inboxFilter = BIXDataManager.getInstance();
    private InboxListBinding binding;
    private RecyclerView recyclerView;
    private TextView placeHolder;
    /**
     * Created in onCreateView with this fragment as host and used to build each row's long-click
     * listener.
     */
    private ConversationLongClickHandler contactActions;
    /**
     * Create-group cell kept outside the list in the loading container; bindCursor hides the
     * adapter's own copy so only this one appears.
     */
    private View createGroupCell;

    private void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }
    @Override protected void bindCursor(Cursor cursor) {
        ConversationAdapter adapter = (ConversationAdapter) recyclerView.getAdapter();
        // The cursor is swapped and the group cell turned off before notifyDataSetChanged, so the
        // refreshed counts and positions reflect both changes; the adapter closes the previous
        // cursor.
        adapter.swapCursor(cursor);
        adapter.setShowGroupCell(false);
        adapter.notifyDataSetChanged();
        // Re-evaluates the disabled-group-messaging banner on the separate cell at every load.
        ConversationAdapter.bindGroupBanner(this.createGroupCell);
    }
    @Override protected void showPlaceHolder(boolean shouldShow) {
        super.showPlaceHolder(shouldShow);
        // Regardless of shouldShow, the create-group cell shows unless the bix filter is on.
        this.createGroupCell.setVisibility(this.filterIsbix ? View.GONE : View.VISIBLE);
    }

    public void setFilter(ArrayList<String> numbers, boolean isBix) {
        this.filterNumbers = numbers;
        this.filterIsbix = isBix;
        // Restarting makes the loader read getLoaderArgs again with the new filter before the list
        // returns to the top.
        restartLoader();
        scrollToTop();
    }
    @Override public View.OnClickListener contactClickListener(ConversationDestination destination) {
        return new ConversationOpenClickListener(destination);
    }
    @Override public void onClick(View view) {
        Intent intent = new Intent(getContext(), GroupMessageChooseContactsActivityForCreatingNewGroup.class);
        intent.putExtra("EVENT_SOURCE_NEW_GROUP", false);
        startActivityForResult(intent, 556);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_recycler_view, container, false);
        binding.setAlpha(getResources().getDimension(R.dimen.rv_bottom_padding));
        contactActions = new ConversationLongClickHandler(this);
        recyclerView = binding.list;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with its own group cell on; bindCursor switches it off once data
        // arrives.
        recyclerView.setAdapter(new ConversationAdapter(this));
        recyclerView.setTag("CHATS_FRAGMENT_RV_TAG");
        recyclerView.setHasFixedSize(true);
        placeHolder = binding.emptyText;
        // Inflated against the container for its layout parameters but not attached, then added
        // explicitly below.
        createGroupCell = LayoutInflater.from(getContext()).inflate(R.layout.cell_create_group, binding.loadingContainer, false);
        createGroupCell.findViewById(R.id.create_group_cell_button).setOnClickListener(this);
        binding.loadingContainer.addView(createGroupCell);
        placeHolder.setText(getString(R.string.messages_fragment_no_messages_placeholder));
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.img_empty_messages);
        placeHolder.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        return binding.getRoot();
    }

    @Override public void onStart() {
        InboxFilterCellData inboxFilterCellData = inboxFilter.getSelectedCell();
        // The selected inbox filter is copied into the fields before super.onStart(), so
        // getLoaderArgs reflects it from then on.
        this.filterNumbers = (ArrayList<String>) inboxFilterCellData.getPhoneNumbers();
        this.filterIsbix = inboxFilterCellData.isBix();
        super.onStart();
    }

    @Override public View.OnLongClickListener contactLongClickListener(String conversationId, boolean isGroupConversation, String groupId, boolean isShared, boolean isSocialShare, String messageOwner) {
        return contactActions.createLongClickListener(conversationId, isGroupConversation, groupId, isShared, isSocialShare, messageOwner);
    }
    @Override protected AsyncTaskLoader<Cursor> createLoader(Bundle args) {
        // Null args, or args without the numbers key, leave numbers null, and the loader then
        // fetches without a number filter. The bix flag from the args also overwrites the field.
        ArrayList<String> numbers = null;
        if (args != null) {
            this.filterIsbix = args.getBoolean("ISBIX_FILTER_TERM_KEY", false);
            if (args.containsKey("NUMBERS_FILTER_TERM_KEY")) {
                numbers = args.getStringArrayList("NUMBERS_FILTER_TERM_KEY");
            }
        }
        return new ConversationLoader(getContext(), new ConversationFragmentObserver(), numbers);
    }
    @Override protected Bundle getLoaderArgs() {
        Bundle fragmentArgs = new Bundle();
        // A null filterNumbers is stored as a null value under the key, so createLoader finds the
        // key but reads null and loads unfiltered.
        fragmentArgs.putStringArrayList("NUMBERS_FILTER_TERM_KEY", this.filterNumbers);
        fragmentArgs.putBoolean("ISBIX_FILTER_TERM_KEY", this.filterIsbix);
        return fragmentArgs;
    }
    @Override protected View getPlaceholderView() {
        return placeHolder;
    }
    @Override protected RecyclerView getRecyclerView() {
        return recyclerView;
    }
    @Override public View.OnClickListener createGroupClickListener() {
        return this;
    }
    @Override protected int getLoaderId() {
        return 1111;
    }
    /**
     * Static, so the background load holds no reference to the fragment; the number filter is
     * fixed per instance, which is why a filter change needs a restarted loader.
     */
    static class ConversationLoader extends BusListeningAsyncTaskLoader<Cursor> {
        final ArrayList<String> numbers;
        ConversationLoader(@NonNull Context context, @NonNull BusObserver busObserver, ArrayList<String> numbers) {
            super(context, busObserver);
            this.numbers = numbers;
        }
        @Override public Cursor loadInBackground() {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ConversationFragment:loadInBackground()");
            ConversationsHeadersCommand.Builder command = new ConversationsHeadersCommand.Builder().withMode(3);
            if (numbers != null) {
                command.withNumbers(numbers);
            }
            ConversationsHeadersCommand conversationsCommand = command.build();
            // Checked after the command is built and before the fetch, so a cancelled load returns
            // null without querying.
            if (isLoadInBackgroundCanceled()) {
                return null;
            }
            Cursor cursor = MessagingManager.getInstance().fetchConversationsHeaders(conversationsCommand);
            // The cursor is positioned on its first row before delivery; an empty result is still
            // returned.
            cursor.moveToFirst();
            return cursor;
        }
    }
}
