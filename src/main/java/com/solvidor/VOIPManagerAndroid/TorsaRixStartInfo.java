/*
 * Plain holder for call start settings: int fields named for call tones and for hold or waiting
 * alerts, plus push token and push call details, all set directly.
 */
package com.solvidor.VOIPManagerAndroid;

public class TorsaRixStartInfo {
  public int alertResource;
  public int ringingResource;
  public int busyResource;
  public int holdResource;
  public int beginHoldResource;
  public int endHoldResource;
  public int endCallResource;
  public int alertCallWaitingResource;
  public int alertNewCallWaitingResource;
  public int ringingCallWaitingResource;

  public String pushToken;
  public String pushCallId;
  public boolean callFromPush;
}
