/*
 * Shows a full-screen menu of up to three floating action buttons with labels, filled from
 * FabItemData entries in the launching Intent, and reports which entry was picked. startForResult
 * packs the entries. onCreate maps the binding's views into parallel button and label arrays,
 * fills and shows the used slots, animates them in and wires the clicks. A tap on a button or its
 * label returns that slot's index, and a tap on the add button or the background returns -1. Every
 * result is sent with RESULT_OK, then the views animate out and the activity finishes with a fade.
 */
package com.solvidor.timetocall.fab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.OverlayBase;
import com.solvidor.timetocall.ui.ViewAnimations;

import app.databinding2.FabMenuBinding;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.tooltip.TooltipManager;

public class FabMenuActivity extends AppCompatActivity implements OverlayBase.OverlayListener {

    public static final String EXTRA_FAB_DATA = "EXTRA_FAB_DATA";
    public static final String EXTRA_FAB_CLICKED_INDEX = "EXTRA_FAB_CLICKED_INDEX";

    private FabMenuBinding binding;

    /**
     * Slot i of both arrays forms one menu entry; onCreate fills three slots, which caps how many
     * items the menu accepts.
     */
    private FloatingActionButton[] fabButtons;
    private TextView[] fabLabels;


   /**
    * Raw entries from the Intent; its length is the number of used slots and bounds both animation
    * loops.
    */
   private Parcelable[] fabData;

    private TooltipManager tooltipManager;


    /**
     * Runs the exit animation only on the used slots, then finishes with a fade-out and no
     * entrance animation.
     */
    private void tearDownViews() {

        for (int i = 0; i < fabData.length; i++) {
            ViewAnimations.fadeOutSlideDown(fabButtons[i]);
            ViewAnimations.fadeOutSlideDown(fabLabels[i]);
        }

        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    private void populateItems() {

        // The caller must supply EXTRA_FAB_DATA: without it this returns null and the length read
        // below throws. Items come back as plain Parcelables, so each one is cast back to
        // FabItemData.
        fabData = getIntent().getParcelableArrayExtra(EXTRA_FAB_DATA);
        FabItemData[] data = new FabItemData[fabData.length];
        for (int i = 0; i < fabData.length; i++) {
            data[i] = (FabItemData) fabData[i];
        }

        int numItems = data.length;

        // With three slots, passing four items fails here, before any view has been changed.
        if (numItems > fabButtons.length) {
            throw new RuntimeException("FabMenuActivity supports up to [" + fabButtons.length + "] items");
        }

        // Example: with two items, slots 0 and 1 get an icon, a label and, if an action is set, a
        // tooltip anchored to the button, while slot 2's button and label are hidden.
        for (int i = 0; i < fabButtons.length; i++) {
            if (i < numItems) {
                fabButtons[i].setImageResource(data[i].iconRes);
                fabLabels[i].setText(data[i].labelRes);
                if (data[i].action != null) {
                    tooltipManager.show(data[i].action, fabButtons[i]);
                }
            } else {
                fabButtons[i].hide();
                fabLabels[i].setVisibility(View.GONE);
            }
        }
    }


    private void onFabClicked(int index, View view) {
        returnResult(index);
    }

    private void onLabelClicked(int index, View view) {
        returnResult(index);
    }

    private void onBackClicked(View view) {
        returnResult(-1);
    }

    private void onHomeClicked(View view) {
        returnResult(-1);
    }

    /**
     * The index lets the caller find the FabItemData it passed at that position, and -1 means the
     * menu was dismissed. RESULT_OK is set in every case, so a dismissal can be told apart only by
     * the -1.
     */
    private void returnResult(int fabIndex) {
        Intent data = new Intent();
        data.putExtra(EXTRA_FAB_CLICKED_INDEX, fabIndex);
        setResult(RESULT_OK, data);
        tearDownViews();
    }



    private void bindClickListeners() {

        // Listeners go on all three slots, hidden ones included. The index is copied to a
        // per-iteration local because the lambda needs an effectively final value.
        for (int i = 0; i < fabButtons.length; i++) {
            int index = i;

            fabButtons[i].setOnClickListener((view) -> onFabClicked(index, view));
            fabLabels[i].setOnClickListener((view) -> onLabelClicked(index, view));
        }

        binding.addButton.setOnClickListener((view) -> onBackClicked(view));
        binding.menuContainer.setOnClickListener((view) -> onHomeClicked(view));
    }

    private void setUpViews() {
        for (int i = 0; i < fabData.length; i++) {
            ViewAnimations.fadeInSlideUp(fabButtons[i]);
            ViewAnimations.fadeInSlideUp(fabLabels[i]);
        }
    }


    /**
     * The order of the array sets the slot order, so it also fixes which index comes back for each
     * entry.
     */
    public static void startForResult(Activity activity, int requestCode, FabItemData[] data) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FabMenuActivity:startForResult() invoked. Req code: " + requestCode);
        Intent intent = new Intent(activity, FabMenuActivity.class);
        intent.putExtra(EXTRA_FAB_DATA, data);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Applies the fade-out exit transition every time the activity finishes, not only when it
     * finishes through tearDownViews.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fade the menu in, with no animation for the screen underneath.
        overridePendingTransition(android.R.anim.fade_in, 0);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_fab_menu);

        fabButtons = new FloatingActionButton[3];
        fabButtons[0] = binding.editButton;
        fabButtons[1] = binding.deleteButton;
        fabButtons[2] = binding.moreButton;

        fabLabels = new TextView[3];
        fabLabels[0] = binding.addLabel;
        fabLabels[1] = binding.editLabel;
        fabLabels[2] = binding.deleteLabel;

        tooltipManager = new TooltipManager(this);

        // Needs the slot arrays and tooltipManager set up first. Must run before setUpViews, which reads
        // fabData.
        populateItems();

        setUpViews();
        bindClickListeners();
    }


}
