/*
 * Provides a static method that does nothing when called.
 */
package com.solvidor.timetocall.qa;

public class NoOpHelper
{
    public static void noOp()
    {

    }
}
