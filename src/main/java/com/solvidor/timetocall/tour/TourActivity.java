/*
 * Shows the first-launch tour in a ViewPager with a row of page dots and returns RESULT_OK when
 * the user closes it or presses a page's go button. shouldShowTour is true only while the static
 * enabled flag is set, this process has not created the activity yet, and the install is fresh.
 * The current version name is stored as confirmed in onStart and again on dismissal, so merely
 * displaying the tour records it. Each page is a TourPageFragment built from a layout id, and the
 * dots are rebuilt whenever the selected page changes.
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

import app.chat.VersionInfoManager;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

/**
 * Displays a sequence of tour pages.
 * <p/>
 * Instructions:
 * <ul>
 * <li>Use {@link #shouldShowTour(android.content.Context)} to know whether this activity should be shown</li>
 * <li>Use {@link #startTour(android.app.Activity, int)} to show the activity.
 * When finishing, this activity will call {@link Activity#setResult(int)} with {@link Activity#RESULT_OK}.</li>
 * </ul>
 */
public class TourActivity extends AppCompatActivity implements TourPageFragment.OnGoPressedListener {

    /**
     * Holds one dot view per pager page; updateDots empties and refills it.
     */
    private ViewGroup dotsContainer;

    private ViewPager pager;

    /**
     * Tests can clear this to suppress the tour entirely.
     */
    @VisibleForTesting
    static boolean enabled = true;

    /**
     * Counts onCreate calls in this process; being static, it goes back to 0 only when the process
     * restarts, so shouldShowTour allows at most one launch per process.
     */
    @VisibleForTesting
    static int launchCount = 0;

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
        return context.getSharedPreferences("tour_activity_pref", MODE_PRIVATE);
    }

    /**
     * True only when the stored confirmed version equals the current version name; a new version
     * name makes it false again until setUserConfirmed runs.
     */
    private static boolean isUserConfirmed(@NonNull Context context) {
        String currentVersion = VersionInfoManager.getInstance().getVersionName();
        String lastConfirmedVersion = getPrefs(context).getString("PREF_KEY_CONFIRMED_VERSION", "");
        boolean retVal = lastConfirmedVersion.equals(currentVersion);

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TourActivity:isUserConfirmed() retVal=" + retVal + " lastConfirmedVersion=" + lastConfirmedVersion + " currentVersion=" + currentVersion);

        return retVal;
    }

    /**
     * Writes the current version name only when it differs from the stored one, so repeated
     * onStart calls cause no extra writes.
     */
    private void setUserConfirmed() {
        if (!isUserConfirmed(this)) {
            String currentVersion = VersionInfoManager.getInstance().getVersionName();
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TourActivity:setUserConfirmed() currentVersion=" + currentVersion);
            getPrefs(this).
                    edit().
                    putString("PREF_KEY_CONFIRMED_VERSION", currentVersion).
                    apply();
        } else {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TourActivity:setUserConfirmed() already confirmed, skipping");
        }
    }

    /**
     * @param context The Context.
     * @return Whether a tour activity should be shown.
     */
    public static boolean shouldShowTour(Context context) {
        // For example, with enabled true and a fresh install, the first call returns true; after
        // onCreate has run once, launchCount is 1 and every later call in that process returns
        // false. The confirmed version is not consulted here.
        return enabled && launchCount < 1 && VersionInfoManager.getInstance().isFreshInstall();
    }

    /**
     * Starts the activity
     *
     * @param activity    The calling activity
     * @param requestCode The request code to be passed to {@link Activity#startActivityForResult(android.content.Intent, int)}.
     */
    public static void startTour(@NonNull Activity activity, int requestCode) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TourActivity:start()");
        activity.startActivityForResult(new Intent(activity, TourActivity.class), requestCode);
    }

    /**
     * Rebuilds all dots from scratch: one ImageView per adapter page, padded by half the dot size,
     * the selected page drawn in the opaque colour and the rest in the same colour at alpha 0x66,
     * about 40 percent.
     */
    private void updateDots() {
        int selectedIndex = pager.getCurrentItem();
        dotsContainer.removeAllViews();
        int dotSize = (int) getResources().getDimension(R.dimen.tour_dot_size);
        int padding = dotSize / 2;

        for (int i = 0; i < pager.getAdapter().getCount(); ++i) {
            ImageView image = new ImageView(this);
            image.setPadding(padding, padding, padding, padding);
            image.setImageDrawable(createDot(dotSize, dotSize, i == selectedIndex ? 0xFF00FFF4 : 0x6600FFF4));
            dotsContainer.addView(image);
        }

        // With the single tour layout the count is 1, so the dots are hidden; they show only for
        // two or more pages.
        dotsContainer.setVisibility(pager.getAdapter().getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGoPressed() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TourActivity:onGoPressed()");
        // Confirms again here as well as in onStart, then hands RESULT_OK to the caller of
        // startTour.
        setUserConfirmed();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TourActivity:onCreate()");
        // Incremented first, so shouldShowTour turns false as soon as the tour is created.
        ++launchCount;
        setContentView(R.layout.activity_tour);

        dotsContainer = findViewById(R.id.tour_activity_dots);
        pager = findViewById(R.id.tour_activity_view_pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            } // unused

            @Override
            public void onPageSelected(int position) {
                // Redraws the dots so the highlight follows the newly selected page.
                refreshDots(TourActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            } // unused
        });

        pager.setAdapter(new TourPagerAdapter(getSupportFragmentManager()));

        findViewById(R.id.tour_activity_button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoPressed();
            }
        });

        // Draws the initial dots after the adapter is set, since the listener fires only on page
        // changes.
        updateDots();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recording confirmation on every start means the version counts as confirmed even if the
        // user leaves without pressing close.
        setUserConfirmed();
    }

    // called from the page change listener
    static void refreshDots(TourActivity activity) {
        activity.updateDots();
    }

    /**
     * Creates a new TourPageFragment for each position from LAYOUT_IDS; the page count is the
     * array length, one layout here.
     */
    public static class TourPagerAdapter extends FragmentStatePagerAdapter {
        private final static int LAYOUT_IDS[] = {
                R.layout.tour_layout_2
        };

        public TourPagerAdapter(FragmentManager fm) {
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
