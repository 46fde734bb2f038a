/*
 * Abstract fragment that lists grouped recent calls in a RecyclerView, while each subclass
 * supplies the cursor, search hint, empty icon, tab info and screen tag. createLoader builds a
 * CallLogLoader, which calls back into loadCursor on a background thread, and loadCursor defers to
 * the subclass's createCursor. The loaded cursor reaches bindCursor, which hands it to the
 * CallLogAdapter. Row actions come back through the CallActionListener methods here, which open
 * contact details, start the block or unblock screen, or delete a group. The adapter's state map
 * is saved and restored under "adapter_state_key", and a new search term restarts the loader.
 */
package com.solvidor.timetocall.navigation.fragments.data.calls;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.navigation.fragments.tablayout.CallsFragment;
import com.solvidor.timetocall.ui.contacts.ContactDetailsActivity;

import app.analytics.calllog.DeleteCallLogAnalyticsReporter;
import app.databinding2.InboxListBinding;
import app.calllog.GroupedRecentCallCursor;
import app.calllog.RecentCallsManager;
import app.chat.OverridableLoader;
import app.chat.OverridableReader;
import contacts2.Contact;
import contacts.ContactNumbersRetriever;
import app.features.FeaturesProvider;
import app.launch.CallLauncher;
import app.launch.MessageLauncher;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import lookup.ContactLookup;
import app.observers.RecentsFragmentCallsObserver;
import scrolling.ContactsListScrollListener;
import app.tooltip.TooltipManager;
import app.ui.RecyclerViewFragment;

import java.util.HashMap;

/**
 * Base class for the call log fragments shown in the calls tab layout.
 */
public abstract class BaseCallLogsFragment extends RecyclerViewFragment
    implements CallLogAdapter.CallActionListener, CallLogLoader.CursorProvider {

  /**
   * Implemented by the parent fragment to learn which tab is showing its empty placeholder; see
   * showPlaceHolder.
   */
  public interface TabInfoListener {
    void onTabInfoAvailable(CallsFragment.CallsTab tabInfo);
  }

  private TextView searchLabel;
  private RecyclerView recyclerView;
  protected CallLogAdapter adapter;
  protected ContactNumbersRetriever helper;
  /**
   * Sent to the loader under "search_term_key" by getLoaderArgs and replaced by
   * onSearchTermChanged.
   */
  protected String searchTerm = "";
  protected InboxListBinding binding;

  /**
   * Supplies the fragment whose context starts ContactDetailsActivity in openContactDetails.
   */
  private OverridableLoader<Fragment> selfProvider = new OverridableLoader<Fragment>() {
    @Override
    public Fragment load() {
      return BaseCallLogsFragment.this;
    }
  };
  /**
   * Supplies the parent fragment, which showPlaceHolder casts to TabInfoListener.
   */
  private OverridableLoader<Fragment> parentProvider = new OverridableLoader<Fragment>() {
    @Override
    public Fragment load() {
      return BaseCallLogsFragment.this.getParentFragment();
    }
  };
  /**
   * Each read builds a new CallLauncher.
   */
  private OverridableReader<CallLauncher> callLauncherProvider = new OverridableReader<CallLauncher>() {
    @Override
    public CallLauncher read() {
      return new CallLauncher();
    }
  };
  /**
   * Each read builds a new MessageLauncher.
   */
  private OverridableReader<MessageLauncher> messageLauncherProvider = new OverridableReader<MessageLauncher>() {
    @Override
    public MessageLauncher read() {
      return new MessageLauncher();
    }
  };
  /**
   * Passed to the adapter's constructor when the view is created.
   */
  private FeaturesProvider utils = new FeaturesProvider();

  public BaseCallLogsFragment() {
    // Activity provider that is created but never used.
    new OverridableLoader<FragmentActivity>() {
      @Override
      public FragmentActivity load() {
        return BaseCallLogsFragment.this.getActivity();
      }
    };
  }

  protected abstract String getSearchHint();

  protected abstract GroupedRecentCallCursor createCursor(Bundle bundle);

  protected abstract CallsFragment.CallsTab getTabInfo();

  protected abstract int getEmptyIconRes();

  protected abstract String getScreenTag();

  @Override
  protected int getLoaderId() {
    return 5879;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built once per fragment instance, before any view exists.
    helper = new ContactNumbersRetriever(getContext());
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

      LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BaseCallLogsFragment:onCreateView() invoked.");
      super.onCreateView(inflater, container, savedInstanceState);
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_recycler_view, container, false);
    // On first creation there is no saved bundle, so state stays null and the adapter starts with
    // an empty map of its own.
    HashMap<String, Object> state = null;
    if (savedInstanceState != null) {
      // Reads the map that onSaveInstanceState stored under the same key.
      state = (HashMap<String, Object>) savedInstanceState.getSerializable("adapter_state_key");
    }
    // The adapter starts with a null cursor, so it reports zero items until bindCursor supplies
    // data.
    adapter = new CallLogAdapter(null, BaseCallLogsFragment.this, state, BaseCallLogsFragment.this, utils);
    recyclerView = binding.list;
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setAdapter(adapter);
    recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.navigation_fragment_bg));
    // With no item animator, the full refresh in bindCursor redraws rows without change
    // animations.
    recyclerView.setItemAnimator(null);
    applyBottomPadding();
    binding.loadingContainer.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.navigation_fragment_bg));

    searchLabel = binding.emptyText;
    searchLabel.setText(getSearchHint());
    // The empty icon is set as the top drawable, so it appears above the hint text.
    searchLabel.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), getEmptyIconRes()), null, null);

    final CallLauncher callLauncher = callLauncherProvider.read();
    final MessageLauncher messageLauncher = messageLauncherProvider.read();

    binding.list.addOnScrollListener(new ContactsListScrollListener());

    binding.emptyText.setTag(getScreenTag());
    return binding.getRoot();
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves a copy of the adapter's state map, which onCreateView reads back when the view is
    // recreated.
    outState.putSerializable("adapter_state_key", ((CallLogAdapter) recyclerView.getAdapter()).saveState());
  }

  @Override
  protected RecyclerView getRecyclerView() {
    return recyclerView;
  }

  @Override
  protected View getPlaceholderView() {
    return searchLabel;
  }

  @Override
  protected void showPlaceHolder(boolean isVisible) {
    super.showPlaceHolder(isVisible);
    // The parent is told only when the placeholder becomes visible, not when it is hidden.
    if (!isVisible) {
      return;
    }
    // A null parent passes the cast and is skipped below, but a non-null parent that does not
    // implement TabInfoListener throws ClassCastException here.
    final TabInfoListener tabInfoListener = (TabInfoListener) parentProvider.load();
    if (null != tabInfoListener)
      tabInfoListener.onTabInfoAvailable(getTabInfo());
  }

  @Override
  protected boolean isCursorEmpty(@Nullable Cursor data) {
      // Emptiness is judged by the adapter's row count, which reflects the cursor last passed to
      // bindCursor, not by the data argument.
      return adapter.getItemCount() == 0;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    // This hint can arrive before onCreateView, when recyclerView is still null, so the reload and
    // tooltip wait until a view exists.
    if (isVisibleToUser && recyclerView != null) {
      restartLoader();

      // Holds null when position 0 is not laid out, for example when the list is empty.
      CallLogViewHolder firstVisibleHolder = ((CallLogViewHolder) recyclerView.findViewHolderForAdapterPosition(0));
      if (firstVisibleHolder != null) {
        if (firstVisibleHolder.showUnsavedTip) {
          // The flag is cleared before showing the tooltip, so one bind shows it at most once even
          // if the tab becomes visible again.
          firstVisibleHolder.showUnsavedTip = false;
          new TooltipManager(firstVisibleHolder.minView.getContext())
                  .showAnchoredRepeatable(230,
                          firstVisibleHolder.minView, TooltipManager.TooltipPosition.BOTTOM,
                          R.string.tooltip_text_tip_id_call_log_unsaved_number, R.style.ToolTip);
        }
      }
    }
  }

  @Override
  protected void bindCursor(Cursor data) {
    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BaseCallLogsFragment:setCursor() invoked.");
    CallLogAdapter adapter = (CallLogAdapter) recyclerView.getAdapter();
    // The adapter closes its previous cursor unless it is the same object.
    adapter.setCursor((GroupedRecentCallCursor) data);
    // The whole cursor is swapped, so every row is rebound.
    adapter.notifyDataSetChanged();
  }

  @Override
  protected AsyncTaskLoader<Cursor> createLoader(Bundle bundle) {
    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BaseCallLogsFragment:getLoader() invoked.");
    // The fragment passes itself as the CursorProvider, so the loader's background work ends in
    // loadCursor below.
    return new CallLogLoader(getContext(), new RecentsFragmentCallsObserver(), bundle, this);
  }

  @Override
  public Cursor loadCursor(Bundle bundle) {
      // Called from the loader's loadInBackground, so the subclass's createCursor runs off the
      // main thread.
      return createCursor(bundle);
  }

  @Override
  protected Bundle getLoaderArgs() {
    final Bundle args = new Bundle();
    args.putString("search_term_key", searchTerm);
    return args;
  }

  /**
   * Needs the view to exist, because searchLabel is only set in onCreateView.
   */
  public void onSearchTermChanged(String term) {
    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "BaseCallLogsFragment:onSearchTermChanged() invoked. searchTerm: " + term);
      searchTerm = term;
      // The hint and icon are read again from the subclass before the list is reloaded with the
      // new term.
      searchLabel.setText(getSearchHint());
      searchLabel.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), getEmptyIconRes()), null, null);
      restartLoader();
  }

    @Override
    public void openContactDetails(String number, String displayName, String groupId) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BaseCallLogsFragment:openContactDetailsActivity() invoked with phoneNumber - " +
            number + " groupId - " + groupId);

        // Saved contacts open with the contact record, while unknown numbers open with the raw
        // number and the cursor's display name.
        Contact contact = ContactLookup.getInstance().findContact(number);

        if (contact != null) {
            ContactDetailsActivity.startWithContactAndNumber(selfProvider.load().getContext(), contact, number, groupId);
        } else {
            ContactDetailsActivity.startWithPhoneDetails(selfProvider.load().getContext(), number, displayName, groupId);
        }
    }

    @Override
    public void blockNumber(String number) {
        // Starts the transparent block screen in BLOCK mode for this number.
        BlockNumberTransparentActivity.start(this.getContext(), BlockNumberTransparentActivity.CallBlockingFunctionality.BLOCK, number);
    }

    @Override
    public void deleteCallLog(String groupId) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BaseCallLogsFragment:onDeleteCallLogPressed() with groupId: " + groupId);
        // Reports a single-item delete to analytics before the group is removed through
        // RecentCallsManager.
        DeleteCallLogAnalyticsReporter.reportDeleteCallLog(DeleteCallLogAnalyticsReporter.DeleteType.SINGLE);
        RecentCallsManager.getInstance().deleteGroup(groupId);
    }

    @Override
    public void unblockNumber(String number) {
        // Starts the same transparent screen in UNBLOCK mode.
        BlockNumberTransparentActivity.start(this.getContext(), BlockNumberTransparentActivity.CallBlockingFunctionality.UNBLOCK, number);
    }

    private void applyBottomPadding() {
        // getDimension returns the value already converted to pixels, and that float is passed to
        // the binding's setAlpha.
        float bottomPadding = getResources().getDimension(R.dimen.rv_bottom_padding);
        binding.setAlpha(bottomPadding);
    }
}
