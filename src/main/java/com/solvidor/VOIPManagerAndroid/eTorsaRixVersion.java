/*
 * Lists variants, each pairing a numeric version with a prefix string that here equals the
 * constant's own name, and nests the outcomes with which an Nqt run can finish.
 */
package com.solvidor.VOIPManagerAndroid;

public enum eTorsaRixVersion {
	VM(0,"VM"), 
	VME(1, "VME"),
	VM_TORSARIX_UI(2,"VM_TORSARIX_UI"),
	VME_BRAZIL(3,"VME_BRAZIL");
	
    private final String mPrefix;
    private final int mVersion;
    
    /**
     * @return the prefix
     */
    public String getPrefix() {
		return mPrefix;
	}
    
    /**
     * @return the version
     */
	public int getVersion() {
		return mVersion;
	}

	private eTorsaRixVersion(int version, String prefix) {
        this.mPrefix = prefix;
        this.mVersion = version;
    }

    /**
     * These values carry no codes, so any numeric form of them is the ordinal and changes if the
     * declaration order changes.
     */
    public enum eNQTFinishedReasons
    {
       NqtFinished,
       NqtCancelledByUser,
       NqtTimeout,
       NqtAlreadyRunning,
       NqtCancelledByGSM,
       NqtCancelledByNetworkChange,
       NqtCancelledByUITimer
    }
}
