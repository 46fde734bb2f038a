/*
 * Stores the user's default sending number in private shared preferences and assembles the number
 * groups (inboxes) shown to the user. Inboxes come from MessagingManager's group cache, and
 * personal numbers come from the account session's did list, wrapped in a synthetic TelneLixData.
 * ensureDefaultNumber checks the stored number against both sources and, when it is missing or
 * unknown, asks pickDefaultNumber for a replacement that prefers numbers whose off-net SMS is not
 * disabled. findAutoAttendantName maps a number back to the name of the inbox that holds it.
 */
package syrabex;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.netwotk.bi.TelneLixData;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.disable_messaging.DisableMessagingManager;
import com.solvidor.timetocall.SolvidorMobile;

import app.util.StringUtils;

import account.AccountManager;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DefaultNumberStore {
    private SharedPreferences preferences = null;

    @VisibleForTesting
    public DefaultNumberStore(Context context) {
        // Every default-number read and write uses the "DefaultNumber" key in this file, and
        // clearDefault wipes the whole file.
        preferences = context.getSharedPreferences("MainBusinessNumberPref", Context.MODE_PRIVATE);
    }

    @NonNull
    private ArrayList<TelneLixData> getInboxes() {
        // Copies the cache's collection, so callers can sort or insert into the result without
        // touching the cache.
        return new ArrayList<>(MessagingManager.getInstance().getGroupCache().getInboxes());
    }

    /**
     * Personal dids are tried first, then inbox dids in cache order, and the first one with
     * off-net SMS enabled wins. If every did is disabled, the first disabled one (a personal
     * number if there is one) is returned. If there are no dids at all, the result is "". Example:
     * personal [A disabled], inbox [B enabled] gives B.
     */
    private String pickDefaultNumber() {
        DisableMessagingManager disableManager = MessagingManager.getInstance().getDisableMessagingManager();
        //find first callable number

        List<String> suspensions = new LinkedList<>();

        for (String did : new ArrayList<>(AccountManager.getInstance().getSession().getDidList())) {
            if (!disableManager.isSmsDisabledFor(NetworkType2.Offnet, did)) {
                return did;
            }
            suspensions.add(did);
        }

        for (TelneLixData inbox : getInboxes()) {
            for (String did : inbox.getDids()) {
                if (!disableManager.isSmsDisabledFor(NetworkType2.Offnet, did)) {
                    return did;
                }
                suspensions.add(did);
            }
        }
        // The suspensions list only supplies this fallback. Its first entry is the earliest number
        // seen.
        if(suspensions.size()> 0){
            return suspensions.get(0);
        }
        return "";
    }

    /**
     * Scans every did of every inbox without stopping early, so the last matching inbox's name
     * wins. The one-element array lets the lambdas write the result. Returns "" when the cache is
     * null or nothing matches; personal dids that appear in no inbox also yield "".
     */
    public static String findAutoAttendantName(@NonNull String number) {
        final String[] name = {""};
        if(MessagingManager.getInstance().getGroupCache() == null){
            return name[0];
        }
        MessagingManager.getInstance().getGroupCache().getInboxes().stream()
                .forEach(e -> matchDidInInbox(number, name, e));
        return name[0];
    }

    /**
     * Case-insensitive ordering used by getSortedInboxes.
     */
    private static int compareByName(TelneLixData lhs, TelneLixData rhs) {
        return lhs.getAutoAttendantName().compareToIgnoreCase(rhs.getAutoAttendantName());
    }

    public void clearDefault() {
        preferences.edit().clear().apply();
    }

    @NonNull
    public ArrayList<TelneLixData> getInboxesWithPersonal() {
        ArrayList<TelneLixData> data = getSortedInboxes();
        TelneLixData personal = buildPersonalInbox(false);
        if (personal != null) {
            data.add(0, personal);
        }
        return data;
    }

    @NonNull
    public ArrayList<TelneLixData> getSortedInboxes() {
        ArrayList<TelneLixData> data = new ArrayList<>(getInboxes());
        Collections.sort(data, (e1, e2) -> compareByName(e1, e2));
        return data;
    }

    public String getDefaultAutoAttendantName() {
        return findAutoAttendantName(getDefaultNumber());
    }

    public String getDefaultNumber() {
        String preferenceDefaultNumber =  preferences.getString("DefaultNumber", "");
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity:getDefaultNumber() invoked. default number " + preferenceDefaultNumber);
        return preferenceDefaultNumber;
    }

    /**
     * Counts only inbox dids, not personal ones. A did listed in two inboxes is counted twice.
     */
    public int countCallableNumbers() {
        DisableMessagingManager disableManager = MessagingManager.getInstance().getDisableMessagingManager();
        int counter = 0;
        for (TelneLixData inbox : getInboxes()) {
            for (String did : inbox.getDids()) {
                if (!disableManager.isSmsDisabledFor(NetworkType2.Offnet, did))
                    counter++;
            }
        }
        return counter;
    }

    public int getInboxCount() {
        return getInboxes().size();
    }

    public int getTotalCount() {
        // Adds the number of inboxes (groups, not their dids) to the number of personal dids.
        return getInboxCount() + new ArrayList<>(AccountManager.getInstance().getSession().getDidList()).size();
    }

    /**
     * With true, the session phone number is appended after the dids. Returns null only when the
     * resulting list is empty.
     */
    public TelneLixData buildPersonalInbox(boolean withDefaultNumber) {
        List<String> personalNumbers = new ArrayList<>(AccountManager.getInstance().getSession().getDidList());
        if (withDefaultNumber) {
            personalNumbers.add(AccountManager.getInstance().getSession().getPhoneNumber());
        }

        if (personalNumbers.size()==0){
            return null;
        }else {
            return TelneLixData.builder()
                    .autoAttendantName(SolvidorMobile.getInstance().getApplicationContext().getString(R.string.inbox_personal_numbers))
                    .dids(personalNumbers.toArray(new String[0])).build();
        }
    }

    public boolean hasCallableNumbers() {
        return countCallableNumbers() > 0;
    }

    public boolean isMessagingEnabled() {
        return MessagingManager.getInstance().isSyncing();
    }

    /**
     * Empty dids are skipped, so an empty number never matches an inbox.
     */
    private static void setNameIfMatch(String number, String[] name, TelneLixData data, String e) {
        if (!StringUtils.isEmpty(e) && e.equals(number)) {
            name[0] = data.getAutoAttendantName();
        }
    }

    private static void matchDidInInbox(String number, String[] name, TelneLixData data) {
        Arrays.stream(data.getDids())
                .forEach(did -> setNameIfMatch(number, name, data, did));
    }

    public void ensureDefaultNumber() {
        // A new default is picked when none is stored, or when the stored one is neither a personal
        // number nor in any inbox. If picking yields "", "" is stored and the check repeats on the
        // next call.
        if (StringUtils.isEmpty(getDefaultNumber()) || (StringUtils.isEmpty(getDefaultAutoAttendantName())
                && !new ArrayList<>(AccountManager.getInstance().getSession().getDidList()).contains(getDefaultNumber()))) {
            setDefaultNumber(pickDefaultNumber());
        }
    }

    public void setDefaultNumber(String number) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("DefaultNumber", number);
        // apply writes to disk asynchronously, but getDefaultNumber sees the new value at once.
        editor.apply();
    }
}
