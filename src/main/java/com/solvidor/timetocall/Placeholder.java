/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.solvidor.timetocall;

public final class Placeholder {
}
