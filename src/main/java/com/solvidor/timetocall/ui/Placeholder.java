/*
 * Declares an empty final class with no members.
 */
package com.solvidor.timetocall.ui;

public final class Placeholder {
}
