package com.solvidor.timetocall.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.vocalocity.Administration.R;

import app.databinding2.SettingsBinding;
import app.databinding2.SettingsBindingImpl;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import dagger.hilt.android.AndroidEntryPoint;

/**
 * The settings screen the drawer opens: its layout is bound through SettingsBinding, whose buttons
 * all call back into onSettingsButtonClicked. Hilt_SettingsActivity supplies its activity component,
 * which the Hilt fragments it hosts depend on.
 */
@AndroidEntryPoint(AppCompatActivity.class)
public class SettingsActivity extends Hilt_SettingsActivity {

    private SettingsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Bound without DataBindingUtil: the app-wide binder mapper is not generated in this build.
        binding = new SettingsBindingImpl(null, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        binding.setSettings(this);
    }

    /**
     * Called by the binding for every settings button; the clicked view tells them apart.
     */
    public void onSettingsButtonClicked(View view) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SettingsActivity:onSettingsButtonClicked() view: " + getResources().getResourceEntryName(view.getId()));
    }
}
