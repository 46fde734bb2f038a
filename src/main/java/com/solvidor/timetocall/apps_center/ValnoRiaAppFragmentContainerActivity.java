/*
 * Hosts one apps-center app as a fragment below a toolbar. Callers use launch or
 * launchWithContext, which pack the app id, permission id, relative path, dark-theme flag and
 * optional string context variables into the Intent. onCreate sets up the toolbar, then
 * showAppFragment reads those extras back and picks a built-in fragment for three known ids or an
 * AppRendererFragment for any other. The activity finishes on back, on any options item, or when a
 * fragment posts the "FRAGMENT_RESULT_OK" result.
 */
package com.solvidor.timetocall.apps_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;
import com.solvidor.timetocall.apps_center.app_center_manager.AppLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.databinding2.ToolbarContainerBinding;

import lanvorix.LanvoRixFragment;

import app.callrecording.CallRecordingFragment;

import app.telnelix.TelneLixFragment;

/**
 * Container activity in which an apps center app fragment runs.
 */
public class ValnoRiaAppFragmentContainerActivity  extends AppCompatActivity
{
    private static final String EXTRA_APP_ID = "EXTRA_APP_ID";
    private static final String EXTRA_PERMISSION_ID = "EXTRA_PERMISSION_ID";
    private static final String EXTRA_APP_RELATIVE_PATH = "EXTRA_APP_RELATIVE_PATH";
    private static final String EXTRA_IS_DARK_THEME = "EXTRA_IS_DARK_THEME";

    /**
     * Extra holding the list of context-variable keys. Each value is stored as its own string
     * extra under its key, so this list is how showAppFragment finds them again.
     */
    private static final String CONTEXT_VAR_KEYS_SET = "CONTEXT_VAR_KEYS_SET";

    private static final String TAG_APPS_CENTER_APP_FRAGMENT = "TAG_APPS_CENTER_APP_FRAGMENT";
    /**
     * When the intent has no string extra for key, null is stored as the value.
     */
    private static void copyExtraToMap(Map map, Intent intent, String key) {
        map.put(key, intent.getStringExtra(key));
    }

    public static void launch(@NonNull Activity activity, @NonNull String appId, @NonNull String permissionId, @Nullable String appRelativePath)
    {
        // Same as launchWithContext with no context variables and the light theme.
        launchWithContext(activity, appId, permissionId, appRelativePath, null, false);
    }

    public static void launchWithContext(@NonNull Activity activity, @NonNull String appId,
                                         @NonNull String permissionId, @Nullable String appRelativePath,
                                         @Nullable Map<String, String> contextVars, boolean shouldUseDarkTheme)
    {
        final Intent intent = new Intent(activity, ValnoRiaAppFragmentContainerActivity.class);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_PERMISSION_ID, permissionId);
        intent.putExtra(EXTRA_APP_RELATIVE_PATH, appRelativePath);
        intent.putExtra(EXTRA_IS_DARK_THEME, shouldUseDarkTheme);

        // Each entry becomes a top-level string extra, so a key equal to one of the EXTRA_ names
        // replaces that value. For example, {"k":"v"} gives CONTEXT_VAR_KEYS_SET = ["k"] and an
        // extra "k" = "v".
        if(contextVars != null) {
            intent.putStringArrayListExtra(CONTEXT_VAR_KEYS_SET, new ArrayList<>(contextVars.keySet()));
            contextVars.forEach(intent::putExtra);
        }

        activity.startActivity(intent);
    }

    private ToolbarContainerBinding binding;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Data binding exposes the toolbar and fragmentContainer views used below.
        binding = DataBindingUtil.setContentView(this, R.layout.apps_center_app_fragment_container_activity);

        setSupportActionBar(binding.toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Runs on every create, including recreation; the tag check in showAppFragment keeps a
        // restored fragment from being added a second time.
        showAppFragment();

        // Any fragment posting a result under this key, while this activity's lifecycle is active,
        // closes the container; the result bundle itself is ignored.
        getSupportFragmentManager().setFragmentResultListener("FRAGMENT_RESULT_OK", this, new FragmentResultListener()
        {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result)
            {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        finish();
        return true;
    }

    private void showAppFragment()
    {
        final Intent intent = getIntent();

        final Fragment fragment;
        final String appId = intent.getStringExtra(EXTRA_APP_ID);
        // Three fixed ids map to native fragments created with no arguments here; every other id
        // is rendered through AppRendererFragment.
        switch(appId)
        {
            case "Business Number Inbox" -> fragment = new TelneLixFragment();
            case "NOTES" -> fragment = new LanvoRixFragment();
            case "On-Demand Call Recording" -> fragment = new CallRecordingFragment();
            default -> {
                final Map<String, String> contextVars = new HashMap<>();
                final ArrayList<String> keysList = intent.getStringArrayListExtra(CONTEXT_VAR_KEYS_SET);
                if (keysList != null) {
                    // Rebuilds the map from the key list written by launchWithContext; with no
                    // list, the map stays empty.
                    keysList.forEach(key -> copyExtraToMap(contextVars, intent, key));
                }
                final String permissionId = intent.getStringExtra(EXTRA_PERMISSION_ID);
                final String initialRelativePath = intent.getStringExtra(EXTRA_APP_RELATIVE_PATH);
                final boolean shouldUseDarkTheme = intent.getBooleanExtra(EXTRA_IS_DARK_THEME, false);
                // The location is fixed to APPS_VIEW for apps opened in this container.
                fragment = AppRendererFragment.newInstance(permissionId, initialRelativePath, AppLocation.APPS_VIEW.getLocation(), contextVars, shouldUseDarkTheme);
            }
        }

        // Adding is skipped when a fragment with this tag already exists, e.g. after restoration.
        // commitNow attaches the fragment synchronously, before onCreate registers the result
        // listener.
        if(fragment != null && getSupportFragmentManager().findFragmentByTag(TAG_APPS_CENTER_APP_FRAGMENT) == null)
        {

            // The toolbar title comes from the catalog entry looked up by the same app id.
            final AppCenterApplicationData app = AppCenterManager.getInstance().getApplicationById(appId);
            getSupportActionBar().setTitle(app.getTitle());
            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .add(binding.fragmentContainer.getId(), fragment, TAG_APPS_CENTER_APP_FRAGMENT)
                    .commitNow();
        }
    }
}
