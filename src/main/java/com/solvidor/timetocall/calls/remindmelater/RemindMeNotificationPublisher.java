/*
 * A broadcast receiver that posts a Notification it receives ready-built inside the intent. It
 * reads the id from "notification_id_key" and the notification from "notification_key", logs both,
 * and posts them under the fixed tag "remind_me_later_tag". A notification posted with the same
 * tag and id replaces the earlier one. When no id is supplied, a random non-negative id is used.
 */
package com.solvidor.timetocall.calls.remindmelater;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Random;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class RemindMeNotificationPublisher extends BroadcastReceiver
{

    private String describeNotification( Notification notification, int id )
    {
        StringBuilder builder = new StringBuilder();
        // A missing notification is logged as the text "null".
        builder.append( "RemindMeNotificationPublisher: Notification ID: " ).append( id ).append( " Notification: " )
                .append( notification != null ? notification.toString() : "null" );
        return builder.toString();
    }

    private int randomNotificationId()
    {
        Random rand = new Random();
        int number = rand.nextInt();
        // Negative values are negated so that ids are non-negative; for example, -42 becomes 42.
        number = (number < 0) ? (number * -1) : number;

        return number;
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.CALLS, "RemindMeNotificationPublisher:onReceive() onReceive : entered onReceive" );

        // collect data from command intent
        NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        // The default is worked out before the call, so a new Random is created on every broadcast
        // even when the intent carries an id.
        int notificationId = intent.getIntExtra( "notification_id_key", randomNotificationId() );
        Notification notification = intent.getParcelableExtra( "notification_key" );

        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.CALLS, "RemindMeNotificationPublisher:onReceive() onReceive : " + describeNotification( notification, notificationId ) );

        notificationManager.notify( "remind_me_later_tag", notificationId, notification );
    }
}
