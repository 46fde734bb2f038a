/*
 * Base type that holds an account error code: the no-argument constructor starts it at
 * GENERAL_ERROR, and isNoError is true only once the code equals NO_ERROR.
 */
package app.account2;

import com.solvidor.vbs.account.AccountErrorsEnum;

public abstract class AccountStatus {

    public AccountStatus() {
        error = AccountErrorsEnum.GENERAL_ERROR;
    }

    public AccountStatus(AccountErrorsEnum error) {
        this.error = error;
    }

    private AccountErrorsEnum error;

    public AccountErrorsEnum getError() {
        return error;
    }

    public boolean isNoError() {
        return AccountErrorsEnum.NO_ERROR == getError();
    }

    public void setError(AccountErrorsEnum error) {
        this.error = error;
    }
}
