/*
 * Shows a group's avatar with an up button that closes the screen. The group id comes from the
 * "GROUP_ID" intent extra, and the first image is loaded from GroupManager's photo URL and photo
 * key for that group. An inner bus subscriber is registered in onCreate and unregistered in
 * onDestroy. When a StringPair event arrives whose first value equals the group id, it reloads the
 * avatar using the second value as the URL.
 */
package com.solvidor.timetocall.messaging.groups;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.events.AppSingleton;
import app.loader.BusObserver;
import app.logging.LoggerProvider;
import app.logging.Logger2;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.GroupManager;
import com.solvidor.timetocall.ui.AvatarView;

import java.util.Date;

import messaging.events.StringPair;

import com.squareup.otto.Subscribe;

public class AvatarInfoActivity extends AppCompatActivity {
    /**
     * Target of both the first load and later bus-driven reloads.
     */
    private AvatarView avatarView;
    /**
     * Read from the intent; events are matched against it.
     */
    private String groupId;
    /**
     * Held so onDestroy can unregister the same instance that onCreate registered.
     */
    private AvatarUpdateSubscriber avatarUpdateSubscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        avatarUpdateSubscriber = new AvatarUpdateSubscriber();
        // Registered before groupId and avatarView are assigned further down this method.
        avatarUpdateSubscriber.subscribe();

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AvatarInfoActivity:onCreate() invoked.");
        setContentView(R.layout.avatar_group_info);

        // Null if the extra is missing; GroupManager is then asked about a null id.
        groupId = getIntent().getStringExtra("GROUP_ID");

        avatarView = findViewById(R.id.avatar_info_display);
        // The image URL and the key both come from GroupManager for this group.
        avatarView.setGroupAvatar(GroupManager.getInstance().getPhotoUrl(groupId),  R.drawable.ic_avatar_info, GroupManager.getInstance().getPhotoKey(groupId));

        // The action bar can be absent, depending on the theme.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            // Shows the home arrow, which onOptionsItemSelected handles as android.R.id.home.
            ab.setDisplayShowHomeEnabled(true);
        }
    }


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event is delivered to a destroyed screen.
        avatarUpdateSubscriber.unsubscribe();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items lets the menu be shown while adding no entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes this activity; every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Kept separate from the activity so subscribe and unsubscribe can register exactly this
     * object with the bus.
     */
    public class AvatarUpdateSubscriber extends BusObserver {
        @Override
        protected void subscribe() {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AvatarInfoActivity:registerSelf() ");
            AppSingleton.getInstance().getBus().register(this);
        }

        @Override
        protected void unsubscribe() {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AvatarInfoActivity:unregisterSelf() ");
            AppSingleton.getInstance().getBus().unregister(this);
        }

        @Subscribe
        public void onAvatarUpdateNotificationChange(StringPair e) {
            try {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AvatarInfoActivity:onGroupAvatarChangeStatusChange() "+e);

                // The first value is compared to the group id; events for other groups are
                // ignored. A null first value throws and ends in the catch below.
                if (e.getFirst().equals(groupId)) {
                    // The key is the current time as text, so it differs from the GroupManager key
                    // used at start and from any earlier update made in a different second.
                    avatarView.setGroupAvatar(e.getSecond(), R.drawable.ic_avatar_info, (new Date()).toString());
                }
            } catch (Exception ex) {
                // Any failure while refreshing is logged and swallowed, so the bus keeps running
                // and the old avatar stays on screen.
                LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "AvatarInfoActivity:onAvatarUpdateNotificationChange - fail to refresh group avatar ", ex);
            }
        }
    }

}
