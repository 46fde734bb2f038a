/*
 * Generic wrapper around one extra-data object that forwards hasData to it.
 */
package com.solvidor.messaging.netwotk.extraData;

import lombok.Getter;

public class ExtraDataHolder<T extends ExtraData>  {

    @Getter
    private final T extraData;

    public ExtraDataHolder(T extraData){
        this.extraData =  extraData;
    }

    /**
     * Throws NullPointerException if the holder was built with null.
     */
    public boolean hasData(){
        return extraData.hasData();
    }
}
