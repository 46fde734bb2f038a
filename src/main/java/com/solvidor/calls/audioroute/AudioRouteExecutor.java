package com.solvidor.calls.audioroute;

import android.media.AudioManager;
import android.os.Looper;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.torsarix.VoipStateRecordCopy;
import app.torsarix.TorsarixApiProxy;

import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.calls.CallsManager;

import app.handler.MainHandlerWrapper;

/**
 * Sends route requests to the calls SDK and tracks the route the SDK reports back. changeRoute
 * never sets currentRoute; it only changes on CallState events or resetRoute.
 */
class AudioRouteExecutor {

    //The main thread handler used for delayed notifications.
    private MainHandlerWrapper handler;
    //Tracks whether a bluetooth device is currently connected, as reported by the calls SDK device events.
    private boolean bluetoothEnabled;

    //#################################################################################################################################
    //#################################################################################################################################

    interface RouteListener{
        void onRouteChange(CallsManager.AudioDevice newRoute);
        void onDeviceStateChange(CallsManager.AudioDevice device, boolean isConnected);
    }

    //The current audio route or device.
    private AudioRouteDevice currentRoute = AudioRouteDevice.unknown;

    //The Audio Manager from the OS.
    private AudioManager audioManager;
    //The listener for route change.
    private RouteListener listener;

    //The runnable that will be posted, if the bluetooth device was connected just now with a delay of 500ms and will notify the callback for this event.
    private Runnable bluetoothEnabledRunnable = new Runnable() {
                @Override
                public void run() {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"AudioRouteExecutor:bluetoothEnabledRunnable() invoked");

                    listener.onDeviceStateChange(CallsManager.AudioDevice.BLUETOOTH,true);
                }
            };
    //#################################################################################################################################
    //#################################################################################################################################

    /**
     * The constructor for this class.
     * @param audioManager The audio manager that will be used to determine the audio state of the OS.
     * @param listener The listener notified about route and device changes.
     */
    AudioRouteExecutor(AudioManager audioManager, RouteListener listener){
        this.audioManager = audioManager;
        this.listener = listener;

        handler = new MainHandlerWrapper(Looper.getMainLooper());
    }

    /**
     * Route as reported by the SDK events. earpiece covers both the earpiece and a wired headset.
     */
    enum AudioRouteDevice{
        earpiece(0),
        bluetooth(2),
        speaker(1),
        unknown(-1);

        private int value;

        AudioRouteDevice(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Converts from calls sdk audio device - to Solvidor audio device
     * @param device The device to convert
     * @return The matching audio device, or UNKNOWN if there is none.
     */
    private CallsManager.AudioDevice toCallsDevice(AudioRouteDevice device){
        CallsManager.AudioDevice audioDevice = CallsManager.AudioDevice.UNKNOWN;

        switch (device){
            case bluetooth:
                audioDevice = CallsManager.AudioDevice.BLUETOOTH;
                break;
            case earpiece:
                //The earpiece route is reported as headset when a wired headset is connected.
                audioDevice = CallsManager.AudioDevice.HEADSET;
                //If the headset is not available then its earpiece.
                if(!isDeviceAvailable(audioDevice)){
                    audioDevice = CallsManager.AudioDevice.EARPIECE;
                }
                break;
            case speaker:
                audioDevice = CallsManager.AudioDevice.SPEAKER;
                break;
        }
        return audioDevice;
    }

    /**
     * Updates the route to the given audio device.
     * @param newRoute The new route.
     */
    private void updateRoute(AudioRouteDevice newRoute){
        // Set before notifying, so a listener calling getCurrentDevice already sees the new route.
        currentRoute = newRoute;

        listener.onRouteChange(toCallsDevice(newRoute));
    }
    /**
     * Routes the audio to the specific given route.
     * If this specific route is not supported with calls-sdk, it will throw an exception. Users of this class are responsible for using only supported routes.
     * @param device The device you want to do the routing on.
     */
    void changeRoute(final CallsManager.AudioDevice device){
        // Only issues the request; the route becomes current when the matching CallState event
        // arrives. HEADSET and EARPIECE send the same request here.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"AudioRouteExecutor:changeRoute() invoked. currentRouting: " + currentRoute + ", newDevice: " + device);

        switch (device) {
            case SPEAKER:
                TorsarixApiProxy.getInstance().routeAudioThroughSpeaker();
                break;

            case HEADSET:
            case EARPIECE:
                TorsarixApiProxy.getInstance().routeAudioThroughEarpiece();
                break;

            case BLUETOOTH:
                TorsarixApiProxy.getInstance().routeAudioThroughBluetooth();
                break;

            default:
                // UNKNOWN or any other value ends here, so callers must pass only the four devices
                // above.
                throw new AudioRoutingException("Unsupported route: " + device);
        }
    }

    /**
     * Check if the specific given device is currently available with the OS framework.
     * @param device The device you want to check if its available or not.
     * @return TRUE if the device is currently available. FALSE otherwise.
     */
    boolean isDeviceAvailable(CallsManager.AudioDevice device) {
        // Only HEADSET and BLUETOOTH can be unavailable; SPEAKER and EARPIECE always report true,
        // so a routing table ending with one of them always yields a route.
        if (device == CallsManager.AudioDevice.HEADSET) {
            return audioManager.isWiredHeadsetOn();
        }
        if (device == CallsManager.AudioDevice.BLUETOOTH) {
            // false until the first DeviceState_BluetoothEnabled event; not cleared by resetRoute.
            return bluetoothEnabled;
        }
        return true;
    }

    /**
     * Returns the current audio route device.
     * @return The current audio route device, or UNKNOWN if no route is set.
     */
    CallsManager.AudioDevice getCurrentDevice(){
        return toCallsDevice(currentRoute);
    }

    /**
     * Invoked when a new event from calls SDK is received.
     * @param torsarixEventObject the event received.
     */
    void onVoipEvent(VoipStateRecordCopy torsarixEventObject){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"AudioRouteExecutor:C() torsarixEventObject: " + torsarixEventObject);

        eVoipState state = torsarixEventObject.getState();
        switch(state){
            //Audio is now routed through bluetooth.
            case CallState_BluetoothOn:
            updateRoute(AudioRouteDevice.bluetooth);
            break;

            //The bluetooth device was disconnected; continues to notify the listener.
                case DeviceState_BluetoothDisabled:
                    bluetoothEnabled = false;

                //Bluetooth is no longer usable, so the listener is notified and may choose another route.
                case CallState_BluetoothOff:
                    // CallState_BluetoothOff notifies without changing bluetoothEnabled.
                    listener.onDeviceStateChange(CallsManager.AudioDevice.BLUETOOTH,false);
                    break;

                case DeviceState_BluetoothEnabled:
                    bluetoothEnabled = true;

                    //We have to post this with a delay.
                    /*When a bluetooth device connects, calls sdk sends an event with
                    * DeviceState_BluetoothEnabled, but the device may not be ready to accept audio yet.*/
                    handler.postDelayed(bluetoothEnabledRunnable,500);
                    break;

                case CallState_EarpieceOn:
                updateRoute(AudioRouteDevice.earpiece);
                break;

                case CallState_SpeakerOn:
                updateRoute(AudioRouteDevice.speaker);
                break;

                case DeviceState_HeadsetChange:
                CallsManager.AudioDevice device = CallsManager.AudioDevice.HEADSET;

                // The connection state comes from AudioManager, not from the event.
                boolean isConnected = isDeviceAvailable(device);
                listener.onDeviceStateChange(device,isConnected);
                break;

            // Other states do not affect routing.
            default:
        }
    }

    /**
     * Resets the route - used after a call is ended.
     */
    void resetRoute(){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"AudioRouteExecutor:resetRoute() invoked.");

        // After this, isRouteActive is false for every device until the next CallState event.
        currentRoute = AudioRouteDevice.unknown;
        TorsarixApiProxy.getInstance().setBluetoothOff();
        TorsarixApiProxy.getInstance().restartMedia();
    }

    /**
     * Check if the specific given route is active.
     * @param device The device we need to check if it is currently active.
     * @return true if the device is the current active device. false otherwise.
     */
    boolean isRouteActive(final CallsManager.AudioDevice device){
        // HEADSET and EARPIECE both map to earpiece, so asking for either is true while the other
        // is routed.
        switch (device){
            case BLUETOOTH:
                return currentRoute == AudioRouteDevice.bluetooth;

            case SPEAKER:
                return currentRoute == AudioRouteDevice.speaker;

            case HEADSET:
            case EARPIECE:
                return currentRoute == AudioRouteDevice.earpiece;

            default:
                return false;
        }
    }
}
