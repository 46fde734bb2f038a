package com.solvidor.calls;

/**
 * Empty stub class.
 */
@SuppressWarnings({"unused"})
public class CallsStubH {
}
