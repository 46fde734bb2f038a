/*
 * An account status type returned by SettingInfoHandler and built from an error code.
 */
package app.account2;

import com.solvidor.vbs.account.AccountErrorsEnum;

public class HandleInfoResult extends AccountStatus {
    HandleInfoResult(AccountErrorsEnum error) {
        super(error);
    }
}
