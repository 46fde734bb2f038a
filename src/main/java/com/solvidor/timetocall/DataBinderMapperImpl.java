/*
 * Resolves Android layout resource ids to data-binding objects for a fixed set of 68 layouts, and
 * answers the reverse lookups the data binding framework asks of a mapper. A static table turns
 * each layout resource id into a local id from 1 to 68. getDataBinder reads that local id,
 * requires the root view to carry a tag, and hands the work to one of two switch methods, split by
 * local id. Each case checks the tag against the layout's expected "layout/<name>_0" string before
 * constructing the matching binding class. getLayoutId runs the other way, from tag string to
 * resource id, and convertBrIdToString turns a binding variable id into its name; layouts not in
 * the tables give null or 0 rather than an error.
 */
package com.solvidor.timetocall;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vocalocity.Administration.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.databinding2.SecurityQuestionBindingImpl;
import app.databinding2.ActivityNewMessageBindingImpl;
import app.databinding2.ContactsIndexBindingImpl;
import app.databinding2.AppsListBindingImpl;
import app.databinding2.ImageWithBadgeBindingImpl;
import app.databinding2.ToolbarBindingImpl;
import app.databinding2.MyAppsTileBindingImpl;
import app.databinding2.LoginFragmentBindingImpl;
import app.databinding2.MyAppsBindingImpl;
import app.databinding2.TransferHelpBindingImpl;
import app.databinding2.NavDrawerBindingImpl;
import app.databinding2.NoteEditBindingImpl;
import app.databinding2.WhatsNewBindingImpl;
import app.databinding2.ProfileActivityBinding;
import app.databinding2.TelneLixBinding;
import app.databinding2.InboxFilterCellBinding;
import app.databinding2.ToolbarBindingImpl2;
import app.databinding2.BixSelectionBindingImpl;
import app.databinding2.TelneLixRowBindingImpl;
import app.databinding2.InboxDrawerBindingImpl;
import app.databinding2.SettingsBindingImpl;
import app.databinding2.LanvoRixBinding;
import app.databinding2.DrawerCellBinding;
import app.databinding2.DocumentLayoutBinding;
import app.databinding2.InCallChooseContactBinding;
import app.databinding2.ValnoRiaCardBinding;
import app.databinding2.DrawerCellMuteBinding;
import app.databinding2.MainActivityBinding;
import app.databinding2.InviteViaBinding;
import app.databinding2.TransferHelpBinding2;
import app.databinding2.ValnoRiaCardImageBinding;
import app.databinding2.DrawerItemBinding;
import app.databinding2.SearchBarBinding2;
import app.databinding2.InviteTeamMemberBinding;
import app.databinding2.UpdatePasswordBindingImpl;
import app.databinding2.AvatarViewBindingImpl;
import app.databinding2.InboxFilterCellBindingImpl;
import app.databinding2.AvatarToolbarBindingImpl;
import app.databinding2.LoginFragmentBindingImpl2;
import app.databinding2.WebPageBinding;
import app.databinding2.BotOptionsBinding;
import app.databinding2.ColoredBackgroundBinding;
import app.databinding2.ParkedCallCellBinding;
import app.databinding2.MainDrawerBinding;
import app.databinding2.AppCenterFragmentBinding;
import app.databinding2.CallRecordingCellBindingImpl;
import app.databinding2.FileCellBindingImpl;
import app.databinding2.SearchBarBindingImpl;
import app.databinding2.MeetingDetailsBindingImpl;
import app.databinding2.AppCenterAppItemBindingImpl;
import app.databinding2.FileProviderBindingImpl;
import app.databinding2.FileCellBackgroundBindingImpl;
import app.databinding2.SearchContainerBindingImpl;
import app.databinding2.MessagingSettingsBindingImpl;
import app.databinding2.AppCenterApplicationBindingImpl;
import app.databinding2.EntryBodyBindingImpl;
import app.databinding2.FileCellBindingImpl2;
import app.databinding2.MainTabsBindingImpl;
import app.databinding2.NewCallBindingImpl;
import app.databinding2.MainNavigationBindingImpl;
import app.databinding2.ContactSettingsButtonBinding;
import app.databinding2.FabMenuBinding2;
import app.databinding2.ForgotPasswordBindingImpl;
import app.databinding2.OAuth2BindingImpl;
import app.databinding2.SyncContactsSearchBinding;
import app.databinding2.TextViewBindingImpl;
import app.databinding2.ValnoRiaBindingImpl;
import app.databinding2.PlaceholderContainerBinding;

/**
 * Extends the framework's DataBinderMapper. All state is static and is written only inside static
 * initializers, so instances carry nothing of their own and the methods can be called in any
 * order. The resource-id table is filled when this class loads, while the two nested holder
 * classes fill their tables on first use.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps a layout resource id to the local id that each switch case dispatches on.
   * SparseIntArray.get returns 0 for an absent key, which is why local ids start at 1: 0 stays
   * free to mean that the layout is not one of these 68. The capacity of 68 matches the number of
   * entries put below.
   */
  private static final SparseIntArray layoutToLocalId = new SparseIntArray(68);
  static {
    // Local ids run from 1 to 68 without gaps, in the same order as the tags in LayoutTags. Adding
    // a layout takes three edits: an entry here, a case with its tag check in the group that
    // covers its local id, and a tag entry in LayoutTags. A layout missing from this table is
    // never bound by this mapper, even if it has a case.
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_complete_your_profile, 1);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_contact_search, 2);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_contacts_settings, 3);
    // Plain R is the imported R class, the same class the qualified names spell out, because a
    // single-type import takes precedence over types in this package; both forms give the same
    // resource id.
    layoutToLocalId.put(R.layout.activity_fab_menu, 4);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_forgot_password, 5);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_in_call_choose_contact, 6);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_invite_team_member, 7);
    layoutToLocalId.put(R.layout.activity_invite_team_member_select_contacts, 8);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_login_help, 9);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_main_navigation, 10);
    layoutToLocalId.put(R.layout.activity_meeting_details, 11);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_messaging_settings, 12);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_new_call, 13);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_new_message, 14);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_note_edit, 15);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_oauth2_login, 16);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_profile, 17);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_select_from_all_bix, 18);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_settings, 19);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_sync_contacts, 20);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_transfer_help, 21);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_update_password, 22);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.activity_web_view, 23);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.app_center_also_like_app_item, 24);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.app_center_app_item, 25);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.app_center_apps_tab_app_item, 26);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.app_center_apps_tab_category_header_item, 27);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.app_data_center_tile_view_my_apps, 28);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.apps_center_app_fragment_container_activity, 29);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.apps_center_business_inbox_fragment, 30);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.apps_center_business_inbox_row_layout, 31);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.apps_center_call_notes_fragment, 32);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.apps_center_card_view_activity, 33);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.apps_center_card_view_activity_image_layout, 34);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.avatar_view_layout, 35);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.bot_options_layout, 36);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.call_recording_cell, 37);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.chooser_file_provider, 38);
    layoutToLocalId.put(R.layout.contact_details_entry, 39);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.contact_list_fragment_layout, 40);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.contactus_country_selector, 41);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.drawer, 42);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.drawer_cell_bix_one_line, 43);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.drawer_cell_bix_selector, 44);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.drawer_cell_mute_all_devices, 45);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.drawer_cell_mute_this_device, 46);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.drawer_cell_one_line, 47);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.drawer_cell_two_lines, 48);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.drawer_separator_low_alpha, 49);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.file_cell_document, 50);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.file_cell_image, 51);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.file_cell_video, 52);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.fragment_app_center_apps_tab, 53);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.fragment_apps_center_my_apps_tab, 54);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.fragment_call_note_edit, 55);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.fragment_recycler_view, 56);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.in_call_choose_contact_toolbar, 57);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.layout_document_item, 58);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.main_navigation_content, 59);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.main_navigation_search_toolbar, 60);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.main_navigation_toolbar, 61);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.parked_call_cell, 62);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.search_toolbar, 63);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.searchable_messages_fragment, 64);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.tab_layout_fragment, 65);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.tab_layout_icon_container, 66);
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.transfer_help_toolbar, 67);
    // Local id 68 is the highest. Under the (id - 1) / 50 split it falls into the second group,
    // since (68 - 1) / 50 = 1.
    layoutToLocalId.put(com.vocalocity.Administration.R.layout.whats_new_layout_1, 68);
  }

  /**
   * Returns a one-element list holding the base adapters mapper from the androidx data binding
   * library, so the framework can consult that mapper as well as this one. A new list and a new
   * mapper are built on each call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // An initial capacity of 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for one inflated root view. The layout id is first turned into a local id;
   * 0 means the layout is unknown here, and the method returns null without reading the view at
   * all. For a known layout the view's tag must be set, and the group method then checks that the
   * tag is the exact string for that layout before constructing the binding. A wrong tag throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a resource id with no entry in layoutToLocalId reads back as 0, skips the whole
    // block and ends at the final return null.
    int localizedLayoutId = layoutToLocalId.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be in the table, so views of other
      // layouts may have no tag without causing an error here.
      Object tag = view.getTag();
      if(tag == null) {
        // This is a plain RuntimeException, not the IllegalArgumentException raised for a wrong
        // tag, so a caller catching only the latter will not catch this one. It is raised before
        // the group is chosen, so the message does not name the layout.
        throw new RuntimeException("view must have a tag");
      }
      // Local ids 1..50 are handled by the first group, 51..100 by the second
      int localId = (localizedLayoutId - 1)/50;
      // Example: local id 35 gives (35 - 1) / 50 = 0 and goes to the first group; local id 50
      // gives 49 / 50 = 0 and also stays in the first group.
      if (localId == 0) {
        return createBindingFromFirstGroup(component, view, localizedLayoutId, tag);
      }
      // Local ids 51 to 68 land here, for example (51 - 1) / 50 = 1. Local id 100 would also
      // compute to group 1 but has no case there, so the group method would return null.
      if (localId == 1) {
        return createBindingFromSecondGroup(component, view, localizedLayoutId, tag);
      }
    }
    // Reached for layouts absent from layoutToLocalId. It is also reached for a positive local id
    // that neither group value covers, which cannot happen while local ids stay within 1 to 68.
    return null;
  }

  /**
   * Handles local ids 1 to 50. Each case compares the tag with one fixed string, the layout's name
   * wrapped as "layout/<name>_0". On a match it returns a new binding built from the component and
   * the view; on a mismatch it throws IllegalArgumentException quoting the received tag. Which
   * binding class a layout gets is set only by its case, and the class names need not echo the
   * layout names.
   */
  @SuppressWarnings("serial")
  private final ViewDataBinding createBindingFromFirstGroup(DataBindingComponent component,
      View view, int localizedLayoutId, Object tag) {
    // The switch dispatches on the local id, not the resource id, so the cases stay valid whatever
    // numbers the resource table assigns to each layout.
    switch(localizedLayoutId) {
      case 1: {
        // The string literal is the receiver of equals, so a tag of any type is compared without a
        // cast. A non-String tag simply fails the comparison and lands in the exception, whose
        // message uses the tag's own string form.
        if (!"layout/activity_complete_your_profile_0".equals(tag)) {
          // The message names the layout this case expects and appends the received tag. A null
          // tag cannot reach this point, because getDataBinder throws before calling a group
          // method.
          throw new IllegalArgumentException("The tag for activity_complete_your_profile is invalid. Received: " + tag);
        }
        // Local id 1 is the layout registered first in layoutToLocalId. Its binding is constructed
        // from the component and the root view only, as in every case here except local id 35.
        return new SecurityQuestionBindingImpl(component, view);
      }
      case 2: {
        if (!"layout/activity_contact_search_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_contact_search is invalid. Received: " + tag);
        }
        return new MainNavigationBindingImpl(component, view);
      }
      case 3: {
        if (!"layout/activity_contacts_settings_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_contacts_settings is invalid. Received: " + tag);
        }
        return new ContactSettingsButtonBinding(component, view);
      }
      case 4: {
        if (!"layout/activity_fab_menu_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_fab_menu is invalid. Received: " + tag);
        }
        // FabMenuBinding2 is tied to activity_fab_menu by this case alone; the layout's table
        // entry uses the plain R form, which gives the same id as the qualified name.
        return new FabMenuBinding2(component, view);
      }
      case 5: {
        if (!"layout/activity_forgot_password_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_forgot_password is invalid. Received: " + tag);
        }
        return new ForgotPasswordBindingImpl(component, view);
      }
      case 6: {
        if (!"layout/activity_in_call_choose_contact_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_in_call_choose_contact is invalid. Received: " + tag);
        }
        return new InCallChooseContactBinding(component, view);
      }
      case 7: {
        if (!"layout/activity_invite_team_member_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_invite_team_member is invalid. Received: " + tag);
        }
        return new InviteViaBinding(component, view);
      }
      case 8: {
        if (!"layout/activity_invite_team_member_select_contacts_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_invite_team_member_select_contacts is invalid. Received: " + tag);
        }
        return new InviteTeamMemberBinding(component, view);
      }
      case 9: {
        if (!"layout/activity_login_help_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_login_help is invalid. Received: " + tag);
        }
        return new LoginFragmentBindingImpl2(component, view);
      }
      case 10: {
        if (!"layout/activity_main_navigation_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_main_navigation is invalid. Received: " + tag);
        }
        return new MainDrawerBinding(component, view);
      }
      case 11: {
        if (!"layout/activity_meeting_details_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_meeting_details is invalid. Received: " + tag);
        }
        return new MeetingDetailsBindingImpl(component, view);
      }
      case 12: {
        if (!"layout/activity_messaging_settings_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_messaging_settings is invalid. Received: " + tag);
        }
        return new MessagingSettingsBindingImpl(component, view);
      }
      case 13: {
        if (!"layout/activity_new_call_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_new_call is invalid. Received: " + tag);
        }
        return new NewCallBindingImpl(component, view);
      }
      case 14: {
        if (!"layout/activity_new_message_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_new_message is invalid. Received: " + tag);
        }
        return new ActivityNewMessageBindingImpl(component, view);
      }
      case 15: {
        if (!"layout/activity_note_edit_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_note_edit is invalid. Received: " + tag);
        }
        return new ToolbarBindingImpl(component, view);
      }
      case 16: {
        if (!"layout/activity_oauth2_login_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_oauth2_login is invalid. Received: " + tag);
        }
        return new OAuth2BindingImpl(component, view);
      }
      case 17: {
        if (!"layout/activity_profile_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_profile is invalid. Received: " + tag);
        }
        return new ProfileActivityBinding(component, view);
      }
      case 18: {
        if (!"layout/activity_select_from_all_bix_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_select_from_all_bix is invalid. Received: " + tag);
        }
        return new BixSelectionBindingImpl(component, view);
      }
      case 19: {
        if (!"layout/activity_settings_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        return new SettingsBindingImpl(component, view);
      }
      case 20: {
        if (!"layout/activity_sync_contacts_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_sync_contacts is invalid. Received: " + tag);
        }
        return new SyncContactsSearchBinding(component, view);
      }
      case 21: {
        if (!"layout/activity_transfer_help_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_transfer_help is invalid. Received: " + tag);
        }
        return new TransferHelpBinding2(component, view);
      }
      case 22: {
        if (!"layout/activity_update_password_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_update_password is invalid. Received: " + tag);
        }
        return new UpdatePasswordBindingImpl(component, view);
      }
      case 23: {
        if (!"layout/activity_web_view_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_web_view is invalid. Received: " + tag);
        }
        return new WebPageBinding(component, view);
      }
      case 24: {
        if (!"layout/app_center_also_like_app_item_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for app_center_also_like_app_item is invalid. Received: " + tag);
        }
        return new AppCenterFragmentBinding(component, view);
      }
      case 25: {
        if (!"layout/app_center_app_item_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for app_center_app_item is invalid. Received: " + tag);
        }
        return new AppCenterAppItemBindingImpl(component, view);
      }
      case 26: {
        if (!"layout/app_center_apps_tab_app_item_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for app_center_apps_tab_app_item is invalid. Received: " + tag);
        }
        return new AppCenterApplicationBindingImpl(component, view);
      }
      case 27: {
        if (!"layout/app_center_apps_tab_category_header_item_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for app_center_apps_tab_category_header_item is invalid. Received: " + tag);
        }
        return new TextViewBindingImpl(component, view);
      }
      case 28: {
        if (!"layout/app_data_center_tile_view_my_apps_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for app_data_center_tile_view_my_apps is invalid. Received: " + tag);
        }
        return new MyAppsTileBindingImpl(component, view);
      }
      case 29: {
        if (!"layout/apps_center_app_fragment_container_activity_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for apps_center_app_fragment_container_activity is invalid. Received: " + tag);
        }
        return new ValnoRiaBindingImpl(component, view);
      }
      case 30: {
        if (!"layout/apps_center_business_inbox_fragment_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for apps_center_business_inbox_fragment is invalid. Received: " + tag);
        }
        return new TelneLixBinding(component, view);
      }
      case 31: {
        if (!"layout/apps_center_business_inbox_row_layout_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for apps_center_business_inbox_row_layout is invalid. Received: " + tag);
        }
        return new TelneLixRowBindingImpl(component, view);
      }
      case 32: {
        if (!"layout/apps_center_call_notes_fragment_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for apps_center_call_notes_fragment is invalid. Received: " + tag);
        }
        return new LanvoRixBinding(component, view);
      }
      case 33: {
        if (!"layout/apps_center_card_view_activity_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for apps_center_card_view_activity is invalid. Received: " + tag);
        }
        return new ValnoRiaCardBinding(component, view);
      }
      case 34: {
        if (!"layout/apps_center_card_view_activity_image_layout_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for apps_center_card_view_activity_image_layout is invalid. Received: " + tag);
        }
        return new ValnoRiaCardImageBinding(component, view);
      }
      case 35: {
        if (!"layout/avatar_view_layout_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for avatar_view_layout is invalid. Received: " + tag);
        }
        // This binding's constructor takes a view array, so the single root is wrapped in a
        // one-element array. The array overload of getDataBinder builds the same class from the
        // full array it is given.
        return new AvatarViewBindingImpl(component, new View[]{view});
      }
      case 36: {
        if (!"layout/bot_options_layout_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for bot_options_layout is invalid. Received: " + tag);
        }
        return new BotOptionsBinding(component, view);
      }
      case 37: {
        if (!"layout/call_recording_cell_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for call_recording_cell is invalid. Received: " + tag);
        }
        return new CallRecordingCellBindingImpl(component, view);
      }
      case 38: {
        if (!"layout/chooser_file_provider_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for chooser_file_provider is invalid. Received: " + tag);
        }
        return new FileProviderBindingImpl(component, view);
      }
      case 39: {
        if (!"layout/contact_details_entry_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for contact_details_entry is invalid. Received: " + tag);
        }
        return new EntryBodyBindingImpl(component, view);
      }
      case 40: {
        if (!"layout/contact_list_fragment_layout_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for contact_list_fragment_layout is invalid. Received: " + tag);
        }
        return new ContactsIndexBindingImpl(component, view);
      }
      case 41: {
        if (!"layout/contactus_country_selector_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for contactus_country_selector is invalid. Received: " + tag);
        }
        return new LoginFragmentBindingImpl(component, view);
      }
      case 42: {
        // "layout/drawer_0" is the shortest tag in the table and shows the plain prefix-and-suffix
        // pattern that every case uses.
        if (!"layout/drawer_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for drawer is invalid. Received: " + tag);
        }
        return new NavDrawerBindingImpl(component, view);
      }
      case 43: {
        if (!"layout/drawer_cell_bix_one_line_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for drawer_cell_bix_one_line is invalid. Received: " + tag);
        }
        return new InboxFilterCellBinding(component, view);
      }
      case 44: {
        if (!"layout/drawer_cell_bix_selector_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for drawer_cell_bix_selector is invalid. Received: " + tag);
        }
        return new InboxDrawerBindingImpl(component, view);
      }
      case 45: {
        if (!"layout/drawer_cell_mute_all_devices_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for drawer_cell_mute_all_devices is invalid. Received: " + tag);
        }
        return new DrawerCellBinding(component, view);
      }
      case 46: {
        if (!"layout/drawer_cell_mute_this_device_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for drawer_cell_mute_this_device is invalid. Received: " + tag);
        }
        return new DrawerCellMuteBinding(component, view);
      }
      case 47: {
        if (!"layout/drawer_cell_one_line_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for drawer_cell_one_line is invalid. Received: " + tag);
        }
        return new DrawerItemBinding(component, view);
      }
      case 48: {
        if (!"layout/drawer_cell_two_lines_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for drawer_cell_two_lines is invalid. Received: " + tag);
        }
        return new InboxFilterCellBindingImpl(component, view);
      }
      case 49: {
        if (!"layout/drawer_separator_low_alpha_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for drawer_separator_low_alpha is invalid. Received: " + tag);
        }
        return new ColoredBackgroundBinding(component, view);
      }
      case 50: {
        if (!"layout/file_cell_document_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for file_cell_document is invalid. Received: " + tag);
        }
        // Local id 50 is the last one this group takes, since (50 - 1) / 50 = 0.
        return new FileCellBindingImpl(component, view);
      }
    }
    // Reached only if this method is called with a local id outside 1 to 50; getDataBinder routes
    // only ids 1 to 50 here.
    return null;
  }

  /**
   * Handles local ids 51 to 68 with the same pattern as the first group: an exact tag match, then
   * construction, otherwise IllegalArgumentException. Each group covers a run of 50 local ids.
   * Local ids from 101 on would need a third group and a matching branch in getDataBinder.
   */
  @SuppressWarnings("serial")
  private final ViewDataBinding createBindingFromSecondGroup(DataBindingComponent component,
      View view, int localizedLayoutId, Object tag) {
    switch(localizedLayoutId) {
      // Local id 51 is the first one in this group, since (51 - 1) / 50 = 1.
      case 51: {
        if (!"layout/file_cell_image_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for file_cell_image is invalid. Received: " + tag);
        }
        // The image and video file cells, at local ids 51 and 52, each get their own binding class
        // here, while the document cell at local id 50 is built in the first group.
        return new FileCellBackgroundBindingImpl(component, view);
      }
      case 52: {
        if (!"layout/file_cell_video_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for file_cell_video is invalid. Received: " + tag);
        }
        return new FileCellBindingImpl2(component, view);
      }
      case 53: {
        if (!"layout/fragment_app_center_apps_tab_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for fragment_app_center_apps_tab is invalid. Received: " + tag);
        }
        return new AppsListBindingImpl(component, view);
      }
      case 54: {
        if (!"layout/fragment_apps_center_my_apps_tab_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for fragment_apps_center_my_apps_tab is invalid. Received: " + tag);
        }
        return new MyAppsBindingImpl(component, view);
      }
      case 55: {
        if (!"layout/fragment_call_note_edit_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for fragment_call_note_edit is invalid. Received: " + tag);
        }
        return new NoteEditBindingImpl(component, view);
      }
      case 56: {
        if (!"layout/fragment_recycler_view_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for fragment_recycler_view is invalid. Received: " + tag);
        }
        return new PlaceholderContainerBinding(component, view);
      }
      case 57: {
        if (!"layout/in_call_choose_contact_toolbar_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for in_call_choose_contact_toolbar is invalid. Received: " + tag);
        }
        return new ToolbarBindingImpl2(component, view);
      }
      case 58: {
        if (!"layout/layout_document_item_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for layout_document_item is invalid. Received: " + tag);
        }
        return new DocumentLayoutBinding(component, view);
      }
      case 59: {
        if (!"layout/main_navigation_content_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for main_navigation_content is invalid. Received: " + tag);
        }
        return new MainActivityBinding(component, view);
      }
      case 60: {
        if (!"layout/main_navigation_search_toolbar_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for main_navigation_search_toolbar is invalid. Received: " + tag);
        }
        return new SearchBarBinding2(component, view);
      }
      case 61: {
        if (!"layout/main_navigation_toolbar_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for main_navigation_toolbar is invalid. Received: " + tag);
        }
        return new AvatarToolbarBindingImpl(component, view);
      }
      case 62: {
        if (!"layout/parked_call_cell_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for parked_call_cell is invalid. Received: " + tag);
        }
        return new ParkedCallCellBinding(component, view);
      }
      case 63: {
        if (!"layout/search_toolbar_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for search_toolbar is invalid. Received: " + tag);
        }
        return new SearchBarBindingImpl(component, view);
      }
      case 64: {
        if (!"layout/searchable_messages_fragment_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for searchable_messages_fragment is invalid. Received: " + tag);
        }
        return new SearchContainerBindingImpl(component, view);
      }
      case 65: {
        if (!"layout/tab_layout_fragment_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for tab_layout_fragment is invalid. Received: " + tag);
        }
        return new MainTabsBindingImpl(component, view);
      }
      case 66: {
        if (!"layout/tab_layout_icon_container_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for tab_layout_icon_container is invalid. Received: " + tag);
        }
        return new ImageWithBadgeBindingImpl(component, view);
      }
      case 67: {
        if (!"layout/transfer_help_toolbar_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for transfer_help_toolbar is invalid. Received: " + tag);
        }
        return new TransferHelpBindingImpl(component, view);
      }
      case 68: {
        // A layout whose name already ends in _1 still gets the _0 suffix, giving
        // "layout/whats_new_layout_1_0"; the suffix is not derived from the name.
        if (!"layout/whats_new_layout_1_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for whats_new_layout_1 is invalid. Received: " + tag);
        }
        // This is the last case in the table. A local id of 69 would still route to this group,
        // because (69 - 1) / 50 = 1, so it would need a new case here.
        return new WhatsNewBindingImpl(component, view);
      }
    }
    // Reached only for a local id outside 51 to 68, which getDataBinder never passes with the
    // current table.
    return null;
  }

  /**
   * Builds a binding from several root views for one layout. A null or empty array gives null;
   * otherwise the tag is read from the first view only. The tag is checked for every known layout
   * before the switch, so an untagged first view throws even for a layout this overload would then
   * return null for. Only local id 35 is built here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This is checked before the table lookup, so views[0] below always has an element to read.
    if(views == null || views.length == 0) {
      return null;
    }
    // This uses the same table as the single-view path, so a layout absent from it returns null
    // even when views are supplied.
    int localizedLayoutId = layoutToLocalId.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is consulted; the other views are passed on to the constructor
      // unchecked.
      Object tag = views[0].getTag();
      if(tag == null) {
        // An untagged root raises the same RuntimeException as on the single-view path.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Local id 35 is avatar_view_layout, the only layout whose binding takes a view array.
        // Every other local id falls out of the switch to null.
        case 35: {
          if ("layout/avatar_view_layout_0".equals(tag)) {
            // The whole array goes to the constructor, unlike the single-view path, which wraps
            // its one view in a new array.
            return new AvatarViewBindingImpl(component, views);
          }
          // Unlike the group methods, the match is tested first and the throw comes after it, but
          // a wrong tag ends in the same IllegalArgumentException with the same message form.
          throw new IllegalArgumentException("The tag for avatar_view_layout is invalid. Received: " + tag);
        }
      }
    }
    // Returns null for unknown layouts and for every known layout other than local id 35.
    return null;
  }

  /**
   * Works as the inverse of the tag check, mapping a tag string such as "layout/drawer_0" to the
   * resource id of the drawer layout. A null or unknown tag gives 0, the same value that marks an
   * unknown layout in layoutToLocalId. The first call loads LayoutTags, which fills its map.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the lookup. No map entry has a null key, so a lookup would also
    // give 0; the early return just skips it.
    if (tag == null) {
      return 0;
    }
    // HashMap.get returns null for an absent key, so the result is held as an Integer and unboxed
    // only after the null check. Unboxing a null directly would throw NullPointerException.
    Integer tmpVal = LayoutTags.idsByTag.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding variable id into its name through BrIdNames. SparseArray.get returns null for
   * an id without an entry, so any id outside 0 to 32 gives null. Example: 11 gives
   * "clickListener".
   */
  @Override
  public String convertBrIdToString(int localId) {
    return BrIdNames.namesById.get(localId);
  }

  /**
   * Holds the variable-name table. As a nested class it is initialized on first access, so the
   * table is built when convertBrIdToString first runs.
   */
  private static class BrIdNames {
    /**
     * A capacity of 33 matches the 33 keys, 0 to 32, put below.
     */
    static final SparseArray<String> namesById = new SparseArray<String>(33);
    static {
      // Keys run from 0 to 32 with no gaps, one name each. The lookup is by number only, so the
      // name returned depends entirely on this numbering.
      namesById.put(0, "_all");
      namesById.put(1, "activity");
      namesById.put(2, "activityHolder");
      namesById.put(3, "app");
      namesById.put(4, "background");
      namesById.put(5, "bixClickListener");
      namesById.put(6, "bixDrawerController");
      namesById.put(7, "bixListData");
      namesById.put(8, "bodyId");
      namesById.put(9, "buttonsClickListener");
      namesById.put(10, "cellData");
      namesById.put(11, "clickListener");
      namesById.put(12, "contactSettingsClickListener");
      namesById.put(13, "countrySelection");
      namesById.put(14, "drawerController");
      namesById.put(15, "handlers");
      namesById.put(16, "hideSeparator");
      namesById.put(17, "iconContentDescription");
      namesById.put(18, "iconId");
      namesById.put(19, "metaData");
      namesById.put(20, "dorteRioFragment");
      namesById.put(21, "separator");
      namesById.put(22, "showMuteIndication");
      namesById.put(23, "showRadioBtn");
      namesById.put(24, "showUnreadIndication");
      namesById.put(25, "subEndTitleId");
      namesById.put(26, "subStartTitleId");
      namesById.put(27, "subTitleEndIcon");
      namesById.put(28, "subTitleId");
      namesById.put(29, "titleId");
      namesById.put(30, "useBlackSeparator");
      namesById.put(31, "useBlackTextAndSeparator");
      namesById.put(32, "viewPaddingBottom");
    }
  }

  /**
   * Maps a tag string to a layout resource id, the direction getLayoutId uses. Its keys are
   * exactly the strings the switch cases compare against, so a tag changed in one place must also
   * change in the other for both lookups to agree. The map is built on first access, when
   * getLayoutId first reaches it.
   */
  private static class LayoutTags {
    /**
     * A capacity of 68 matches the number of entries put below.
     */
    static final HashMap<String, Integer> idsByTag = new HashMap<String, Integer>(68);
    static {
      // Entries follow the same order as layoutToLocalId, one for each local id from 1 to 68. The
      // value is the resource id itself, not the local id, so passing it to getDataBinder goes
      // back through layoutToLocalId.
      idsByTag.put("layout/activity_complete_your_profile_0", com.vocalocity.Administration.R.layout.activity_complete_your_profile);
      idsByTag.put("layout/activity_contact_search_0", com.vocalocity.Administration.R.layout.activity_contact_search);
      idsByTag.put("layout/activity_contacts_settings_0", com.vocalocity.Administration.R.layout.activity_contacts_settings);
      // This uses the same plain-R form as in layoutToLocalId, again giving the same id as the
      // qualified name.
      idsByTag.put("layout/activity_fab_menu_0", R.layout.activity_fab_menu);
      idsByTag.put("layout/activity_forgot_password_0", com.vocalocity.Administration.R.layout.activity_forgot_password);
      idsByTag.put("layout/activity_in_call_choose_contact_0", com.vocalocity.Administration.R.layout.activity_in_call_choose_contact);
      idsByTag.put("layout/activity_invite_team_member_0", com.vocalocity.Administration.R.layout.activity_invite_team_member);
      idsByTag.put("layout/activity_invite_team_member_select_contacts_0", R.layout.activity_invite_team_member_select_contacts);
      idsByTag.put("layout/activity_login_help_0", com.vocalocity.Administration.R.layout.activity_login_help);
      idsByTag.put("layout/activity_main_navigation_0", com.vocalocity.Administration.R.layout.activity_main_navigation);
      idsByTag.put("layout/activity_meeting_details_0", R.layout.activity_meeting_details);
      idsByTag.put("layout/activity_messaging_settings_0", com.vocalocity.Administration.R.layout.activity_messaging_settings);
      idsByTag.put("layout/activity_new_call_0", com.vocalocity.Administration.R.layout.activity_new_call);
      idsByTag.put("layout/activity_new_message_0", com.vocalocity.Administration.R.layout.activity_new_message);
      idsByTag.put("layout/activity_note_edit_0", com.vocalocity.Administration.R.layout.activity_note_edit);
      idsByTag.put("layout/activity_oauth2_login_0", com.vocalocity.Administration.R.layout.activity_oauth2_login);
      idsByTag.put("layout/activity_profile_0", com.vocalocity.Administration.R.layout.activity_profile);
      idsByTag.put("layout/activity_select_from_all_bix_0", com.vocalocity.Administration.R.layout.activity_select_from_all_bix);
      idsByTag.put("layout/activity_settings_0", com.vocalocity.Administration.R.layout.activity_settings);
      idsByTag.put("layout/activity_sync_contacts_0", com.vocalocity.Administration.R.layout.activity_sync_contacts);
      idsByTag.put("layout/activity_transfer_help_0", com.vocalocity.Administration.R.layout.activity_transfer_help);
      idsByTag.put("layout/activity_update_password_0", com.vocalocity.Administration.R.layout.activity_update_password);
      idsByTag.put("layout/activity_web_view_0", com.vocalocity.Administration.R.layout.activity_web_view);
      idsByTag.put("layout/app_center_also_like_app_item_0", com.vocalocity.Administration.R.layout.app_center_also_like_app_item);
      idsByTag.put("layout/app_center_app_item_0", com.vocalocity.Administration.R.layout.app_center_app_item);
      idsByTag.put("layout/app_center_apps_tab_app_item_0", com.vocalocity.Administration.R.layout.app_center_apps_tab_app_item);
      idsByTag.put("layout/app_center_apps_tab_category_header_item_0", com.vocalocity.Administration.R.layout.app_center_apps_tab_category_header_item);
      idsByTag.put("layout/app_data_center_tile_view_my_apps_0", com.vocalocity.Administration.R.layout.app_data_center_tile_view_my_apps);
      idsByTag.put("layout/apps_center_app_fragment_container_activity_0", com.vocalocity.Administration.R.layout.apps_center_app_fragment_container_activity);
      idsByTag.put("layout/apps_center_business_inbox_fragment_0", com.vocalocity.Administration.R.layout.apps_center_business_inbox_fragment);
      idsByTag.put("layout/apps_center_business_inbox_row_layout_0", com.vocalocity.Administration.R.layout.apps_center_business_inbox_row_layout);
      idsByTag.put("layout/apps_center_call_notes_fragment_0", com.vocalocity.Administration.R.layout.apps_center_call_notes_fragment);
      idsByTag.put("layout/apps_center_card_view_activity_0", com.vocalocity.Administration.R.layout.apps_center_card_view_activity);
      idsByTag.put("layout/apps_center_card_view_activity_image_layout_0", com.vocalocity.Administration.R.layout.apps_center_card_view_activity_image_layout);
      idsByTag.put("layout/avatar_view_layout_0", com.vocalocity.Administration.R.layout.avatar_view_layout);
      idsByTag.put("layout/bot_options_layout_0", com.vocalocity.Administration.R.layout.bot_options_layout);
      idsByTag.put("layout/call_recording_cell_0", com.vocalocity.Administration.R.layout.call_recording_cell);
      idsByTag.put("layout/chooser_file_provider_0", com.vocalocity.Administration.R.layout.chooser_file_provider);
      idsByTag.put("layout/contact_details_entry_0", R.layout.contact_details_entry);
      idsByTag.put("layout/contact_list_fragment_layout_0", com.vocalocity.Administration.R.layout.contact_list_fragment_layout);
      idsByTag.put("layout/contactus_country_selector_0", com.vocalocity.Administration.R.layout.contactus_country_selector);
      idsByTag.put("layout/drawer_0", com.vocalocity.Administration.R.layout.drawer);
      idsByTag.put("layout/drawer_cell_bix_one_line_0", com.vocalocity.Administration.R.layout.drawer_cell_bix_one_line);
      idsByTag.put("layout/drawer_cell_bix_selector_0", com.vocalocity.Administration.R.layout.drawer_cell_bix_selector);
      idsByTag.put("layout/drawer_cell_mute_all_devices_0", com.vocalocity.Administration.R.layout.drawer_cell_mute_all_devices);
      idsByTag.put("layout/drawer_cell_mute_this_device_0", com.vocalocity.Administration.R.layout.drawer_cell_mute_this_device);
      idsByTag.put("layout/drawer_cell_one_line_0", com.vocalocity.Administration.R.layout.drawer_cell_one_line);
      idsByTag.put("layout/drawer_cell_two_lines_0", com.vocalocity.Administration.R.layout.drawer_cell_two_lines);
      idsByTag.put("layout/drawer_separator_low_alpha_0", com.vocalocity.Administration.R.layout.drawer_separator_low_alpha);
      idsByTag.put("layout/file_cell_document_0", com.vocalocity.Administration.R.layout.file_cell_document);
      idsByTag.put("layout/file_cell_image_0", com.vocalocity.Administration.R.layout.file_cell_image);
      idsByTag.put("layout/file_cell_video_0", com.vocalocity.Administration.R.layout.file_cell_video);
      idsByTag.put("layout/fragment_app_center_apps_tab_0", com.vocalocity.Administration.R.layout.fragment_app_center_apps_tab);
      idsByTag.put("layout/fragment_apps_center_my_apps_tab_0", com.vocalocity.Administration.R.layout.fragment_apps_center_my_apps_tab);
      idsByTag.put("layout/fragment_call_note_edit_0", com.vocalocity.Administration.R.layout.fragment_call_note_edit);
      idsByTag.put("layout/fragment_recycler_view_0", com.vocalocity.Administration.R.layout.fragment_recycler_view);
      idsByTag.put("layout/in_call_choose_contact_toolbar_0", com.vocalocity.Administration.R.layout.in_call_choose_contact_toolbar);
      idsByTag.put("layout/layout_document_item_0", com.vocalocity.Administration.R.layout.layout_document_item);
      idsByTag.put("layout/main_navigation_content_0", com.vocalocity.Administration.R.layout.main_navigation_content);
      idsByTag.put("layout/main_navigation_search_toolbar_0", com.vocalocity.Administration.R.layout.main_navigation_search_toolbar);
      idsByTag.put("layout/main_navigation_toolbar_0", com.vocalocity.Administration.R.layout.main_navigation_toolbar);
      idsByTag.put("layout/parked_call_cell_0", com.vocalocity.Administration.R.layout.parked_call_cell);
      idsByTag.put("layout/search_toolbar_0", com.vocalocity.Administration.R.layout.search_toolbar);
      idsByTag.put("layout/searchable_messages_fragment_0", com.vocalocity.Administration.R.layout.searchable_messages_fragment);
      idsByTag.put("layout/tab_layout_fragment_0", com.vocalocity.Administration.R.layout.tab_layout_fragment);
      idsByTag.put("layout/tab_layout_icon_container_0", com.vocalocity.Administration.R.layout.tab_layout_icon_container);
      idsByTag.put("layout/transfer_help_toolbar_0", com.vocalocity.Administration.R.layout.transfer_help_toolbar);
      // This is the last of the 68 tags. Like the others, it is the layout name in
      // "layout/<name>_0" form, here with a name that already ends in _1.
      idsByTag.put("layout/whats_new_layout_1_0", com.vocalocity.Administration.R.layout.whats_new_layout_1);
    }
  }
}
