/*
 * Runs message searches and shows the results. setSearchTerm stores the term and its
 * whitespace-split words, then restarts loader 1984 with the term in a bundle. On a background
 * thread, SearchCursorLoader fetches conversation headers (all of them for an empty term,
 * otherwise those matching contact numbers found for the term) and, for a non-empty term only, the
 * matching messages. onLoadFinished either shows the empty placeholder and closes the cursors, or
 * hands them to ChatsSearchAdapter, which then owns them. The fragment also acts as the adapter's
 * host, building click listeners from the current term and words. The hosting context must
 * implement Refreshable.
 */
package app.messages.conversation;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.conversation.ConversationClickListener;
import app.conversation.ConversationLongClickHandler;
import app.conversation.MessageClickListener;

import app.databinding2.InboxListBinding;
import app.listeners.ListScrollListener;
import app.loader.BusListeningAsyncTaskLoader;
import app.loader.BusObserver;
import app.messaging.ConversationDestination;
import messages.ConversationInfo;
import app.messages.Refreshable;
import app.observers.ConversationFragmentObserver;
import app.chat.OverridableReader;
import app.util.StringUtils;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.commands.ConversationsHeadersCommand;

import contacts.ContactNumbersRetriever;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import java.util.List;

/**
 * This fragment  handles the display of search results.
 *
 *
 */
public class ChatsSearchFragment extends Fragment implements ChatsSearchAdapter.ChatsSearchHost, ConversationLongClickHandler.ConversationHost{

    /**
     * A single callbacks instance is reused by every restart of the loader.
     */
    private final SearchLoaderCallbacks loaderCallbacks = new SearchLoaderCallbacks();
    private RecyclerView recyclerView;
    /**
     * Set in onAttach and told to refresh whenever a search yields nothing.
     */
    private Refreshable scrollBehaviorCallbacks;
    /**
     * Created in onCreateView with this fragment as its host; long-click listeners cannot be built
     * before that.
     */
    private ConversationLongClickHandler listenerFactory;
    private InboxListBinding binding;

    /**
     * Starts empty, so the first load lists all conversation headers and no messages.
     */
    private String searchTerm = "";
    /**
     * Handed to the adapter rows and to message click listeners.
     */
    private String[] searchWords = new String[]{};

    /**
     * Builds a new ContactNumbersRetriever from the context it is given, once for each created
     * loader.
     */
    private OverridableReader<ContactNumbersRetriever> contactsProviderFactory = new OverridableReader<ContactNumbersRetriever>() {
        @Override
        public ContactNumbersRetriever readWithContext(Context ctx) {
            return new ContactNumbersRetriever(ctx);
        }
    };

    /**
     * Does nothing when the activity is gone or finishing, or when the fragment is detached.
     * Otherwise restartLoader with the fixed id replaces any running load, so only the newest
     * term's results are delivered.
     */
    private void restartSearchLoader() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "ChatsSearchFragment:restartLoader() invoked.");

        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ChatsSearchFragment:restartLoader() from runnable -  activity is null or finishing - cancel loading. ");
            return;
        }

        final Bundle bundle = new Bundle();
        // This key must match the one read in loadInBackground.
        bundle.putString("search_term_key", searchTerm);
        getLoaderManager().restartLoader(1984, bundle, loaderCallbacks);
    }

    private void showSearchResults(MessagesApi.MessageDetailsCursor[] cursors) {
        // The adapter was set in onCreateView, so this cast holds once the view exists.
        ChatsSearchAdapter adapter = (ChatsSearchAdapter) recyclerView.getAdapter();
        adapter.changeCursors(cursors);
    }

    private void setPlaceholderVisible(boolean shouldShow) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "ChatsSearchFragment:setPlaceHolder() invoked. shouldShow: " + shouldShow);

        // The placeholder and the list are shown exclusively; exactly one of them is visible.
        binding.emptyText.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        binding.list.setVisibility(shouldShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Accepts a null array and null entries, which matches how the loader fills the array.
     */
    private void closeCursors(MessagesApi.MessageDetailsCursor[] cursors) {
        if (cursors == null)
            return;

        for (MessagesApi.MessageDetailsCursor cursor : cursors) {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Runs the two queries off the main thread and returns an array of two cursors, headers first
     * and messages second. The message entry is null for an empty term, and the whole result is
     * null when the load is canceled.
     */
    static class SearchCursorLoader extends BusListeningAsyncTaskLoader<MessagesApi.MessageDetailsCursor[]> {
        private Bundle args;
        private ContactNumbersRetriever contactsProvider;

        SearchCursorLoader(@NonNull Context context, @NonNull BusObserver busObserver, Bundle args, ContactNumbersRetriever contactsProvider) {
            super(context, busObserver);
            this.args = args;
            this.contactsProvider = contactsProvider;
        }

        /**
         * An empty term fetches all headers through a command built with mode 3. A non-empty term
         * first looks up contact numbers matching the term and then fetches headers by those
         * numbers and the term.
         */
        private MessagesApi.MessageDetailsCursor queryConversationHeaders(String searchTerm) {
            MessagesApi.MessageDetailsCursor cursor;

            if (StringUtils.isEmpty(searchTerm)) {
                ConversationsHeadersCommand command = new ConversationsHeadersCommand.Builder()
                        .withMode(3)
                        .build();
                cursor = MessagingManager.getInstance().fetchConversationsHeaders(command);
            } else {
                List<String> contacts = contactsProvider.findContactNumbers(searchTerm);
                cursor = MessagingManager.getInstance().getConversationHeadersByNumbers(contacts, searchTerm);
            }

            cursor.moveToFirst();
            return cursor;
        }

        /**
         * Returns null for an empty term; the adapter and onLoadFinished both treat null as zero
         * rows.
         */
        private MessagesApi.MessageDetailsCursor queryMessages(String searchTerm) {
            MessagesApi.MessageDetailsCursor cursor = null;
            if (!StringUtils.isEmpty(searchTerm)) {
                cursor = MessagingManager.getInstance().searchMessages(searchTerm);
                cursor.moveToFirst();
            }
            return cursor;
        }

        @Override
        public MessagesApi.MessageDetailsCursor[] loadInBackground() {
            // The term is logged only when it is not empty.
            final String searchTerm = args.getString("search_term_key");
            if (searchTerm != null && !searchTerm.isEmpty()) {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "ChatsSearchFragment:loadInBackground() invoked. searchTerm: " + searchTerm);
            }

            MessagesApi.MessageDetailsCursor[] cursors = new MessagesApi.MessageDetailsCursor[2];

            // If the request was canceled before loading the conversations or before loading the messages - return null.
            if (isLoadInBackgroundCanceled()) {
                // Canceled before any query, so there are no cursors to release.
                return null;
            }

            cursors[0] = queryConversationHeaders(searchTerm);

            // Canceled between the two queries, so the header cursor is closed here because nobody
            // else will receive it.
            if (isLoadInBackgroundCanceled()) {
                cursors[0].close();
                return null;
            }

            cursors[1] = queryMessages(searchTerm);
            return cursors;
        }
    }

    /**
     * Each loader gets a fresh observer and a fresh contacts retriever built from the current
     * context.
     */
    private AsyncTaskLoader<MessagesApi.MessageDetailsCursor[]> createSearchLoader(Bundle args) {
        return new SearchCursorLoader(getContext(), new ConversationFragmentObserver(), args, contactsProviderFactory.readWithContext(getContext()));
    }


    // region ChatsSearchHost
    @Override
    public View.OnClickListener createMessageClickListener(ConversationDestination destination, ConversationInfo info) {
        // Captures the search words current at bind time.
        return new MessageClickListener(destination, info, searchWords);
    }

    /**
     * Scrolls to the first row only when told that a search term exists.
     */
    public void scrollToTop( boolean searchTermExists ) {
        if( searchTermExists )
            binding.list.scrollToPosition(0);
    }

    @Override
    public View.OnClickListener createConversationClickListener(ConversationDestination destination) {
        // Conversation clicks receive the whole search term rather than the split words.
        return new ConversationClickListener(destination, searchTerm);
    }

    @Override
    public View.OnLongClickListener createConversationLongClickListener(String conversationId,
                                                                        boolean isGroup,
                                                                        String thirdPartyId,
                                                                        boolean isShrSms,
                                                                        boolean isSocialShare,
                                                                        String ownerLVN) {
        // Delegates to the handler created in onCreateView.
        return listenerFactory.createLongClickListener(
                conversationId,
                isGroup, thirdPartyId,
                isShrSms,
                isSocialShare,
                ownerLVN
        );
    }
    @Override
    public boolean hasSearchTerm() {
        return !StringUtils.isEmpty(searchTerm);
    }

    @Override
    public String[] getSearchWords() {
        return searchWords;
    }
    // endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement Refreshable throws immediately.
        if(context instanceof Refreshable) {
            scrollBehaviorCallbacks = (Refreshable)context;
        } else {
            throw new RuntimeException( "Hosting context must implement IScrollBehaviorCallbacks" );
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container; the fragment returns the root view for the
        // system to attach.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_recycler_view, container, false);

        listenerFactory = new ConversationLongClickHandler(this);
        ChatsSearchAdapter adapter = new ChatsSearchAdapter(this);

        recyclerView = binding.list;
        recyclerView.setHasFixedSize(true);
        // Item animations are turned off, so a full refresh from changeCursors redraws rows
        // without animating them.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no cursors and shows zero rows until the first load finishes.
        recyclerView.setAdapter(adapter);

        binding.emptyText.setText(getString(R.string.chats_search_fragment_no_results));
        binding.emptyText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.img_empty_messages), null, null);
        binding.list.addOnScrollListener( new ListScrollListener() );

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reruns the search with the current term, so returning to the screen
        // refreshes results.
        restartSearchLoader();
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
        // Splits on runs of whitespace, so "john  smith" gives ["john", "smith"], while leading
        // whitespace produces an empty first word. A null term throws here, and binding must
        // already exist for the scroll call.
        this.searchWords = searchTerm.split("\\s+");
        binding.list.smoothScrollToPosition(0);
        restartSearchLoader();
    }

    private class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks<MessagesApi.MessageDetailsCursor[]> {
        @UiThread
        @Override
        public AsyncTaskLoader<MessagesApi.MessageDetailsCursor[]> onCreateLoader(int id, Bundle args) {
            // Running off the main thread is only logged; the loader is still created.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "SearchLoaderCallbacks:onCreateLoader() The loader invoked not on the Main thread. ");
            }
            return createSearchLoader(args);
        }

        @Override
        public void onLoadFinished(Loader<MessagesApi.MessageDetailsCursor[]> loader, MessagesApi.MessageDetailsCursor[] cursors) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "SearchLoaderCallbacks:onNewCursorLoaded() invoked.");

            // Assumes a non-null array with two entries, as built by SearchCursorLoader.
            MessagesApi.MessageDetailsCursor conversationCursor = cursors[ 0 ];
            MessagesApi.MessageDetailsCursor messageCursor = cursors[ 1 ];

            // Both sections are empty or absent, so the placeholder is shown, the host is
            // refreshed, and the cursors are closed because the adapter never receives them. The
            // adapter keeps whatever it held before, hidden behind the placeholder.
            if( ( conversationCursor == null || conversationCursor.getCount() == 0 ) &&
                    ( messageCursor == null || messageCursor.getCount() == 0 ) )
            {
                setPlaceholderVisible(true);
                scrollBehaviorCallbacks.refresh();
                closeCursors(cursors);
            } else {
                setPlaceholderVisible(false);
                // Ownership passes to the adapter, which closes these cursors when they are
                // replaced.
                showSearchResults(cursors);
            }
        }

        @Override
        public void onLoaderReset(Loader<MessagesApi.MessageDetailsCursor[]> loader) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SearchLoaderCallbacks:onLoaderReset() invoked. ");
        }
    }
}
