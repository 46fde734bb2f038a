/*
 * Moves business-number data out of older SharedPreferences keys: a string set under an index key
 * lists base keys, and each base key prefixes a name entry and a phones set. Each base key becomes
 * one BusinessNumberData, with its phones converted through
 * VirtualReceptionistsDao.setToNumberInfos. Every entry read is then deleted, and the index key
 * last, so a second call finds nothing and returns null.
 */
package app.account2;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.solvidor.api.account.BusinessNumberData;
import com.solvidor.api.account.NumberInfo;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@Deprecated
public class LegacyBusinessNumberMigrator {
    /**
     * Reads business numbers stored under the old preference keys and removes those keys.
     *
     * @param oldPreferences old Shared Preferences
     * @return list of business numbers ready for persisting, or null if none were stored
     */
    static ArrayList<BusinessNumberData> getSyraBexDataForUpgrade(@NonNull SharedPreferences oldPreferences) {
        ArrayList<BusinessNumberData> res = null;
        // A missing index key and an empty set both leave res null.
        Set<String> baseKeys = oldPreferences.getStringSet("BUSINESS_NUMBER_KEYS", null);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "VirtualReceptionistsDaoOld:getSyraBexDataForUpgrade() baseKeys. : " + baseKeys);
        if (baseKeys != null && baseKeys.size() != 0) {
            res = new ArrayList<>();
            for (String key : baseKeys) {
                String keyPhones = key + "_PHONES";
                String keyName = key + "_NAME";
                String name = oldPreferences.getString(keyName, "");
                HashSet<String> extensions = (HashSet<String>) oldPreferences.getStringSet(keyPhones, new HashSet<>());
                ArrayList<NumberInfo> infos = VirtualReceptionistsDao.setToNumberInfos(extensions);
                BusinessNumberData data = new BusinessNumberData(name, infos);
                res.add(data);
                // apply() writes asynchronously, so the removal does not block the loop.
                oldPreferences.edit().remove(keyPhones).remove(keyName).apply();
            }

            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "VirtualReceptionistsDaoOld:getSyraBexDataForUpgrade() res. : " + res);
            // The index is removed only after every base key has been converted.
            oldPreferences.edit().remove("BUSINESS_NUMBER_KEYS").apply();
        }

        return res;
    }
}
