/*
 * Provides one-second slide-and-fade transitions that move a view by its own height. Both methods
 * set alpha, translation and visibility before they animate, so each run starts from a fixed
 * state.
 */
package com.solvidor.timetocall.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ViewAnimations {
    public static void fadeInSlideUp(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0.0f);
        // Uses the current height, so a view that has not been laid out yet (height 0) only fades
        // in and does not slide.
        view.setTranslationY(view.getHeight());
        view.animate()
                .setDuration(1000)
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                    }
                })
                .alpha(1.0f)
                .start();
    }

    public static void fadeOutSlideDown(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1.0f);
        view.setTranslationY(0);
        view.animate()
                .setDuration(1000)
                .translationY(view.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Sets GONE only after the animation ends, so the view stays visible while
                        // it slides out.
                        view.setVisibility(View.GONE);
                        super.onAnimationEnd(animation);
                    }
                })
                .alpha(0.0f)
                .start();
    }
}
