/*
 * Switches call-state listening on the shared VxJConnectivity and reports whether a native call is
 * in progress.
 */
package com.solvidor.VxJDeviceLayer;

public class VxJNativeCallObserver extends VxJObserver {
	VxJConnectivity connectivity;
	
	VxJNativeCallObserver(VxJConnectivity connectivity) {
		this.connectivity = connectivity;
	}
	
    @Override
    public int StartObserving(int hook) {
    	super.StartObserving(hook);
    	connectivity.startNativeCallObserver();
    	return getState();
    } 
	
    @Override
    public void StopObserving () {
    	super.StopObserving();
    	connectivity.stopNativeCallObserver();
    }
    
    @Override
    public int getState() {
    	// 1 while off-hook, 0 otherwise, including while the phone only rings; this is also the
    	// value StartObserving returns.
    	return (connectivity.isNativeCallActive() ? 1 : 0);
    }
}
