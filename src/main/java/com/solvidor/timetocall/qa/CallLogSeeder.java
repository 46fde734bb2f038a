/*
 * Builds sample call-log rows and hands them to the recent-calls manager in a single batch.
 * insertSampleCalls derives every field of a row from its loop index, so the data is predictable.
 * buildCallValues maps one call onto the column keys and stores the number in E164 form when it
 * can be formatted.
 */
package com.solvidor.timetocall.qa;

import android.content.ContentValues;

import app.calllog.CallDirection;
import app.calllog.CallDisposition;
import app.calllog.CallTrafficType;
import app.calllog.RecentCallsManager;
import app.chat.ContactsUtils;

import com.solvidor.infrastructure.i18n.PhoneUtils.PhoneNumberFormat;
import com.solvidor.timetocall.SolvidorMobile;

import java.util.ArrayList;
import java.util.List;

public class CallLogSeeder
{
    public static void insertSampleCalls(final int numberOfDummyRecords)
    {
        // A zero or negative count inserts nothing and never reaches the manager.
        if(numberOfDummyRecords <= 0)
        {
            return;
        }
        //Now set up some sample calls
        List<ContentValues> dummyRecords = new ArrayList<>(numberOfDummyRecords);
        for(int i = 0; i < numberOfDummyRecords; i++)
        {
            // Row i uses the text of i as call id, number and display name, and i as both start
            // and end time; for example, i = 3 gives id "3", start 3, end 3 and status 0, for an
            // answered incoming audio call.
            dummyRecords.add(buildCallValues(
                            String.valueOf(i),
                            CallDirection.Incoming,
                            CallDisposition.Answered,
                            String.valueOf(i),
                            String.valueOf(i),
                            i, Long.valueOf(Long.parseLong(String.valueOf(i))),
                            0,
                            CallTrafficType.Audio
                            )
            );
        }
        // The second argument is passed as null; the whole list goes in one call rather than one
        // call per row.
        RecentCallsManager.getInstance().insertNewCalls(dummyRecords, null);
    }

    private static ContentValues buildCallValues(final String callId, final CallDirection direction, final CallDisposition disposition, final String number, final String displayName, final long startTime, final Long endTime, final int status, final CallTrafficType trafficType)
    {
        String formattedNumber;
        ContentValues result = new ContentValues(9);

        result.put("call_id", callId);
        result.put("call_direction", direction.getType());

        //Store the number in E164 format, falling back to the raw number
        formattedNumber = ContactsUtils.getFormattedNumber(SolvidorMobile.getInstance(), number, PhoneNumberFormat.E164);
        // When formatting returns null, the raw number is stored instead, so phone_number is
        // always set.
        if(formattedNumber == null)
        {
            formattedNumber = number;
        }

        result.put("phone_number", formattedNumber);
        result.put("display_name", displayName);
        result.put("start_time", startTime);
        // Disposition and traffic type are stored as enum ordinals, so reordering those enum
        // constants changes what existing rows mean.
        result.put("call_disposition", disposition.ordinal());
        result.put("status", status);

        // A null end time is written as an explicit SQL NULL rather than left out of the values.
        if(endTime == null)
        {
            result.putNull("end_time");
        }
        else
        {
            result.put("end_time", endTime);
        }

        result.put("traffic_type", trafficType.ordinal());
        return result;
    }
}
