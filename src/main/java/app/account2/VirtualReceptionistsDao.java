/*
 * Keeps the virtual receptionists' business numbers in a memory cache backed by a JSON string in
 * shared preferences. updateReceptionists hashes the JSON of the incoming list and rebuilds only
 * when that hash differs from the last one. saveReceptionists turns each receptionist's phone
 * numbers and Facebook pages into NumberInfo entries, replaces the cache and stores it. getSyraBex
 * returns the cache, and on first use loads it from legacy data when LegacyBusinessNumberMigrator
 * returns any, or otherwise from the stored JSON.
 */
package app.account2;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import com.google.gson.Gson;
import com.solvidor.api.account.BusinessNumberData;
import com.solvidor.api.account.BusinessNumberDataHolder;
import com.solvidor.api.account.NumberInfo;
import com.solvidor.vbs.account.network.login.FacebookPage;
import com.solvidor.vbs.account.network.login.VirtualReceptionist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class VirtualReceptionistsDao {

    /**
     * volatile, so a holder assigned on one thread is seen by readers on other threads.
     */
    private volatile BusinessNumberDataHolder holder;
    /**
     * Starts at -1 in each new instance, so the first update writes the data unless its JSON
     * happens to hash to -1.
     */
    private volatile int lastHash = -1;


    public VirtualReceptionistsDao() {

    }

    /**
     * Records the new hash as a side effect, so a second call with the same text returns false.
     */
    private boolean hashChanged(final String string) {
        int hash =   string.hashCode();
        if (lastHash != hash) {
            lastHash = hash;
            return true;
        }
        else return false;
    }

    private void saveReceptionists(
            @NonNull final Collection<VirtualReceptionist> virtualReceptionistCollection,
            @NonNull final SharedPreferences preferences) {

        final ArrayList<BusinessNumberData> businessNumberDataArrayList = new ArrayList<>(virtualReceptionistCollection.size());
        final Set<String> syraBex = new HashSet<>();

        for (final VirtualReceptionist receptionist : virtualReceptionistCollection) {

            final String[] vrPhoneNumbers = receptionist.getPhoneNumbers();

            if (null != vrPhoneNumbers) {
                syraBex.addAll(Arrays.asList(vrPhoneNumbers));
            }

            // A null number array gives an empty list, so Facebook pages can still be added to it.
            final ArrayList<NumberInfo> numberInfoList = arrayToNumberInfos(vrPhoneNumbers);

            //Facebook pages
            final FacebookPage[] facebookPages = receptionist.getFacebookPages();

            if (null != facebookPages) {
                for (final FacebookPage facebookPage : facebookPages) {
                    // Each page becomes an entry built from its page id and page name, tagged
                    // "facebook" instead of "number".
                    numberInfoList.add(new NumberInfo(facebookPage.getFacebookPageId(), facebookPage.getFacebookPageName(), "facebook"));
                }
            }

            final BusinessNumberData bd = new BusinessNumberData(receptionist.getName(), numberInfoList);
            businessNumberDataArrayList.add(bd);
        }

        // The cache is replaced before the write, so getSyraBex sees the new data even
        // while apply is still pending.
        holder = new BusinessNumberDataHolder(businessNumberDataArrayList);

        Gson gson = new Gson();
        // The new holder is saved as JSON under VIRTUAL_RECEPTIONIST, the same key getSyraBex
        // reads.
        String s = gson.toJson(holder);

        preferences.edit().putString("VIRTUAL_RECEPTIONIST", s).apply();
    }

    /**
     * Each number fills both text fields of its entry, and a null set gives an empty list.
     */
    public static ArrayList<NumberInfo> setToNumberInfos(final HashSet<String> numberSet) {
        final ArrayList<NumberInfo> infos = new ArrayList<>();

        if (null != numberSet) {
            for (final String number : numberSet) {
                infos.add(new NumberInfo(number, number, "number"));
            }
        }

        return infos;
    }

    public static ArrayList<NumberInfo> arrayToNumberInfos(String[] array) {
        final ArrayList<NumberInfo> result = new ArrayList<>();
        if (null != array) {
            for (String s : array) {
                result.add(new NumberInfo(s, s, "number"));
            }
        }

        return result;
    }

    /**
     * After the first load, the cached holder is returned without reading preferences again.
     */
    BusinessNumberDataHolder getSyraBex(@NonNull final SharedPreferences preferences) {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT,
                "VirtualReceptionistsDao:getSyraBexData() invoked. businessNumberDataHolder " + this.holder);
        // If not cached yet, load from storage
        if (this.holder == null) {
            // First check if there's a legacy format we can migrate
            final ArrayList<BusinessNumberData> legacyData = LegacyBusinessNumberMigrator.getSyraBexDataForUpgrade(preferences);
            // Legacy data takes priority over the stored JSON. It gets its helpers initialised, is
            // cached, and is rewritten under the new key.
            if (legacyData != null) {
                BusinessNumberDataHolder migratedHolder = new BusinessNumberDataHolder(legacyData);
                migratedHolder.initHelpers();
                this.holder = migratedHolder;

                // Save the migrated data in the new format
                Gson gson = new Gson();
                String s = gson.toJson(this.holder);
                preferences.edit().putString("VIRTUAL_RECEPTIONIST", s).apply();
            }
            else
            {
                // No migration needed, load from new format
                String syraBexData = preferences.getString("VIRTUAL_RECEPTIONIST", null);
                // When nothing is stored, an empty holder is returned but not cached, so the next
                // call checks storage again.
                if (syraBexData == null) {
                    // No data exists, return empty holder
                    final ArrayList<BusinessNumberData> syraBexList = new ArrayList<>();
                    return new BusinessNumberDataHolder(syraBexList);
                }

                Gson gson = new Gson();
                BusinessNumberDataHolder loadedHolder = gson.fromJson(syraBexData, BusinessNumberDataHolder.class);
                // initHelpers runs on the holder read from storage before it is cached.
                loadedHolder.initHelpers();
                this.holder = loadedHolder;
            }
        }
        return this.holder;
    }

    /**
     * The change check uses the JSON of the whole collection, so the same receptionists in a
     * different order count as a change and are saved again.
     */
    void updateReceptionists(
            @NonNull final Collection<VirtualReceptionist> receptionists,
            @NonNull final SharedPreferences preferences) {

        final Gson gson = new Gson();
        final String json = gson.toJson(receptionists);

        if (hashChanged(json)) {
            saveReceptionists(receptionists, preferences);
        }
    }
}
