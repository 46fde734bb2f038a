/*
 * Switches signal-strength listening on and off on the shared VxJConnectivity; readings arrive
 * through the listener's UpdateObserver calls rather than through getState.
 */
package com.solvidor.VxJDeviceLayer;

public class VxJGSMSignalObserver extends VxJObserver {
	VxJConnectivity connectivity;
	
	VxJGSMSignalObserver(VxJConnectivity connectivity) {
		this.connectivity = connectivity;
	}
	
    @Override
    public int StartObserving(int hook) {
    	super.StartObserving(hook);
    	connectivity.startGSMSignalObserver();
    	return getState();
    } 
	
    @Override
    public void StopObserving () {
    	super.StopObserving();
    	connectivity.stopGSMSignalObserver();
    }
    
    @Override
    public int getState() {
    	// No reading is stored here, so StartObserving always returns -1.
    	return -1;
    }
    
}
