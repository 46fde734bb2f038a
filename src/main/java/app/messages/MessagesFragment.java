/*
 * Hosts two child fragments in one layout, a conversations list and a chat search list, and
 * switches which one is visible. onViewCreated adds new children and passes them this fragment's
 * arguments. The public methods reach the children through two loaders, which scan the child
 * fragment manager by type and throw when a child is absent. So filterInbox, handleNewData,
 * setSearchVisible and filterSearch only work once the child transaction has been executed, and
 * setSearchVisible also needs the view binding.
 */
package app.messages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.chat.OverridableLoader;
import app.databinding2.SearchContainerBinding;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messages.conversation.ChatsSearchFragment;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.navigation.fragments.tablayout.ConversationsFragment;

/**
 * Fragment showing the conversations list, that also allows search.
 */
public class MessagesFragment extends Fragment {
    /**
     * Tags the children are added under. The loaders search by type and do not use these tags.
     */
    private static String messagesFragmentTag = "messages_fragment_tag";
    private static String searchFragmentTag = "search_fragment_tag";

    private SearchContainerBinding binding;

    // Loaders that retrieve the child fragments.
    /* package */ OverridableLoader<ConversationsFragment> conversationsProvider = new OverridableLoader<ConversationsFragment>() {
        @Override
        public ConversationsFragment load() {
            // Returns the first ConversationsFragment among the children and throws rather than
            // return null. The field is package-visible and non-final, so code in this package can
            // swap in another loader.
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof ConversationsFragment) {
                    return (ConversationsFragment) f;
                }
            }

            // Reached before the child transaction has executed, or after the child has been
            // removed.
            throw new RuntimeException("ConversationsFragment not found in stack!");
        }
    };

    /* package */ OverridableLoader<ChatsSearchFragment> searchProvider = new OverridableLoader<ChatsSearchFragment>() {
        @Override
        public ChatsSearchFragment load() {
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof ChatsSearchFragment) {
                    return (ChatsSearchFragment) f;
                }
            }
            throw new RuntimeException("ChatsSearchFragment not found in stack!");
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The generated binding gives setSearchVisible typed access to the two containers.
        binding = DataBindingUtil.inflate(inflater, R.layout.searchable_messages_fragment, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        // Create the child fragments; existing ones in the containers are replaced.
        Fragment conversationFragment = new ConversationsFragment();
        // New instances are created each time the view is made, and the replace calls swap out any
        // children already in the containers, including restored ones.
        Fragment chatFragment = new ChatsSearchFragment();

        // Forward the arguments to the child fragments.
        if (getArguments() != null) {
            // Both children get the Bundle that getArguments returns.
            conversationFragment.setArguments(getArguments());
            chatFragment.setArguments(getArguments());
        }

        fragmentTransaction.replace(R.id.default_view_container, conversationFragment, messagesFragmentTag);
        fragmentTransaction.replace(R.id.search_view_container, chatFragment, searchFragmentTag);

        // commit only schedules the transaction, so the loaders may not find the children yet when
        // this method returns.
        fragmentTransaction.commit();
    }

    public void filterInbox() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "SearchableMessagesFragment : filterInbox ");
        conversationsProvider.load().refreshFilter();
    }

    public void handleNewData(@NonNull Bundle data) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "SearchableMessagesFragment:onNewData() invoked.");
        conversationsProvider.load().onNewData(data);
    }

    public void setSearchVisible(boolean visible) {
        // Exactly one container is visible at a time: the search container when visible is true,
        // otherwise the conversations container.
        binding.searchViewContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.defaultViewContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
        // The same flag is also passed to the search child's scrollToTop.
        searchProvider.load().scrollToTop(visible);
    }

    // Sets the current search term, and start filtering.
    public void filterSearch(String searchTerm) {
        searchProvider.load().setSearchTerm( searchTerm);
    }
}
