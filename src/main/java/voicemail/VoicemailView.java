/*
 * Lists what the voicemail list needs from its host screen: the activity, error dialogs, meetings
 * and number blocking.
 */
package voicemail;

import android.app.Activity;

import androidx.fragment.app.Fragment;

interface VoicemailView {
    Activity getHostActivity();
    void showErrorDialog(Fragment dialog, String message, String tag);
    void startMeeting(String contactHash);
    void unblockNumber(String number);
    void blockNumber(String number);
}
