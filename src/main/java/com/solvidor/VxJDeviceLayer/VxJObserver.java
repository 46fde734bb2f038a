/*
 * Keeps an observer id and the last reported state, and forwards each UpdateObserver value to
 * native UpdateStateValue while an id is set.
 */
package com.solvidor.VxJDeviceLayer;

public class VxJObserver {

    private int state=-1;
    private int observerId=-1;

    public VxJObserver() {
        state  = -1;
        observerId = -1;
    }
    public int StartObserving(int observerId) { 
        this.observerId = observerId;
        return 0;
    }

    public void StopObserving() {
        state  = -1;
        observerId = -1;
    }

    public void UpdateObserver(int state) {
        this.state = state;
        // -1 marks the observer as not started or stopped; updates then only change the stored
        // state.
        if(observerId != -1) {
            UpdateStateValue(observerId, state);
        }
    }

    public int getState() {
        return state;
    }

    public static native void UpdateStateValue(int observerId,int state);
}
