/*
 * Carries an account status together with the one extension picked for the user, which stays null
 * unless exactly one was chosen.
 */
package app.account2;

import com.solvidor.vbs.account.network.login.Extensions;

public class ExtensionResult extends AccountStatus {
    private Extensions extension;

    public Extensions getExtension() {
        return extension;
    }

    public void setExtension(Extensions extension) {
        this.extension = extension;
    }
}
