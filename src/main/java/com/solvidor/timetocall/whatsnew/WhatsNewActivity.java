/*
 * Shows a short intro screen: a ViewPager of layout pages, a row of dots marking the current page,
 * and a single button whose label and action depend on the page count and the selected page. The
 * pager, dot container and creation time are shared by every helper, and the pager's adapter must
 * be set before bindNavigationButton or updateDots run, because both read its page count. On page
 * index 1 the button asks for fine location permission, and the permission result is logged to
 * analytics before the activity finishes. Pressing back logs a "Close" event together with a
 * bucket for the time spent.
 */
package com.solvidor.timetocall.whatsnew;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vocalocity.Administration.R;

import java.util.HashMap;
import java.util.Map;

import app.analytics2.AnalyticsTracker;
import fragments.LayoutPageFragment;
import app.logging.Logger2;
import app.logging.LoggerProvider;

public class WhatsNewActivity extends AppCompatActivity {
    /**
     * Checked in onRequestPermissionsResult so that only this screen's location request is logged
     * to analytics.
     */
    private static final int REQUEST_CODE = 310591;
    private ViewPager pager;
    private ViewGroup dotsContainer;
    /**
     * Set when the instance is constructed, before onCreate, so logAnalytics measures the time
     * from that point.
     */
    private final long createdTime = System.currentTimeMillis();

    /**
     * Setting the intrinsic size makes an ImageView measure the oval at exactly widthPx by
     * heightPx, since a ShapeDrawable has no size of its own.
     */
    private static ShapeDrawable createDotDrawable(int widthPx, int heightPx, @ColorInt int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.setIntrinsicHeight(heightPx);
        drawable.setIntrinsicWidth(widthPx);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    private void onGotItClicked(View view) {
        finish();
    }

    /**
     * Moves to page index 1 with smooth scrolling, which fires onPageSelected and rebinds the
     * button to the permission request.
     */
    private void onNextClicked(View view) {
        pager.setCurrentItem(1, true);
    }

    /**
     * Sends the action plus a coarse time bucket rather than the exact duration. For example, 5.9
     * s gives 5 after division, which is above 3 but not above 7, so "7" is sent; 20 s falls
     * through every check and sends "16", meaning more than 15.
     */
    private void logAnalytics(String action) {
        long currentTime = System.currentTimeMillis();
        Map<String, Object> parameters = new HashMap<>(2);
        parameters.put("Action", action);
        // Buckets are in seconds
        long timeSpent = (currentTime - createdTime) / 1000;
        if (Integer.valueOf("3") >= timeSpent)
            parameters.put("Time spent (sec)", "3");
        else if (Integer.valueOf("7") >= timeSpent)
            parameters.put("Time spent (sec)", "7");
        else if (Integer.valueOf("15") >= timeSpent)
            parameters.put("Time spent (sec)", "15");
        else
            parameters.put("Time spent (sec)", "16");
        AnalyticsTracker.getInstance().logEventWithParams("Whats New8.30.0", parameters);
    }

    /**
     * With one page or none there is nowhere to go, so the button closes the screen; otherwise it
     * advances to the next page.
     */
    private void bindNavigationButton(Button button) {
        if (pager.getAdapter().getCount() <= 1) {
            button.setText(R.string.whats_new_gotit_btn);
            button.setOnClickListener(v -> onGotItClicked(v));
        } else {
            button.setText(R.string.whats_new_next_btn);
            button.setOnClickListener(v -> onNextClicked(v));
        }
    }

    /**
     * Rebuilds every dot on each call instead of updating existing ones. The current page gets a
     * fully opaque dot and the others get the same colour with lower alpha. Padding of half a dot
     * on each side leaves one dot width between neighbours, and the row is hidden when there is at
     * most one page.
     */
    private void updateDots() {
        int currentIndex = pager.getCurrentItem();
        dotsContainer.removeAllViews();
        int dotSize = (int) getResources().getDimension(R.dimen.whats_new_dot_size);
        for (int id = 0; id < pager.getAdapter().getCount(); id++) {
            ImageView view = new ImageView(this);
            view.setPadding(dotSize / 2, dotSize / 2, dotSize / 2, dotSize / 2);
            view.setImageDrawable(createDotDrawable(dotSize, dotSize, (id == currentIndex) ? 0xff00fff4 : 0x6600fff4));
            dotsContainer.addView(view);
        }

        if (pager.getAdapter().getCount() <= 1)
            dotsContainer.setVisibility(View.GONE);
        else
            dotsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The event is logged before super.onBackPressed, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "WhatsNewActivity -> onBackPressed().");
        logAnalytics("Close");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "WhatsNewActivity:onCreate()");

        setContentView(R.layout.activity_whats_new);

        Button button = findViewById(R.id.button);
        dotsContainer = findViewById(R.id.whats_new_activity_dots);
        pager = findViewById(R.id.whats_new_activity_view_pager);

        // Registered before the adapter is set; setting the adapter does not itself trigger
        // onPageSelected, which is why onCreate binds the button and dots explicitly afterwards.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Dots are refreshed first so they match the newly selected position before the
                // button is rebound.
                updateDots();
                switch (position) {
                    case 0:
                        bindNavigationButton(button);
                        break;
                    case 1:
                        button.setText(R.string.whats_new_gotit_btn);
                        button.setOnClickListener(new View.OnClickListener() {
                            @TargetApi(27)
                            @Override
                            public void onClick(View v) {
                                // The answer arrives in onRequestPermissionsResult, which logs it
                                // and closes the screen.
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
                            }
                        });
                        break;
                }
            }
        });
        // The adapter must exist before the next two calls, because both read its count.
        pager.setAdapter(new WhatsNewPagerAdapter(getSupportFragmentManager()));
        bindNavigationButton(button);
        updateDots();

        // Runs on every onCreate, so the screen view is logged again after a configuration change
        // recreates the activity.
        AnalyticsTracker.getInstance().logScreen("Whats New");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE) {
            // Reads the current permission state rather than grantResults, so the logged value
            // reflects what the app actually holds now.
            boolean isPermissionAvailable = ContextCompat.checkSelfPermission(WhatsNewActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                    "WhatsNewActivity:onRequestPermissionsResult() isPermissionAvailable: " + isPermissionAvailable);

            Map<String, Object> params = new HashMap<>();
            params.put("IsAvailable", isPermissionAvailable);
            AnalyticsTracker.getInstance().logEventWithParams("LocationPermission", params);
        }
        // Runs for every request code, so any permission result closes this screen.
        finish();
    }

    private static class WhatsNewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * One entry per page; getCount and getItem both index this array, so adding a layout here
         * adds a page and a dot.
         */
        private static int[] layoutIds = {R.layout.whats_new_layout_1};

        WhatsNewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for each request; FragmentStatePagerAdapter calls getItem
            // only when it has no saved instance for that position.
            LayoutPageFragment fragment = new LayoutPageFragment();
            fragment.setLayoutId(layoutIds[position]);
            return fragment;
        }
    }

}
