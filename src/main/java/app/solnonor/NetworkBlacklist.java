/*
 * Keeps a single "3G" flag in the NETWORK_BLACK_LIST preferences file of the CallsSdk context and
 * logs each operation.
 */
package app.solnonor;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvidor.calls.CallsSdk;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public class NetworkBlacklist {

  private SharedPreferences getPreferences() {
    return CallsSdk.getContext().
            getSharedPreferences("NETWORK_BLACK_LIST", Context.MODE_PRIVATE);
  }

  public void add3GToBlacklist() {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "JalvoToSharedPreferences:add3GToBlackList");
    // apply() updates memory at once and writes to disk asynchronously, so a following
    // is3GInBlacklist already sees true.
    getPreferences().edit().putBoolean("3G", true).apply();
  }

  public boolean clearBlacklist() {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NetworkBlackListSharedPreferences:clear()");
    // commit() writes synchronously and returns whether the write succeeded; clear() empties the
    // whole file, not just the flag.
    return getPreferences().edit().clear().commit();
  }

  public boolean is3GInBlacklist() {
    boolean is3GInBlackList = getPreferences().getBoolean("3G", false);
    LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "JalvoToSharedPreferences:is3GInBlackList() is3GInBlackList: " + is3GInBlackList);
    return is3GInBlackList;
  }
}
