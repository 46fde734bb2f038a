/*
 * Forwards one int extra of one broadcast action to UpdateObserver, with its receiver registered
 * only between StartObserving and StopObserving.
 */
package com.solvidor.VxJDeviceLayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class VxJIntentObserver extends VxJObserver {
	
	private Context context;
	private String action;
	private String extraName;

	VxJIntentObserver(Context c, String a, String eName) {
		context = c;
		action = a;
		extraName = eName;	
	}
	
    @Override
    public int StartObserving(int hook) {
    	super.StartObserving(hook);
    	/* Register for the observed broadcast action */
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		context.registerReceiver(receiver, filter);
		return getState();
    } 
	
    @Override
    public void StopObserving () {
    	super.StopObserving();
    	// Android throws IllegalArgumentException for a receiver that is not registered, so
    	// StopObserving must follow a StartObserving.
    	context.unregisterReceiver(receiver);
    }
    
    private class IntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(action)) {
            	// A broadcast without the extra reports 0.
            	int level = intent.getIntExtra(extraName, 0);
            	UpdateObserver( level );
            } 
        } 
    }
    
    /**
     * One receiver instance is kept so the unregister call matches the registered object.
     */
    private IntentReceiver receiver = new IntentReceiver();

	static public native void UpdateObserverNative(int state, int extra);	
}
