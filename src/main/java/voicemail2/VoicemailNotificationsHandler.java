package voicemail2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.analytics.OpenAppReporter;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity;
import com.solvidor.timetocall.navigation.fragments.tablayout.ConversationsFragment;
import com.solvidor.timetocall.navigation.pages.MainPage;
import notification.NotificationHandler;

/**
 * Handles taps on voicemail notifications. The type must equal the NOTIFICATION_TYPE extra that
 * VoicemailNotifications puts on its intent.
 */
class VoicemailNotificationsHandler extends NotificationHandler {

@Override
public void onHandle(Context context, Intent intent) {

        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES, "VoicemailNotificationsHandler:executeNotification() invoked." );

        openVoicemailTab( context );
        }

private void openVoicemailTab( Context context ) {

        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.VOICEMAIL, "VoicemailNotificationsHandler:openVoicemailTab() invoked." );

        Bundle bundle = ConversationsFragment.createVoicemailArguments();

        Intent intent = new Intent( context, MainNavigationActivity.class );

        intent.putExtra( "EXTRA_SELECTED_PAGE_POSITION", MainPage.CONVERSATIONS.getPosition() );

        // NEW_TASK is needed because the context need not be an activity. CLEAR_TOP reuses a
        // running MainNavigationActivity and drops the activities above it.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP );

        intent.putExtra( "extra_fragment_args", bundle );

        MainNavigationActivity.start( context, intent );
        }

@Override
public String getType() {

        // Must match the NOTIFICATION_TYPE extra set in VoicemailNotifications.
        return "NOTIFICATION_VOICEMAIL_TYPE";
        }

@Override
public OpenAppReporter.OpenSource getChannel() {

        return OpenAppReporter.OpenSource.VOICEMAIL_NOTIFICATION;
        }
        }
