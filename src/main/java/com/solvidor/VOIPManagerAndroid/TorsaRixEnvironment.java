/*
 * Exposes build identifiers as public string constants.
 */
package com.solvidor.VOIPManagerAndroid;

public class TorsaRixEnvironment {
  public static final String TorsaRixBuildVersion = "730";
  public static final String TorsaRixGitCommit = "5f1b9679b32e83c951755b44b4f696ed2e205d50";
}
