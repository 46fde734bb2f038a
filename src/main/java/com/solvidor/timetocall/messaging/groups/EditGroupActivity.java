/*
 * Lets the user edit a group's name and description, then sends only the changed fields to the
 * messaging API. The screen is opened through startForResult, which copies the name, description
 * and group id from the intent extras into static fields before launching; bindViews fills the
 * edit fields from them. Two observers on the fields' has-text state enable or dim the first menu
 * item by comparing the current text with those captured originals. Pressing done shows a progress
 * dialog, builds GroupInfoChangedData, calls updateGroupInfo with this activity as the callback,
 * and finishes; onGroupUpdated hides the dialog, shows an error toast on failure and logs an
 * analytics event.
 */
package com.solvidor.timetocall.messaging.groups;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.analytics2.AnalyticsTracker;
import app.groups.GroupInfoChangedData;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.StringUtils;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.GroupService;
import com.solvidor.messaging.GroupUpdateField;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.netwotk.group.response.GroupResponse;
import com.solvidor.timetocall.ui.CountableEditGroupView;
import com.solvidor.timetocall.ui.ToastHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class EditGroupActivity extends AppCompatActivity implements GroupService.GroupUpdateCallback {

    private Toolbar toolbar;
    private CountableEditGroupView nameView, descriptionView;
    /**
     * Created by showProgressBar(true) and dismissed and cleared in onDestroy; null until a dialog
     * has been shown.
     */
    private ProgressDialog progressDialog;
    /**
     * Static, so the values set by startForResult outlive any one instance and reach the activity
     * it launches; they keep their last values between launches.
     */
    private static String originalName = "", originalDescription = "", groupId = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Installs the toolbar as the action bar with the up arrow and no title. requireNonNull
        // throws if no support action bar is present. bindViews runs after setContentView so the
        // views can be found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        bindViews();
    }

    private void bindViews() {
        nameView = findViewById(R.id.activity_edit_group_name);
        descriptionView = findViewById(R.id.activity_edit_group_description);
        nameView.setEditMode(true);
        descriptionView.setEditMode(true);
        // Shows the values captured in startForResult when the screen opens.
        nameView.setEditTextText(originalName);
        descriptionView.setEditTextText(originalDescription);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_group_info_menu, menu);
        // The observers are attached here rather than in onCreate because they need the inflated
        // menu. Each callback checks getItem(0), the first item of the inflated menu, which is the
        // item these checks enable and dim.
        nameView.observeHasText(this, hasText -> updateMenuForNameChange(menu, hasText));
        descriptionView.observeHasText(this, hasText -> updateMenuForDescriptionChange(menu, hasText));
        return true;
    }

    /**
     * Here hasText reports the name field. For example, if the name is unchanged and the
     * description was edited, the item is enabled; if the name is cleared, hasText is false and
     * the item is disabled with its icon alpha set to 100 of 255.
     */
    private void updateMenuForNameChange(Menu menu, Boolean hasText) {
        //Enable done only if the name has text and the name or description changed
        if ((hasText && !nameView.getText().equals(originalName)) ||
            (hasText && !descriptionView.getText().equals(originalDescription))) {
            menu.getItem(0).setEnabled(true);
            menu.getItem(0).getIcon().setAlpha(255);
        } else {
            menu.getItem(0).setEnabled(false);
            menu.getItem(0).getIcon().setAlpha(100);
        }
    }

    /**
     * Here hasText reports the description field and is not read. The name is checked with
     * StringUtils.isEmpty instead, so clearing the description still enables done while the name
     * is non-empty and some field differs.
     */
    private void updateMenuForDescriptionChange(Menu menu, Boolean hasText) {
        //Enable done only if the description changed and the name is not empty
        if ((!descriptionView.getText().equals(originalDescription) || !nameView.getText().equals(originalName))
            && !StringUtils.isEmpty(nameView.getText())) {
            menu.getItem(0).setEnabled(true);
            menu.getItem(0).getIcon().setAlpha(255);
        } else {
            menu.getItem(0).setEnabled(false);
            menu.getItem(0).getIcon().setAlpha(100);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_done:
                // finish runs right after the request is sent, without waiting for onGroupUpdated.
                editGroupPressed();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void editGroupPressed() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
            "EditGroupActivity:editGroupPressed() edit group button clicked.");

        showProgressBar(true);
        GroupInfoChangedData.GroupInfoChangedDataBuilder groupInfoChangedDataBuilder = GroupInfoChangedData.builder();
        // Only fields whose text differs from the captured originals are passed to the builder.
        if(!descriptionView.getText().equals(originalDescription))
            groupInfoChangedDataBuilder.groupDescription(descriptionView.getText());
        if(!nameView.getText().equals(originalName))
            groupInfoChangedDataBuilder.groupName(nameView.getText());
        // groupId is the static value set by startForResult, and the outcome arrives in
        // onGroupUpdated.
        MessagingManager.getMessagingApi().updateGroupInfo(groupId, groupInfoChangedDataBuilder.build(), this);
    }

    private void showProgressBar(boolean show){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "CreateGroupActivity:showProgressBar() invoked. Show: "+show);
        // Any current dialog is dismissed first unless the activity is finishing. As a result,
        // show=true replaces the dialog and show=false only hides it.
        if(!isFinishing() && progressDialog != null) progressDialog.dismiss();
        if(show) progressDialog = ProgressDialog.show(this, "", getString(R.string.favorite_action_please_wait));
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing dialog before the activity's window goes away, then drops the
        // reference.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "EditGroupActivity:onSaveInstanceState() invoked.");
        super.onSaveInstanceState(outState);
        outState.putString("create_group_activity_group_name", nameView.getText());
        outState.putString("create_group_activity_group_description", descriptionView.getText());
    }

    /**
     * Use this instead of a plain startActivityForResult, because the new instance reads the
     * static originals and groupId that this method sets. requireNonNull throws if the intent has
     * no extras. A missing description key becomes "", while a missing name or id yields null from
     * Bundle.getString.
     */
    public static void startForResult(Activity activity, Intent intent, int reqCode){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "EditGroupActivity:startForResult() invoked. Req code: " + reqCode);
        if(Objects.requireNonNull(intent.getExtras()).containsKey("extras_group_description"))
            originalDescription = intent.getExtras().getString("extras_group_description");
        else
            originalDescription = "";
        originalName = intent.getExtras().getString("extras_group_name");
        groupId = intent.getExtras().getString("GROUP_ID");
        activity.startActivityForResult(intent, reqCode);
        activity.overridePendingTransition(R.anim.forward_slide_up_apear, R.anim.slide_down_disapear);
    }

    @Override
    public void onGroupUpdated(GroupResponse response, boolean isSuccess, GroupUpdateField field) {
        showProgressBar(false);
        if(!isSuccess) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "EditGroupActivity:OnModifyGroupResponse() failed to modify");
            ToastHelper.makeToastWithLayout(this, R.layout.error_toast_group_info, Toast.LENGTH_SHORT, getString(R.string.updating_group_info_error), Toast.LENGTH_LONG);
        }
        trackGroupChange(isSuccess, field);
    }

    /**
     * Logs a "Group Changed" event. "Edit Type" is added only for DESCRIPTION or NAME, so any
     * other field leaves it out. "Failed" is "Yes" when isSuccess is false and "No" otherwise.
     */
    private void trackGroupChange(boolean isSuccess, GroupUpdateField field) {
        Map<String, Object> paramsMap = new HashMap<>(3);
        switch (field) {
            case DESCRIPTION:
                paramsMap.put("Edit Type", "Description");
                break;
            case NAME:
                paramsMap.put("Edit Type", "Name");
                break;
        }
        paramsMap.put("Failed", isSuccess ? "No" : "Yes");
        AnalyticsTracker.getInstance().logEventWithParams("Group Changed", paramsMap);
    }
}
