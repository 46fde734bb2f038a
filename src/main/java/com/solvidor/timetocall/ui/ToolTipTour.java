/*
 * Shows a four-step tooltip tour, one container per step. Each step's button fades the current
 * container out and the next one in; the last button closes the activity. This activity is the
 * single click listener for all four buttons and switches on the view id.
 */
package com.solvidor.timetocall.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vocalocity.Administration.R;

public class ToolTipTour extends Activity implements View.OnClickListener {

    RelativeLayout firstContainer;
    RelativeLayout secondContainer;
    RelativeLayout thirdContainer;
    RelativeLayout fourthContainer;

    /**
     * The target is made visible first, so its fade to full opacity can be seen. The source is set
     * to GONE only after its 500 ms fade ends, so it stops taking layout space and touches.
     * Clearing the target's listener drops any end action left from an earlier animation.
     */
    private void transitionTo(final View from, View to) {
        to.setVisibility(View.VISIBLE);
        to.animate().alpha(1.0f).setDuration(500).setListener(null);
        from.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                from.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Steps only move forward, 1 to 2 to 3 to 4; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.tooltip_next_1:
                transitionTo(firstContainer, secondContainer);
                break;
            case R.id.tooltip_next_2:
                transitionTo(secondContainer, thirdContainer);
                break;
            case R.id.tooltip_next_3:
                transitionTo(thirdContainer, fourthContainer);
                break;
            case R.id.tooltip_done_4:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tooltip_tour);
        firstContainer = (RelativeLayout) findViewById(R.id.tooltip_container_1);
        secondContainer = (RelativeLayout) findViewById(R.id.tooltip_container_2);
        thirdContainer = (RelativeLayout) findViewById(R.id.tooltip_container_3);
        fourthContainer = (RelativeLayout) findViewById(R.id.tooltip_container_4);
        // Each button is looked up inside its own container, so the containers must be found
        // first.
        TextView nextButton1 = (TextView) firstContainer.findViewById(R.id.tooltip_next_1);
        TextView nextButton2 = (TextView) secondContainer.findViewById(R.id.tooltip_next_2);
        TextView nextButton3 = (TextView) thirdContainer.findViewById(R.id.tooltip_next_3);
        TextView nextButton4 = (TextView) fourthContainer.findViewById(R.id.tooltip_done_4);
        nextButton1.setOnClickListener(this);
        nextButton2.setOnClickListener(this);
        nextButton3.setOnClickListener(this);
        nextButton4.setOnClickListener(this);
    }
}
