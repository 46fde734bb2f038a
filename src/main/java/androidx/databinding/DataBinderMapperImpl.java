package androidx.databinding;

import android.util.SparseArray;
import android.view.View;

import com.vocalocity.Administration.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.databinding2.ActivityNewMessageBindingImpl;
import app.databinding2.AppCenterAppItemBindingImpl;
import app.databinding2.AvatarViewBindingImpl;
import app.databinding2.DocumentLayoutBinding;
import app.databinding2.InboxDrawerBindingImpl;
import app.databinding2.NavDrawerBindingImpl;
import app.databinding2.AppCenterApplicationBindingImpl;
import app.databinding2.AppCenterFragmentBinding;
import app.databinding2.AppsListBindingImpl;
import app.databinding2.BixSelectionBindingImpl;
import app.databinding2.BotOptionsBinding;
import app.databinding2.CallRecordingCellBindingImpl;
import app.databinding2.ColoredBackgroundBinding;
import app.databinding2.ContactsIndexBindingImpl;
import app.databinding2.DrawerCellBinding;
import app.databinding2.DrawerCellMuteBinding;
import app.databinding2.DrawerItemBinding;
import app.databinding2.EntryBodyBindingImpl;
import app.databinding2.FabMenuBinding2;
import app.databinding2.FileCellBackgroundBindingImpl;
import app.databinding2.FileCellBindingImpl2;
import app.databinding2.FileCellBindingImpl;
import app.databinding2.FileProviderBindingImpl;
import app.databinding2.ForgotPasswordBindingImpl;
import app.databinding2.ImageWithBadgeBindingImpl;
import app.databinding2.InCallChooseContactBinding;
import app.databinding2.InboxFilterCellBinding;
import app.databinding2.InboxFilterCellBindingImpl;
import app.databinding2.InviteTeamMemberBinding;
import app.databinding2.InviteViaBinding;
import app.databinding2.LanvoRixBinding;
import app.databinding2.LoginFragmentBindingImpl2;
import app.databinding2.LoginFragmentBindingImpl;
import app.databinding2.MainActivityBinding;
import app.databinding2.MainDrawerBinding;
import app.databinding2.MainNavigationBindingImpl;
import app.databinding2.MainTabsBindingImpl;
import app.databinding2.MessagingSettingsBindingImpl;
import app.databinding2.MyAppsBindingImpl;
import app.databinding2.MyAppsTileBindingImpl;
import app.databinding2.NewCallBindingImpl;
import app.databinding2.NoteEditBindingImpl;
import app.databinding2.OAuth2BindingImpl;
import app.databinding2.ParkedCallCellBinding;
import app.databinding2.PlaceholderContainerBinding;
import app.databinding2.SearchBarBinding2;
import app.databinding2.SearchBarBindingImpl;
import app.databinding2.SearchContainerBindingImpl;
import app.databinding2.SecurityQuestionBindingImpl;
import app.databinding2.SettingsBindingImpl;
import app.databinding2.SyncContactsSearchBinding;
import app.databinding2.TelneLixBinding;
import app.databinding2.TelneLixRowBindingImpl;
import app.databinding2.TextViewBindingImpl;
import app.databinding2.ToolbarBindingImpl2;
import app.databinding2.ToolbarBindingImpl;
import app.databinding2.TransferHelpBinding2;
import app.databinding2.TransferHelpBindingImpl;
import app.databinding2.ValnoRiaBindingImpl;
import app.databinding2.ValnoRiaCardBinding;
import app.databinding2.ValnoRiaCardImageBinding;
import app.databinding2.WebPageBinding;
import app.databinding2.WhatsNewBindingImpl;

/**
 * The mapper DataBindingUtil loads, as the data-binding compiler writes it for the app: it maps the
 * app's data-binding layouts (those with a built binding class) to their bindings, checking the
 * root's "layout/name_0" tag, and brings the library's base adapters. The app's fuller table is
 * com.solvidor.timetocall.DataBinderMapperImpl, which also names bindings not built yet.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new AppMapper());
    }

    interface Factory {
        ViewDataBinding create(DataBindingComponent component, View root);
    }

    static final class AppMapper extends DataBinderMapper {
        private static final SparseArray<String> names = new SparseArray<>();
        private static final SparseArray<Factory> factories = new SparseArray<>();
        private static final Map<String, Integer> idsByTag = new HashMap<>();

        private static void put(int layoutId, String name, Factory factory) {
            names.put(layoutId, name);
            factories.put(layoutId, factory);
            idsByTag.put("layout/" + name + "_0", layoutId);
        }

        static {
        put(R.layout.activity_complete_your_profile, "activity_complete_your_profile", SecurityQuestionBindingImpl::new);
        put(R.layout.activity_contact_search, "activity_contact_search", MainNavigationBindingImpl::new);
        put(R.layout.activity_fab_menu, "activity_fab_menu", FabMenuBinding2::new);
        put(R.layout.activity_forgot_password, "activity_forgot_password", ForgotPasswordBindingImpl::new);
        put(R.layout.activity_in_call_choose_contact, "activity_in_call_choose_contact", InCallChooseContactBinding::new);
        put(R.layout.activity_invite_team_member, "activity_invite_team_member", InviteViaBinding::new);
        put(R.layout.activity_invite_team_member_select_contacts, "activity_invite_team_member_select_contacts", InviteTeamMemberBinding::new);
        put(R.layout.activity_login_help, "activity_login_help", LoginFragmentBindingImpl2::new);
        put(R.layout.activity_main_navigation, "activity_main_navigation", MainDrawerBinding::new);
        put(R.layout.activity_messaging_settings, "activity_messaging_settings", MessagingSettingsBindingImpl::new);
        put(R.layout.activity_new_call, "activity_new_call", NewCallBindingImpl::new);
        put(R.layout.activity_new_message, "activity_new_message", ActivityNewMessageBindingImpl::new);
        put(R.layout.activity_note_edit, "activity_note_edit", ToolbarBindingImpl::new);
        put(R.layout.activity_oauth2_login, "activity_oauth2_login", OAuth2BindingImpl::new);
        put(R.layout.activity_select_from_all_bix, "activity_select_from_all_bix", BixSelectionBindingImpl::new);
        put(R.layout.activity_settings, "activity_settings", SettingsBindingImpl::new);
        put(R.layout.activity_sync_contacts, "activity_sync_contacts", SyncContactsSearchBinding::new);
        put(R.layout.activity_transfer_help, "activity_transfer_help", TransferHelpBinding2::new);
        put(R.layout.activity_update_password, "activity_update_password", app.databinding2.UpdatePasswordBindingImpl::new);
        put(R.layout.activity_web_view, "activity_web_view", WebPageBinding::new);
        put(R.layout.app_center_also_like_app_item, "app_center_also_like_app_item", AppCenterFragmentBinding::new);
        put(R.layout.app_center_app_item, "app_center_app_item", AppCenterAppItemBindingImpl::new);
        put(R.layout.app_center_apps_tab_app_item, "app_center_apps_tab_app_item", AppCenterApplicationBindingImpl::new);
        put(R.layout.app_center_apps_tab_category_header_item, "app_center_apps_tab_category_header_item", TextViewBindingImpl::new);
        put(R.layout.app_data_center_tile_view_my_apps, "app_data_center_tile_view_my_apps", MyAppsTileBindingImpl::new);
        put(R.layout.apps_center_app_fragment_container_activity, "apps_center_app_fragment_container_activity", ValnoRiaBindingImpl::new);
        put(R.layout.apps_center_business_inbox_fragment, "apps_center_business_inbox_fragment", TelneLixBinding::new);
        put(R.layout.apps_center_business_inbox_row_layout, "apps_center_business_inbox_row_layout", TelneLixRowBindingImpl::new);
        put(R.layout.apps_center_call_notes_fragment, "apps_center_call_notes_fragment", LanvoRixBinding::new);
        put(R.layout.apps_center_card_view_activity, "apps_center_card_view_activity", ValnoRiaCardBinding::new);
        put(R.layout.apps_center_card_view_activity_image_layout, "apps_center_card_view_activity_image_layout", ValnoRiaCardImageBinding::new);
        put(R.layout.bot_options_layout, "bot_options_layout", BotOptionsBinding::new);
        put(R.layout.call_recording_cell, "call_recording_cell", CallRecordingCellBindingImpl::new);
        put(R.layout.chooser_file_provider, "chooser_file_provider", FileProviderBindingImpl::new);
        put(R.layout.contact_details_entry, "contact_details_entry", EntryBodyBindingImpl::new);
        put(R.layout.activity_profile, "activity_profile", app.databinding2.ProfileBindingImpl::new);
        put(R.layout.contact_list_fragment_layout, "contact_list_fragment_layout", ContactsIndexBindingImpl::new);
        put(R.layout.contactus_country_selector, "contactus_country_selector", LoginFragmentBindingImpl::new);
        put(R.layout.drawer, "drawer", NavDrawerBindingImpl::new);
        put(R.layout.drawer_cell_bix_selector, "drawer_cell_bix_selector", InboxDrawerBindingImpl::new);
        put(R.layout.drawer_cell_bix_one_line, "drawer_cell_bix_one_line", InboxFilterCellBinding::new);
        put(R.layout.drawer_cell_mute_all_devices, "drawer_cell_mute_all_devices", DrawerCellBinding::new);
        put(R.layout.drawer_cell_mute_this_device, "drawer_cell_mute_this_device", DrawerCellMuteBinding::new);
        put(R.layout.drawer_cell_one_line, "drawer_cell_one_line", DrawerItemBinding::new);
        put(R.layout.drawer_cell_two_lines, "drawer_cell_two_lines", InboxFilterCellBindingImpl::new);
        put(R.layout.drawer_separator_low_alpha, "drawer_separator_low_alpha", ColoredBackgroundBinding::new);
        put(R.layout.file_cell_document, "file_cell_document", FileCellBindingImpl::new);
        put(R.layout.file_cell_image, "file_cell_image", FileCellBackgroundBindingImpl::new);
        put(R.layout.file_cell_video, "file_cell_video", FileCellBindingImpl2::new);
        put(R.layout.fragment_app_center_apps_tab, "fragment_app_center_apps_tab", AppsListBindingImpl::new);
        put(R.layout.fragment_apps_center_my_apps_tab, "fragment_apps_center_my_apps_tab", MyAppsBindingImpl::new);
        put(R.layout.fragment_call_note_edit, "fragment_call_note_edit", NoteEditBindingImpl::new);
        put(R.layout.fragment_recycler_view, "fragment_recycler_view", PlaceholderContainerBinding::new);
        put(R.layout.in_call_choose_contact_toolbar, "in_call_choose_contact_toolbar", ToolbarBindingImpl2::new);
        put(R.layout.layout_document_item, "layout_document_item", DocumentLayoutBinding::new);
        put(R.layout.main_navigation_content, "main_navigation_content", MainActivityBinding::new);
        put(R.layout.main_navigation_toolbar, "main_navigation_toolbar", app.databinding2.AvatarToolbarBindingImpl::new);
        put(R.layout.main_navigation_search_toolbar, "main_navigation_search_toolbar", SearchBarBinding2::new);
        put(R.layout.parked_call_cell, "parked_call_cell", ParkedCallCellBinding::new);
        put(R.layout.search_toolbar, "search_toolbar", SearchBarBindingImpl::new);
        put(R.layout.searchable_messages_fragment, "searchable_messages_fragment", SearchContainerBindingImpl::new);
        put(R.layout.tab_layout_fragment, "tab_layout_fragment", MainTabsBindingImpl::new);
        put(R.layout.tab_layout_icon_container, "tab_layout_icon_container", ImageWithBadgeBindingImpl::new);
        put(R.layout.transfer_help_toolbar, "transfer_help_toolbar", TransferHelpBindingImpl::new);
        put(R.layout.whats_new_layout_1, "whats_new_layout_1", WhatsNewBindingImpl::new);
        }

        @Override
        public List<DataBinderMapper> collectDependencies() {
            List<DataBinderMapper> result = new ArrayList<>(1);
            result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
            return result;
        }

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
            Factory factory = factories.get(layoutId);
            if (factory == null) {
                return null;
            }
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (!("layout/" + names.get(layoutId) + "_0").equals(tag)) {
                throw new IllegalArgumentException("The tag for " + names.get(layoutId) + " is invalid. Received: " + tag);
            }
            return factory.create(component, view);
        }

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
            // Only a <merge> layout binds several roots: avatar_view_layout, whose first root carries its tag.
            if (layoutId == R.layout.avatar_view_layout && views.length > 0
                    && "layout/avatar_view_layout_0".equals(views[0].getTag())) {
                return new AvatarViewBindingImpl(component, views);
            }
            return null;
        }

        @Override
        public int getLayoutId(String tag) {
            Integer id = tag == null ? null : idsByTag.get(tag);
            return id == null ? 0 : id;
        }

        @Override
        public String convertBrIdToString(int localId) {
            return null;
        }
    }
}
