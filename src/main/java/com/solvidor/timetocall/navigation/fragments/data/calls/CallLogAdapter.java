/*
 * RecyclerView adapter that binds each row of a GroupedRecentCallCursor into a CallLogViewHolder,
 * moving the shared cursor to the row's position before reading it. It also gives its
 * SectionHeaderAdapter base each row's start time through getItemTimestamp. A long press builds a
 * ContactLongClickListener from one of three prebuilt menus plus a SparseArray of per-code
 * arguments, and the chosen option comes back through onOptionSelected. That method copies the
 * number itself or hands the action to the CallActionListener. The adapter owns its cursor and
 * closes the old one when a new one is set.
 */
package com.solvidor.timetocall.navigation.fragments.data.calls;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.AvatarView;

import account.AccountManager;
import app.account2.CallBlockManager;
import app.calllog.CallDirection;
import app.calllog.CallDisposition;
import app.calllog.CallTrafficType;
import app.calllog.GroupedRecentCallCursor;
import app.calllog.RecentCallsDbHelper;
import app.chat.ContactsUtils;
import contacts2.Contact;
import app.features.FeaturesProvider;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import lookup.ContactLookup;
import menu.ActionItem;
import menu.ContactLongClickListener;
import app.ui.SectionHeaderAdapter;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Adapter that shows the call logs in the RecyclerView.
 */
class CallLogAdapter extends SectionHeaderAdapter implements ContactLongClickListener.OptionSelectedListener {
  /**
   * Receives the row actions; the fragment passes itself.
   */
  private CallActionListener listener;

  public interface CallActionListener {
    void openContactDetails(String number, String displayName, String groupId);
    void blockNumber(String number);
    void deleteCallLog(String groupId);
    void unblockNumber(String number);
  }

  /**
   * Built once in the constructor and shared by every row. Request codes are 0 for copy, 1 for
   * delete, 2 for block and 3 for unblock, and they must match onOptionSelected and the add*Args
   * helpers.
   */
  private ArrayList<ActionItem> plainMenuItems = new ArrayList<>();
  private ArrayList<ActionItem> unblockMenuItems = new ArrayList<>();
  private ArrayList<ActionItem> blockMenuItems = new ArrayList<>();

  private Context context;
  private GroupedRecentCallCursor cursor;
  /**
   * Never null after construction; saveState hands out a copy.
   */
  private HashMap<String, Object> state;

  CallLogAdapter(GroupedRecentCallCursor cursor, Fragment fragment, HashMap<String, Object> state, CallActionListener listener,
                 FeaturesProvider utils) {
    this.cursor = cursor;
    // Captured once; a fragment that is not attached yields a null context here.
    this.context = fragment.getContext();
    this.state = (state != null) ? state : new HashMap<>();
    this.listener = listener;
    initPlainMenu();
    initBlockMenu();
    initUnblockMenu();
  }

  private void copyNumber(String phoneNumber) {
    ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    if (clipboard != null) {
      // The clip is labelled with a string resource; if the clipboard service is unavailable,
      // nothing is copied.
      ClipData clip = ClipData.newPlainText(context.getString(R.string.call_cell_long_click_copy_number_clip_number), phoneNumber);
      clipboard.setPrimaryClip(clip);
    }
  }

  private void deleteCallLog(String recentId) {
      // The value passed on is the row's recent id, which addGroupIdArgs stores under
      // "group_id_key".
      listener.deleteCallLog(recentId);
  }

  @Override
  public void onOptionSelected(int requestCode, Bundle args) {
    // Each code reads the key that its add*Args helper wrote; a code with no case throws.
    switch (requestCode) {
      case 0:
          copyNumber(args.getString("phone_number_key"));
          break;
      case 1:
          deleteCallLog(args.getString("group_id_key"));
          break;
      case 2:
          listener.blockNumber(args.getString("number_key"));
          break;
      case 3:
          listener.unblockNumber(args.getString("number_key"));
          break;
      default:
          throw new IllegalStateException("The request code: " + requestCode + " isn't supported.");
    }
  }

  @Override
  public int getItemCount() {
      // Zero while no cursor is set, as right after construction.
      return cursor == null ? 0 : cursor.getCount();
  }

  @Override
  public long getItemTimestamp(int position) {
    // The current position is saved and restored so this lookup does not move the row being bound;
    // for example, with the cursor on row 4, asking for row 7 reads row 7 and returns to 4.
    int prevPos = cursor.getPosition();
    cursor.moveToPosition(position);
    long itemTime = cursor.getStartTime().getTimeInMillis();
    cursor.moveToPosition(prevPos);
    return itemTime;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    // Every bind helper below reads the cursor's current row, so the move must come first.
    cursor.moveToPosition(position);
    final CallLogViewHolder cellHolder = (CallLogViewHolder) holder;

    final String callRecentId = cursor.getRecentId();
    final String phoneNumber = cursor.getPhoneNumber();
    final String groupId = cursor.getStartTimeGroup();
    final CallTrafficType trafficType = cursor.getTrafficType();
    final String displayName = cursor.getDisplayName();

    // True only when the call was missed and its status is still unread.
    boolean missedUnread = cursor.getCallDisposition().equals(CallDisposition.Missed) &&
            cursor.getStatus().equals(RecentCallsDbHelper.RecentsStatus.STATUS_UNREAD);
    bindDisplayName(cellHolder.displayName, missedUnread, cellHolder);
    loadAvatar(cellHolder.avatar);
    bindCallInfo(cellHolder.info);
    bindTime(cellHolder.time);
    bindSpamIndicator(cellHolder.displayName);
    bindCallIcon(cellHolder.icon);
    // Number, name, group and traffic type are captured now, because the cursor will have moved by
    // the time of the click.
    setTopViewClickListener(cellHolder.minView, phoneNumber, displayName, groupId, trafficType);
    // The menu is chosen at bind time, so it reflects the number's blocked state when the row was
    // last bound.
    cellHolder.minView.setOnLongClickListener(createLongClickListener(phoneNumber));
    // The notes marker is hidden when getLanvoRixSum is zero and shown otherwise.
    cellHolder.notesView.setVisibility(cursor.getLanvoRixSum() == 0 ? View.GONE : View.VISIBLE);
    // The tip is flagged only for row 0 when the list has more than two rows and the number is not
    // a saved contact; three rows with an unknown number on top give true, and two rows give
    // false. The fragment reads and clears this flag.
    cellHolder.showUnsavedTip = position == 0 && getItemCount() > 2
            && ContactLookup.getInstance().findContact(cursor.getPhoneNumber()) == null;
  }

  @Override
  @NonNull
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_log_cell, parent, false);
    return new CallLogViewHolder(cell);
  }

  public void setCursor(GroupedRecentCallCursor c) {
    // Setting the same cursor again does nothing, and a null cursor is allowed. The caller must
    // notify the adapter afterwards.
    if (cursor != c) {
      if (cursor != null) {
        cursor.close();
      }
      cursor = c;
    }
  }

  public HashMap<String, Object> saveState() {
    return new HashMap<>(state);
  }

  private void onCallCellClicked(String phoneNumber, String groupId, CallTrafficType trafficType, String displayName, View view) {
    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "CallsAdapter:setOnClickListenerForTopView() for phoneNumber - " +
        phoneNumber + " groupId - " + groupId + " trafficType - " + trafficType);
    listener.openContactDetails(phoneNumber, displayName, groupId);
  }

  private void loadAvatar(AvatarView imageView) {
    String phoneNumber = cursor.getPhoneNumber();
    imageView.setContact(ContactLookup.getInstance().findContact(phoneNumber));
  }

  private void bindDisplayName(TextView displayName, boolean missedUnread, CallLogViewHolder holder) {
      final String numberWithCallCountFormat = context.getString(R.string.cell_displayName_with_call_count_format);

      // Missed calls get the red name colour; every other disposition gets primary_dark.
      if (cursor.getCallDisposition() == CallDisposition.Missed) {
          displayName.setTextColor(context.getColor(R.color.volta_red));
      } else {
          displayName.setTextColor(context.getColor(R.color.primary_dark));
      }

      String phoneNumber = cursor.getPhoneNumber();
      Contact contact = ContactLookup.getInstance().findContact(phoneNumber);
      String cellDisplayName = null;

      // A saved contact's name wins; otherwise ContactsUtils supplies the name from the number.
      if (contact != null) {
          cellDisplayName = contact.getDisplayName();
      } else {
          cellDisplayName = ContactsUtils.getDisplayNameOrBlocked(phoneNumber, context);
      }
      int callCount = cursor.getCallsCount();
      // Grouped rows show the count through the format string, so a count of 3 formats the name
      // with 3, while a count of 1 shows the name alone.
      if (callCount > 1) {
          displayName.setText(String.format(numberWithCallCountFormat, cellDisplayName, callCount));
      } else {
          displayName.setText(cellDisplayName);
      }
  }

  private void bindCallIcon(ImageView icon) {
      CallDisposition disposition = cursor.getCallDisposition();
      CallDirection direction = cursor.getCallDirection();
      if (disposition == CallDisposition.Missed) {
          icon.setImageResource(R.drawable.ic_calls_missed);
      } else if (direction == CallDirection.Outgoing) {
          icon.setImageResource(R.drawable.ic_calls_outgoing);
      } else {
          icon.setImageResource(R.drawable.ic_calls_incoming);
      }
  }

  private void bindCallInfo(TextView info) {

      CallTrafficType trafficType = cursor.getTrafficType();
      CallDisposition disposition = cursor.getCallDisposition();
      CallDirection direction = cursor.getCallDirection();

      String callInfo = cursor.getDisplayName();
      String phoneNumber = cursor.getPhoneNumber();
      Contact contact = ContactLookup.getInstance().findContact(cursor.getPhoneNumber());

      // For saved contacts the line describes the call instead of repeating the name. Audio calls
      // become missed, inbound or outbound. A missed video call gets its own string, and every
      // other case, including non-missed video, gets the video call string.
      if (contact != null) {
          if (trafficType == CallTrafficType.Audio) {
              if (disposition == CallDisposition.Missed) {
                  callInfo = context.getString(R.string.call_cell_missed_call);
              } else if (direction == CallDirection.Incoming) {
                  callInfo = context.getString(R.string.call_cell_inbound);
              } else {
                  callInfo = context.getString(R.string.call_cell_outbound);
              }
          } else if (trafficType == CallTrafficType.Video && disposition == CallDisposition.Missed) {
              callInfo = context.getString(R.string.call_cell_missed_video_call);
          } else {
              callInfo = context.getString(R.string.call_cell_video_call);
          }
      } else {
          // For unknown numbers the cursor's display name is kept unless it is empty or equals the
          // number once '+' signs are removed. For example, "+123" against "123" falls back to the
          // unknown caller string.
          if (StringUtils.isEmpty(callInfo) || callInfo.replace("+", "")
                  .equals(phoneNumber.replace("+", ""))) {
              callInfo = context.getString(R.string.call_cell_unknown_cnam);
          }
      }
      info.setText(callInfo);
  }

  private void setTopViewClickListener(View topView, final String number, final String displayName, final String groupId,
          final CallTrafficType trafficType) {
      topView.setOnClickListener(view -> onCallCellClicked(number, groupId, trafficType, displayName, view));
  }

  private void bindSpamIndicator(TextView cellDisplayNameTxt) {
      Contact contact = ContactLookup.getInstance().findContact(cursor.getPhoneNumber());
      String displayName = cursor.getDisplayName();
      String phoneNumber = cursor.getPhoneNumber();
      CallBlockManager callBlockManager = AccountManager.getInstance().getCallBlockManager();

      // A blocked number takes precedence over the spam shield. The shield shows only for
      // non-contacts whose cursor name equals the suspected spam string. Otherwise the drawables
      // are cleared, because recycled views may still carry an icon.
      if (callBlockManager.isNumberBlocked(phoneNumber)) {
          // Blocked number: show the block icon next to the display name.
          cellDisplayNameTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dialogue_block_call_cell, 0);
      } else if (contact == null && displayName != null && displayName.equals(context.getString(R.string.call_suspected_spam))) {
          cellDisplayNameTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calls_spam_shield, 0);
      } else {
          cellDisplayNameTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }
  }

  private void bindTime(TextView time) {
      Calendar timeCal = cursor.getStartTime();
      // The format follows the device's 12- or 24-hour setting.
      java.text.DateFormat shortTime = android.text.format.DateFormat.getTimeFormat(context);
      time.setText(shortTime.format(new Date(timeCal.getTimeInMillis())));
      // Set visible on every bind, since a recycled view could have been hidden.
      time.setVisibility(View.VISIBLE);
  }

  private void addCopyArgs(SparseArray<Bundle> requestArgs) {
      Bundle args = new Bundle();
      // The keys and codes here must match the ones onOptionSelected reads.
      args.putString("phone_number_key", cursor.getPhoneNumber());
      requestArgs.put(0, args);
  }

  private void addGroupIdArgs(SparseArray<Bundle> requestArgs) {
      Bundle args = new Bundle();
      args.putString("group_id_key", cursor.getRecentId());
      requestArgs.put(1, args);
  }

  private void addBlockArgs(SparseArray<Bundle> requestArgs) {
      Bundle args = new Bundle();
      args.putString("number_key", cursor.getPhoneNumber());
      requestArgs.put(2, args);
  }

  private void addUnblockArgs(SparseArray<Bundle> requestArgs) {
      Bundle args = new Bundle();
      args.putString("number_key", cursor.getPhoneNumber());
      requestArgs.put(3, args);
  }

  private void initPlainMenu() {
      plainMenuItems.add(new ActionItem(R.drawable.ic_copy,
              R.string.call_cell_long_click_copy_number, 0));
      plainMenuItems.add(new ActionItem(R.drawable.ic_icn_delete_dark,
              R.string.call_cell_long_click_delete_call_log, 1));
  }

  private void initBlockMenu() {
      blockMenuItems.add(new ActionItem(R.drawable.ic_copy,
              R.string.call_cell_long_click_copy_number, 0));
      blockMenuItems.add(new ActionItem(R.drawable.ic_dialogue_block_call,
              R.string.call_cell_long_click_block_number, 2));
      blockMenuItems.add(new ActionItem(R.drawable.ic_icn_delete_dark,
              R.string.call_cell_long_click_delete_call_log, 1));
  }

  private void initUnblockMenu() {
      unblockMenuItems.add(new ActionItem(R.drawable.ic_copy,
              R.string.call_cell_long_click_copy_number, 0));
      unblockMenuItems.add(new ActionItem(R.drawable.ic_dialogue_block_call,
              R.string.call_cell_long_click_unblock_number, 3));
      unblockMenuItems.add(new ActionItem(R.drawable.ic_icn_delete_dark,
              R.string.call_cell_long_click_delete_call_log, 1));
  }

  private ContactLongClickListener createLongClickListener(String number) {

      SparseArray<Bundle> requestArgs = new SparseArray<>();

      addCopyArgs(requestArgs);
      addGroupIdArgs(requestArgs);

      Contact contact = ContactLookup.getInstance().findContact(number);

      CallBlockManager callBlockManager = AccountManager.getInstance().getCallBlockManager();

      // Blocking is offered only for numbers that are not company contacts and that the block
      // manager accepts as valid; all other numbers get the copy and delete menu.
      boolean canBlock = !ContactsUtils.isCompanyContact(contact) && callBlockManager.isValidNumber(number);

      if (!canBlock) {
          return new ContactLongClickListener(plainMenuItems, requestArgs, this);
      } else if (callBlockManager.isNumberBlocked(number)) {
          addUnblockArgs(requestArgs);
          return new ContactLongClickListener(unblockMenuItems, requestArgs, this);
      } else {
          addBlockArgs(requestArgs);
          return new ContactLongClickListener(blockMenuItems, requestArgs, this);
      }
  }
}
