package com.solvidor.calls.audioroute;

import android.content.Context;
import android.media.AudioManager;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.torsarix.VoipStateRecordCopy;

import com.solvidor.calls.CallsManager;

import java.util.Map;

/**
 * Chooses routes from a per-state priority table and reacts to device changes. init must run
 * before any other method, because the executor is created there.
 */
public class CallsAudioRouter implements AudioRouteExecutor.RouteListener{

    public interface RouteCallback{
        void onRouteChanged();
    }

    //#####################################################################################
    //#####################################################################################

    //The executor that executes the audio routing.
    private AudioRouteExecutor executor;
    //The current audio route state, which helps us know in which 'usage scenario' we are.
    private AudioRouteState currentState = AudioRouteState.None;

    //The routing table to keep when we do the routing.
    //It determines for each audio route state, what should be the default route if possible.
    //If the thing in [0] is not possible, then the next one is taken.
    private Map<AudioRouteState,CallsManager.AudioDevice[]> routingTable;

    /**
     * Called for every route change the SDK reports; it gets no device and can read
     * getCurrentDevice.
     */
    private RouteCallback callback;

    /**
     * Create a new instance of audio route.
     * @param routingTable the routing table to keep during routing.
     * @param callback the callback notified when the route changes.
     */
    public CallsAudioRouter(final Map<AudioRouteState,CallsManager.AudioDevice[]> routingTable, RouteCallback callback) {
        this.routingTable = routingTable;
        this.callback = callback;
    }

    //#####################################################################################
    //#####################################################################################

    //Chooses the next available route, according to the routing table and the given state.
    //If no available route is possible, it throws an exception. Yet, the user of this class is responsible on calling a known state.
    private void chooseDefaultRoute(final AudioRouteState state){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"CallsAudioRouter:chooseDefaultRoute() state: " + state);

        // A state with no entry gives null and the loop throws NullPointerException; an empty
        // array throws AudioRoutingException.
        CallsManager.AudioDevice[] devicesInUseCase = routingTable.get(state);
        //We iterate over our routing table to determine which one will be the first we will have available to use.
        for(int i = 0 ;i < devicesInUseCase.length;i++){
            CallsManager.AudioDevice currentDevice = devicesInUseCase[i];
            // Example: with [BLUETOOTH, HEADSET, SPEAKER], no bluetooth and no wired headset,
            // SPEAKER is chosen.
            if(executor.isDeviceAvailable(currentDevice)){
                executor.changeRoute(currentDevice);
                //Route found, lets stop here.
                return;
            }
        }
        //We didn't find a good route for this state, throw an exception.
        throw new AudioRoutingException("No available route!");
    }

    //#####################################################################################
    //This is the callback we get from the AudioRouteExecutor.java object we use for route changes.
    @Override
    public void onRouteChange(CallsManager.AudioDevice newRoute){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"CallsAudioRouter:onAudioRouteChange() newDevice: " + newRoute);

        callback.onRouteChanged();
    }

    @Override
    public void onDeviceStateChange(CallsManager.AudioDevice device, boolean connected){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"CallsAudioRouter:onDeviceStateChange() device: " + device + " ,connected: " + connected);

        //We don't know any state, so do nothing.
        if(currentState == AudioRouteState.None){
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"CallsAudioRouter:onAudioDeviceChange() call state is none. Returning...");
            return;
        }

        //If the disconnected device is the active route, then we need to choose the next route in our state from the routing table.
        if(!connected){
            // Unplugging a headset while the earpiece route is active counts as active, because
            // HEADSET and EARPIECE share one route.
            if(executor.isRouteActive(device)){
                chooseDefaultRoute(currentState);
            }
        }
        //Otherwise a device was connected, so the audio is routed to it.
        else{
            // A newly connected device is taken at once, whatever its place in the routing table.
            executor.changeRoute(device);
        }
    }
    //#####################################################################################
    //#####################################################################################

    /**
     * Start the audio route.
     * @param initialState The initial state we want to set the audio route to.
     */
    public void startRouting(final AudioRouteState initialState){
        //Set the new state.
        currentState = initialState;
        //Choose a valid route according to our state and routing table.
        chooseDefaultRoute(initialState);
    }

    /**
     * Check if the given device is currently able to be used by the user.
     * @param device The device to check if it is currently available.
     * @return TRUE if the device is available to use. False otherwise.
     */
    public boolean isDeviceAvailable(CallsManager.AudioDevice device){
        return executor.isDeviceAvailable(device);
    }

    /**
     * Returns the current audio route device.
     * @return The current audio route device, or UNKNOWN if no device is currently active.
     */
    public CallsManager.AudioDevice getCurrentDevice(){
        CallsManager.AudioDevice currentRoute = executor.getCurrentDevice();

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"CallsAudioRouter:getCurrentDevice() currentRoute: " + currentRoute);
        return currentRoute;
    }

    /**
     * Creates the route executor with the OS audio manager.
     * @param context The context used.
     */
    public void init(final Context context){
        executor = new AudioRouteExecutor((AudioManager) context.getSystemService(Context.AUDIO_SERVICE), this);
    }

    //#####################################################################################
    //#####################################################################################

    /**
     * The user selected an input device to change routing on.
     * @param newDevice The device the user selected for the next route to be.
     */
    public void selectDevice(final CallsManager.AudioDevice newDevice){
        // No availability check here; an unsupported device throws from the executor.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"CallsAudioRouter:onApplicationSelection() newDevice: " + newDevice);

        executor.changeRoute(newDevice);
    }

    /**
     * Invoked when there is a change of the call state to a new one. Useful for detecting when a call is disconnected.
     * @param newState The new state of the call.
     */
    public void onCallStateChange(final AudioRouteState newState) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"CallsAudioRouter:onCallStateChange() currentState: " + currentState + ", newState: " + newState);

        // The previous state tells a call start (None to another state) from a change between two
        // call states, which keeps the current route.
        AudioRouteState temp = currentState;
        currentState = newState;
        //The call has disconnected: route for the none state and reset the route.
        if(newState == AudioRouteState.None){
            // The None entry is routed before resetRoute. If it has no available device, the
            // exception stops resetRoute from running.
            chooseDefaultRoute(AudioRouteState.None);
            executor.resetRoute();
        }
        //Otherwise, if no route was chosen before, choose a default route for the new state.
        else{
            if(temp == AudioRouteState.None){
                chooseDefaultRoute(newState);
            }
        }
    }

    /**
     * Invoked when a new event from calls SDK is received.
     * @param torsarixEventObject the event received.
     */
    public void onVoipEvent(final VoipStateRecordCopy torsarixEventObject) {
        executor.onVoipEvent(torsarixEventObject);
    }
}
