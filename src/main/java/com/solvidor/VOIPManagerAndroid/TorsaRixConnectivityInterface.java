package com.solvidor.VOIPManagerAndroid;

/**
 * GetConnectionType returns one of 0, 1 or 2 from TorsaRixDefaults.TorsaRixConectionType.
 */
public interface TorsaRixConnectivityInterface {

    /**
     * Return the current connection type.
     *
     * @return one of the constants of TorsaRixDefaults.TorsaRixConectionType;
     */
    int GetConnectionType();
    
    /**
     * Disable/enable WIFI.
     * 
     * @param enabled true to enable the WIFI and false to disable it.
     */
    boolean setWifiEnabled(boolean enabled);

}
