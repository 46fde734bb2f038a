package com.solvidor.infrastructure.loggly;

/**
 * Empty marker class.
 */
public final class LogglyMarkerA {
}
