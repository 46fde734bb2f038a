/*
 * Mutable pair of a park id and a park state. It starts as NO_PARK with id 0 until the setters
 * change it.
 */
package com.solvidor.calls;

public class CallParkState {

    private long parkId;
    private ParkState parkState = ParkState.NO_PARK;

    public long getParkId() {
        return parkId;
    }

    public ParkState getParkState() {
        return parkState;
    }

    public void setParkId(long parkId) {
        this.parkId = parkId;
    }

    public void setParkState(ParkState parkState) {
        this.parkState = parkState;
    }

    public enum ParkState {
        NO_PARK,
        STARTED,
        SUCCESSFUL,
        FAILED;
    }
}
