/*
 * Maps network types to and from the strings OFF_NET and ON_NET.
 */
package com.solvidor.messaging;

public enum NetworkType2 {

    Offnet("OFF_NET"),
    Onnet("ON_NET");

    private final String version;

    NetworkType2(String version){
        this.version = version;
    }

    public String getType() {
        return this.version;
    }


    /**
     * Matching ignores case. A null or unrecognised value falls back to Onnet, so OFF_NET is the
     * only input that yields Offnet.
     */
    public static NetworkType2 getType(String version){

        NetworkType2 result = Onnet;

        if (Onnet.version.equalsIgnoreCase(version)){
            return Onnet;
        }
        else if (Offnet.version.equalsIgnoreCase(version)){
            return Offnet;
        }

        return result;
    }
}
