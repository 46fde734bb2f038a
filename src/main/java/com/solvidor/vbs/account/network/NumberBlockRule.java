/*
 * Wraps an array of CallBlocking entries; the getter returns the stored array itself.
 */
package com.solvidor.vbs.account.network;

import com.solvidor.vbs.account.network.login.CallBlocking;

public class NumberBlockRule {
    private CallBlocking[] eu;


    public CallBlocking[] getEu() {
        return eu;
    }

    public void setEu(CallBlocking[] eu) {
        this.eu = eu;
    }
}
