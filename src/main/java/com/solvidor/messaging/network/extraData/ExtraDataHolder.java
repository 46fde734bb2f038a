package com.solvidor.messaging.network.extraData;

/** class for message with extra data
 * T must be from type ExtraData
 */
public class ExtraDataHolder<T extends ExtraData>{

    private final T extraData;

    public ExtraDataHolder(T extraData) {
        super();
        this.extraData = extraData;
    }

    /**
     * returns extra data
     * @return T
     */
    public T getExtraData() {
        return extraData;
    }

    /**
     * This delegates to the held object, so it throws when the holder was built with null.
     */
    public boolean hasData() {
        return this.extraData.hasData();
    }
}
