/*
 * Shows the apps-center tour once: a two-page ViewPager with dots whose close and got-it buttons,
 * like a page's go button, all end in onGoPressed with RESULT_OK. shouldShowTour depends only on
 * the static enabled flag and a stored seen flag. markTourSeen stores that flag and refreshes the
 * available apps; it runs in onStart and again on dismissal, so showing the tour once is enough to
 * stop it showing again.
 */
package com.solvidor.timetocall.tour;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

/**
 * Displays a sequence of tour pages for the apps center.
 * <p/>
 * Instructions:
 * <ul>
 * <li>Use {@link #shouldShowTour(android.content.Context)} to know whether this activity should be shown</li>
 * <li>Use {@link #startTour(android.app.Activity, int)} to show the activity.
 * When finishing, this activity will call {@link Activity#setResult(int)} with {@link Activity#RESULT_OK}.</li>
 * </ul>
 */
public class TourAppCenterActivity extends AppCompatActivity implements TourPageFragment.OnGoPressedListener {

    private ViewGroup dotsContainer;

    private ViewPager pager;

    /**
     * Tests can clear this to suppress the tour entirely.
     */
    @VisibleForTesting
    static boolean enabled = true;

    /**
     * An oval with an intrinsic size, so the ImageView measures the dot at width by height pixels.
     */
    private static ShapeDrawable createDot(int width, int height, int color) {
        ShapeDrawable retVal = new ShapeDrawable(new OvalShape());
        retVal.setIntrinsicHeight(height);
        retVal.setIntrinsicWidth(width);
        retVal.getPaint().setColor(color);
        return retVal;
    }

    private static SharedPreferences getPrefs(@NonNull Context context) {
        return context.getSharedPreferences("tour_app_center_activity_pref", MODE_PRIVATE);
    }

    /**
     * Reads false when the key was never written, so the tour shows until markTourSeen stores
     * true.
     */
    private static boolean hasSeenTour(@NonNull Context context) {
        return getPrefs(context).
                getBoolean("PREF_KEY_APPS_CENTER_TOUR_USER_GOT_IT", false);
    }

    /**
     * Both buttons end the tour the same way a page's go button does.
     */
    private void onCloseClicked(View v) {
        onGoPressed();
    }

    private void onGotItClicked(View v) {
        onGoPressed();
    }

    /**
     * Persists the seen flag with apply, which writes asynchronously, then asks AppCenterManager
     * to refresh the available apps; because both onStart and onGoPressed call this, one tour
     * usually triggers the refresh twice.
     */
    private void markTourSeen() {
        getPrefs(this).
                edit().
                putBoolean("PREF_KEY_APPS_CENTER_TOUR_USER_GOT_IT", true).
                apply();
        AppCenterManager.getInstance().refreshAvailableApps();
    }

    /**
     * @param context The Context.
     * @return Whether a tour activity should be shown.
     */
    public static boolean shouldShowTour(Context context) {
        // Once onStart has stored the flag, this stays false unless the preference file is
        // cleared.
        return enabled && !hasSeenTour(context);
    }

    /**
     * Starts the activity
     *
     * @param activity    The calling activity
     * @param requestCode The request code to be passed to {@link Activity#startActivityForResult(android.content.Intent, int)}.
     */
    public static void startTour(@NonNull Activity activity, int requestCode) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TourActivity:start()");
        activity.startActivityForResult(new Intent(activity, TourAppCenterActivity.class), requestCode);
    }

    /**
     * Rebuilds all dots from scratch, one padded ImageView per adapter page, the selected page
     * fully opaque white and the others white at alpha 0x37, about 22 percent.
     */
    private void updateDots() {
        int selectedIndex = pager.getCurrentItem();
        dotsContainer.removeAllViews();
        int dotSize = (int) getResources().getDimension(R.dimen.tour_dot_size);
        int padding = dotSize / 2;

        for (int i = 0; i < pager.getAdapter().getCount(); ++i) {
            ImageView image = new ImageView(this);
            image.setPadding(padding, padding, padding, padding);
            image.setImageDrawable(createDot(dotSize, dotSize, i == selectedIndex ? 0xFfffFFff : 0x37FFFFFF));
            dotsContainer.addView(image);
        }

        // The adapter has two layouts, so the dots are visible.
        dotsContainer.setVisibility(pager.getAdapter().getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGoPressed() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TourActivity:onGoPressed()");
        // Runs even though onStart already marked the tour seen, so the refresh of available apps
        // happens again here.
        markTourSeen();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TourActivity:onCreate()");
        setContentView(R.layout.activity_tour_app_center);

        dotsContainer = findViewById(R.id.tour_app_center_activity_dots);
        pager = findViewById(R.id.tour_app_center_activity_view_pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            } // unused

            @Override
            public void onPageSelected(int position) {
                refreshDots(TourAppCenterActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            } // unused
        });

        // Set before updateDots, which reads the page count from this adapter.
        pager.setAdapter(new AppCenterPagerAdapter(getSupportFragmentManager()));

        findViewById(R.id.tour_app_center_activity_button_close).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.tour_app_center_activity_button_got_it).setOnClickListener(this::onGotItClicked);

        updateDots();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marking on start means the tour counts as seen even if the user leaves without pressing
        // a button.
        markTourSeen();
    }

    // called from the page change listener
    static void refreshDots(TourAppCenterActivity activity) {
        activity.updateDots();
    }

    /**
     * Creates a new TourPageFragment for each position from LAYOUT_IDS; the count of two comes
     * from the array length.
     */
    public static class AppCenterPagerAdapter extends FragmentStatePagerAdapter {
        private final static int LAYOUT_IDS[] = {
                R.layout.tour_layout_app_center_1,
                R.layout.tour_layout_app_center_2
        };

        public AppCenterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return LAYOUT_IDS.length;
        }

        @Override
        public Fragment getItem(int position) {
            TourPageFragment tourPageFragment = new TourPageFragment();
            tourPageFragment.setLayoutId(LAYOUT_IDS[position]);
            return tourPageFragment;
        }
    }
}
