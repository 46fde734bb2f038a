package app.account;

import android.content.Context;

import app.logging.LoggerProvider;

import com.solvidor.api.account.IAccountData;

import static app.logging.Logger2.LogCategory.GENERAL;

/**
 * Singleton holding the context and account data used by the infrastructure.
 */

public class InfrastructureManager {

	private static InfrastructureManager instance;

	private Context context;
	private IAccountData accountData;

	private InfrastructureManager() {
	}

	public static InfrastructureManager getInstance() {
		if (instance == null) {
			instance = new InfrastructureManager();
		}

		return instance;
	}

	/**
	 * Null until init has run.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Null until setAccountData has run.
	 */
	public IAccountData getAccountData() {
		return accountData;
	}

	/**
	 * Stores the context and starts listening for phone call state changes.
	 *
	 * @param context the context to keep.
	 */
	public void init(Context context) {
		LoggerProvider.getLogger().logDebugMessage(GENERAL, "InfrastructureManager:init() - Infrastructure version is 3.0.603");

		// Each call registers another call-state listener, so this is meant to run once.
		this.context = context;
		AudioOwnerManager.getInstance().listenForCalls(this.context);
	}

	public void setAccountData(IAccountData accountData) {
		this.accountData = accountData;
	}

}
