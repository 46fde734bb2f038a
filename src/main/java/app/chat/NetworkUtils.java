/*
 * Reports whether the device has a connected network and points the app's Retrofit clients and
 * meeting API key at the configured back-end environments, all through static calls.
 */
package app.chat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvidor.timetocall.SolvidorMobile;

import app.meeting.conflict.MeetingParticipantUtils;
import app.network.RetrofitFactory;
import meetings.MeetingsHandler;

public class NetworkUtils {

    /**
     * Returns false when there is no active network at all, as well as when one exists but is not
     * connected.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) SolvidorMobile.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
    
    public static void configureEnvironments(String vbsUrl, String ucaasUrl, String ucaasHdapUrl, String guestUrl) {
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.VBS, vbsUrl);
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS, ucaasUrl);
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS_HDAP, ucaasHdapUrl);
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.GUEST, guestUrl);
        // The OpenTok key is set last, after all four base URLs have been registered with
        // RetrofitFactory.
        MeetingsHandler.INSTANCE.setOpenTokApiKey(MeetingParticipantUtils.getAccountIdForEnvironment());
    }
}
