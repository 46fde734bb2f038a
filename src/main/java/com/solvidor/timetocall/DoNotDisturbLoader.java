/*
 * Runs a request, through the loader framework and off the main thread, that switches the user's
 * do-not-disturb flag on or off, and reports success as a Boolean. The constructor fixes the
 * wanted state. onStartLoading forces a load, and loadInBackground maps the state to a DndStatus
 * and passes it to setDndStatus. That method checks the session's cached flag first. It then
 * fetches the server's status object, rewrites its dNDEnabled field and sends it back through the
 * DndNetwork implementation. The session flag is updated only from a value the server already
 * holds or returns.
 */
package com.solvidor.timetocall;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvidor.timetocall.network.AppNetworkServices;

import account.AccountManager;
import app.account2.UserAccount;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import retrofit2.Response;

public class DoNotDisturbLoader extends AsyncTaskLoader<Boolean> {

	private final DndNetwork network = new DndNetworkImpl();

	/**
	 * Maps a status object to a DndStatus. A null object, a missing dNDEnabled key or a JSON null
	 * value each give UNKNOWN; otherwise the boolean value picks ENABLE or DISABLE.
	 */
	@NonNull
	private DoNotDisturbLoader.DndStatus parseDndStatus(JsonObject kitStatus) {
		if (kitStatus == null) {
			return DoNotDisturbLoader.DndStatus.UNKNOWN;
		}
		JsonElement dndFlagElement = kitStatus.get("dNDEnabled");
		if (dndFlagElement == null || dndFlagElement.isJsonNull()) {
			return DoNotDisturbLoader.DndStatus.UNKNOWN;
		}
		return dndFlagElement.getAsBoolean()? DoNotDisturbLoader.DndStatus.ENABLE: DoNotDisturbLoader.DndStatus.DISABLE;
	}

	/**
	 * Reads the locally cached flag from the current session, so it yields only ENABLE or DISABLE,
	 * never UNKNOWN.
	 */
	private DoNotDisturbLoader.DndStatus currentDndStatus() {
		return AccountManager.getInstance().getSession().isExtensionDnd() ? DoNotDisturbLoader.DndStatus.ENABLE : DoNotDisturbLoader.DndStatus.DISABLE;
	}

	/**
	 * Replaces dNDEnabled in place on the given object. It returns false without touching the
	 * object when the object is null or lacks the key, so the field is never added where it was
	 * absent. A JSON null value still counts as present and is overwritten.
	 */
	private boolean writeDndFlag(JsonObject kitStatus, boolean flag) {
		if (kitStatus == null) {
			return false;
		}
		JsonElement dndFlagElement = kitStatus.get("dNDEnabled");
		if (dndFlagElement == null) {
			return false;
		}
		kitStatus.remove("dNDEnabled");
		kitStatus.addProperty("dNDEnabled", flag);
		return true;
	}

	/**
	 * Returns true when the wanted state already holds locally or on the server, or after the
	 * server answers the write with a readable flag. Returns false on a failed fetch, a failed
	 * rewrite, an empty response or an unreadable returned flag.
	 */
	private Boolean setDndStatus(DoNotDisturbLoader.DndStatus newDndStatusEnum) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
				"DoNotDisturbLoader:setDndStatus() " + newDndStatusEnum);

		DoNotDisturbLoader.DndStatus oldDndStatus = currentDndStatus();
		// Returning here avoids any network call when the session already shows the wanted state.
		if (oldDndStatus == newDndStatusEnum) {
			LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT,
					"DoNotDisturbLoader:setDndStatus() - newDndStatusEnum is the same as the status from user: "
							+ oldDndStatus + " - this is strange... - just update the UI...");
			return true;
		}

		JsonObject kitStatus = network.fetchKitStatus();
		// A null covers both a thrown exception and an unsuccessful response, since the network
		// layer returns the Retrofit body, which is null for unsuccessful calls.
		if (kitStatus == null) {
			LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT,
					"DoNotDisturbLoader:setDndStatus() - could not get kitStatus - going out...");
			return false;
		}

		DoNotDisturbLoader.DndStatus kitStatusDndStatus = parseDndStatus(kitStatus);
		// When the server already holds the wanted state, only the session cache is stale, so it
		// is synced without sending an update.
		if (kitStatusDndStatus == newDndStatusEnum) {
			LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT,
					"DoNotDisturbLoader:SetDndStatusTask-onPostExecute() - skip updating the UI e as the result from server: "
							+ kitStatusDndStatus + " - this is strange... - just update User & UI ...");
			boolean selected = (newDndStatusEnum == DoNotDisturbLoader.DndStatus.ENABLE);
			AccountManager.getInstance().getSession().setExtensionDnd(selected);

			return true;
		}

		// loadInBackground, the only caller shown, passes just ENABLE or DISABLE, so in practice
		// the UNKNOWN arm is not reached from there.
		switch (newDndStatusEnum) {
			case ENABLE:
			case DISABLE:
				if (!writeDndFlag(kitStatus, (newDndStatusEnum == DoNotDisturbLoader.DndStatus.ENABLE))) {
					LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT,
							"DoNotDisturbLoader:setDndStatus() - could not get update kitStatus - going out...");
					return false;
				}

				JsonObject updateKitStatus = network.updateKitStatus(kitStatus);
				if (updateKitStatus == null) {
					LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT,
							"DoNotDisturbLoader:setDndStatus() - could not get response from server - going out...");
					return false;
				}

				// The session is set from the flag in the server's reply, not from the requested
				// one. For example, asking for ENABLE and getting back false stores false and
				// still returns true.
				DoNotDisturbLoader.DndStatus writenDndStatus = parseDndStatus(updateKitStatus);

				switch (writenDndStatus) {
					case ENABLE:
					case DISABLE:
						boolean selected = writenDndStatus == DoNotDisturbLoader.DndStatus.ENABLE;
						// update the extensionDnd flag
						AccountManager.getInstance().getSession().setExtensionDnd(selected);

						break;

					case UNKNOWN:
					default:
						LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT,
								"DoNotDisturbLoader:setDndStatus() - could not get DndStatusEnum from kitStatus in server response - going out...");

						return false;
				}

				break;

			case UNKNOWN:
				LoggerProvider.getLogger().logError(Logger2.LogCategory.ACCOUNT,
						"DoNotDisturbLoader:setDndStatus() - could not get DndStatusEnum from kitStatus - going out...");

				return false;
		}

		LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES,
				"DoNotDisturbLoader:setDndStatus() newDndStatusEnum = " + newDndStatusEnum);

		return true;
	}


	/**
	 * Wraps the two blocking server calls; each returns the response body, or null when none can
	 * be obtained.
	 */
	public interface DndNetwork {

		JsonObject updateKitStatus(JsonObject kitStatus);

		JsonObject fetchKitStatus();
	}


	/**
	 * Both methods run synchronous Retrofit calls and must stay off the main thread. Each sends
	 * the current session's access token as a bearer header plus its user id. An unsuccessful
	 * response is logged and its body is still returned; any exception is logged and turned into
	 * null.
	 */
	private class DndNetworkImpl implements DndNetwork {

		@Override
		public JsonObject updateKitStatus(JsonObject kitStatus) {
			UserAccount userAccount = AccountManager.getInstance().getSession();

			try {
				LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
						"DndStatusNetworkUtils:updateDndStatusInBackend() ");

				Response<JsonObject> response = AppNetworkServices
						.getUCassServices(true)
						.updateKitStatus(AppNetworkServices.BEARER_PREFIX + userAccount.getAccessToken(), userAccount.getUserId(), kitStatus).execute();

				if (!response.isSuccessful()) {
					LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.ACCOUNT,
							"DoNotDisturbLoader:updateDndStatusInBackend() - updateKitStatus error response, code: %d", response.code());
				}
				return response.body();
			} catch (Exception ex) {
				LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACCOUNT,
						"DoNotDisturbLoader:updateDndStatusInBackend() - exception while trying to update server: " + ex.getMessage(), ex);

				return null;
			}
		}

		@Override
		public JsonObject fetchKitStatus() {
			UserAccount userAccount = AccountManager.getInstance().getSession();

			try {
				LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DndStatusNetworkUtils:fetchDndStatus() ");

				Response<JsonObject> response = AppNetworkServices.getUCassServices()
						.kitStatus(AppNetworkServices.BEARER_PREFIX + userAccount.getAccessToken(), userAccount.getUserId()).execute();
				if (!response.isSuccessful()) {
					LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.ACCOUNT,
							"DoNotDisturbLoader:updateDndStatusInBackend() - get kitStatus error response, code: %d", response.code());
				}

				return response.body();
			} catch (Exception ex) {
				LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACCOUNT,
						"DoNotDisturbLoader:getDndStatus() - exception while trying to get response from server: " + ex.getMessage(), ex);

				return null;
			}
		}
	}

	/**
	 * Wanted state fixed at construction; every load applies it again.
	 */
	private boolean enabled;

	/**
	 * The Boolean parameter is unboxed into the primitive field, so passing null throws a
	 * NullPointerException.
	 */
	public DoNotDisturbLoader(@NonNull Context context, @NonNull Boolean enabled) {
		super(context);

		this.enabled = enabled;
	}

	@Override
	public Boolean loadInBackground() {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS,
				"DoNotDisturbLoader:SetDndStatusTask-doInBackground() - fetching...");

		DoNotDisturbLoader.DndStatus newStatus = enabled ? DoNotDisturbLoader.DndStatus.ENABLE : DoNotDisturbLoader.DndStatus.DISABLE;
		return setDndStatus(newStatus);
	}

	/**
	 * forceLoad runs on every start, so each time the loader starts, the request is sent again
	 * instead of a cached result being delivered.
	 */
	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
				"DoNotDisturbLoader:onStartLoading() ");

		forceLoad();
	}

	/**
	 * UNKNOWN marks a status object whose dNDEnabled flag is absent or null.
	 */
	public enum DndStatus {
		DISABLE, ENABLE, UNKNOWN
	}
}
