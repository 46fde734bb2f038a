package com.solvidor.VOIPManagerAndroid;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static helpers that write to logcat under the tag TorsaRix_API. Each line is prefixed with the
 * level, a per-thread context and the scope indentation.
 */
public class TorsaRixLogger {

  /**
   * The levels of log messages.
   */
  public enum TorsaRixLogLevel {
    /**
     * The values are distinct bits, and All is the 0xFF mask over them.
     */
    TorsaRixLogLevel_Disabled(0x0),

    /** Messages with this level are logged even when logging is disabled */
    TorsaRixLogLevel_Critical(0x1),

    /** Messages with this level report errors */
    TorsaRixLogLevel_Error(0x2),

    /**
     * Messages with this level should be warning about possible issues that may lead to a system malfunction
     */
    TorsaRixLogLevel_Warn(0x4),

    /**
     * Messages with this level are mostly useful for debugging issues
     */
    TorsaRixLogLevel_Debug(0x8),

    /**
     * Messages with this level may be logged to make it easier to trace issues
     */
    TorsaRixLogLevel_Info(0x10),

    /**
     * Messages with this level are useful while tracing issues and are very low-profile
     */
    TorsaRixLogLevel_Trace(0x20),

    /**
     * Messages with this level carry large amounts of data
     */
    TorsaRixLogLevel_Stream(0x40),

    /**
     * Mask of all levels
     */
    TorsaRixLogLevel_All(0xFF);

    private int _value;

    TorsaRixLogLevel(int value) {
      this._value = value;
    }

    /**
     * Names are padded to five characters so the level column lines up.
     */
    @Override
    public String toString() {
      String result;
      switch (this) {
        case TorsaRixLogLevel_Error:
          result = "ERROR";
          break;
        case TorsaRixLogLevel_Critical:
          result = "CRTCL";
          break;
        case TorsaRixLogLevel_Warn:
          result = "WARN ";
          break;
        case TorsaRixLogLevel_Debug:
          result = "DEBUG";
          break;
        case TorsaRixLogLevel_Info:
          result = "INFO ";
          break;
        case TorsaRixLogLevel_Trace:
          result = "TRACE";
          break;
        case TorsaRixLogLevel_Stream:
          result = "STRM ";
          break;
        default:
          result = "N/A";
          break;
      }
      return result;
    }

    public int value() {
      return this._value;
    }
  }

  // Per-thread log context and scope indentation
  private static ThreadLocal<String> context = new ThreadLocal<String>();
  private static ThreadLocal<String> scopePrefix = new ThreadLocal<String>();

  static {
    // This sets the values only for the thread that loads the class. Every other thread starts
    // with null, which logMessage and pushScope treat as empty.
    context.set("");
    scopePrefix.set("");
  }

  public static void LogStream(String message) {
    // Index 3 is taken as the frame of the code that called this logger method, and every public
    // Log method uses the same index. A wrapper between the caller and these methods changes which
    // method gets reported.
    String fulltrace = Thread.currentThread().getStackTrace()[3].getClassName();
    String trace = fulltrace.substring(fulltrace.lastIndexOf('.') + 1);
    String func = Thread.currentThread().getStackTrace()[3].getMethodName();
    logMessage(TorsaRixLogLevel.TorsaRixLogLevel_Stream, trace, func, message);
  }

  /**
   * Parameters are name/value pairs, and an odd count drops them all. Example: ("isBright",
   * "true") logs "acquireScreenWakeLock(isBright=true)" with position "enter".
   */
  public static void LogScopeEnter(String... parameters) {
    StringBuilder paramString = new StringBuilder();
    if (parameters.length > 0 && parameters.length % 2 == 0) {
      paramString.append('(');
      for (int i = 0; i < parameters.length; i = i + 2) {
        String name = parameters[i];
        String value = parameters[i + 1];
        paramString.append(name);
        paramString.append('=');
        paramString.append(value);
        paramString.append(',');
      }
      paramString.deleteCharAt(paramString.length() - 1);
      paramString.append(')');
    }
    StackTraceElement stackTrace[] = Thread.currentThread().getStackTrace();
    String fulltrace = stackTrace[3].getClassName();
    String trace = fulltrace.substring(fulltrace.lastIndexOf('.') + 1);
    final String func = stackTrace[3].getMethodName();
    // The enter line is logged before pushScope and the exit line after popScope, so both lines of
    // a method share the same indentation.
    logTrace(trace, func + paramString, "enter");
    pushScope();
  }

  public static void LogScopeExit() {
    popScope();
    StackTraceElement stackTrace[] = Thread.currentThread().getStackTrace();
    String fulltrace = stackTrace[3].getClassName();
    String trace = fulltrace.substring(fulltrace.lastIndexOf('.') + 1);
    String func = stackTrace[3].getMethodName();
    logTrace(trace, func, "exit");
  }

  public static void LogError(String aMessage, Exception e) {
    String fulltrace = Thread.currentThread().getStackTrace()[3].getClassName();
    String trace = fulltrace.substring(fulltrace.lastIndexOf('.') + 1);
    String func = Thread.currentThread().getStackTrace()[3].getMethodName();
    StringWriter ex = new StringWriter();
    // The message, the exception text and the full stack trace go into a single log call.
    e.printStackTrace(new PrintWriter(ex, true));
    logMessage(TorsaRixLogLevel.TorsaRixLogLevel_Error, trace, func, aMessage + " Exception:" + e.getMessage() + " Trace: " + ex.getBuffer().toString());
  }

  public static void LogError(String aMessage) {
    String fulltrace = Thread.currentThread().getStackTrace()[3].getClassName();
    String trace = fulltrace.substring(fulltrace.lastIndexOf('.') + 1);
    String func = Thread.currentThread().getStackTrace()[3].getMethodName();
    logMessage(TorsaRixLogLevel.TorsaRixLogLevel_Error, trace, func, aMessage);
  }

  public static void LogDebug(String aMessage) {
    String fulltrace = Thread.currentThread().getStackTrace()[3].getClassName();
    String trace = fulltrace.substring(fulltrace.lastIndexOf('.') + 1);
    String func = Thread.currentThread().getStackTrace()[3].getMethodName();
    logMessage(TorsaRixLogLevel.TorsaRixLogLevel_Debug, trace, func, aMessage);
  }

  public static void LogInfo(String aMessage) {
    String fulltrace = Thread.currentThread().getStackTrace()[3].getClassName();
    String trace = fulltrace.substring(fulltrace.lastIndexOf('.') + 1);
    String func = Thread.currentThread().getStackTrace()[3].getMethodName();
    logMessage(TorsaRixLogLevel.TorsaRixLogLevel_Info, trace, func, aMessage);
  }

  public static void LogWarn(String aMessage) {
    String fulltrace = Thread.currentThread().getStackTrace()[3].getClassName();
    String trace = fulltrace.substring(fulltrace.lastIndexOf('.') + 1);
    String func = Thread.currentThread().getStackTrace()[3].getMethodName();
    logMessage(TorsaRixLogLevel.TorsaRixLogLevel_Warn, trace, func, aMessage);
  }

  public static void LogCritical(String aMessage) {
    String fulltrace = Thread.currentThread().getStackTrace()[3].getClassName();
    String trace = fulltrace.substring(fulltrace.lastIndexOf('.') + 1);
    String func = Thread.currentThread().getStackTrace()[3].getMethodName();
    logMessage(TorsaRixLogLevel.TorsaRixLogLevel_Critical, trace, func, aMessage);
  }

  // Always logged at debug level; the given level is not used
  public static void LogDeprecated(TorsaRixLogLevel level, String functionName, String message) {
    logMessage(TorsaRixLogLevel.TorsaRixLogLevel_Debug, "DEPRECATED", functionName, message);
  }

  // Formats the message and writes it to logcat.
  private static void logMessage(TorsaRixLogLevel level, String fileName, String functionName, String message) {
    final String TAG = "TorsaRix_API";
    String finalMessage = null;
    // only log if enabled, unless log level is critical
    if (level == TorsaRixLogLevel.TorsaRixLogLevel_Critical || TorsaRixDefaultsInternal.isLogsEnabled) {
      String ctx = context.get();
      String scope = scopePrefix.get();

      if (ctx == null) {
        context.set("");
        ctx = "";
      }
      if (scope == null) {
        scopePrefix.set("");
        scope = "";
      }
      // Context is padded or cut to exactly 15 characters. Example: context "call1" at one scope
      // level gives "[DEBUG] [call1          ] ..TorsaRixDeviceManager.StartProximitySensor -
      // called".
      finalMessage = String.format("[%s] [%-15.15s] %s%s.%s - %s",
        level.toString(), ctx, scope, fileName, functionName, message);
      switch (level) {
        case TorsaRixLogLevel_Error:
        case TorsaRixLogLevel_Critical:
          Log.e(TAG, finalMessage);
          break;
        case TorsaRixLogLevel_Warn:
          Log.w(TAG, finalMessage);
          break;
        case TorsaRixLogLevel_Debug:
          Log.d(TAG, finalMessage);
          break;
        case TorsaRixLogLevel_Info:
          Log.i(TAG, finalMessage);
          break;
        case TorsaRixLogLevel_Trace:
          // Trace is written at verbose.
          Log.v(TAG, finalMessage);
          break;
        case TorsaRixLogLevel_Stream:
        case TorsaRixLogLevel_All:
        case TorsaRixLogLevel_Disabled:
          // messages with these levels are not written
          break;

      }
    }
  }

  // Sets the per-thread context shown in each log line
  public static void SetContext(String theContext) {
    // Null is stored as an empty string, so the bracketed context field is blank rather than
    // "null".
    if (theContext != null) {
      context.set(theContext);
    } else {
      context.set("");
    }
  }

  /**
   * Each level is two characters. With fewer than two left nothing changes, so an extra exit does
   * not throw.
   */
  private static void popScope() {
    String scope = scopePrefix.get();
    if (scope != null && scope.length() >= 2)
      scopePrefix.set(scope.substring(2));
  }

  private static void pushScope() {
    String scope = scopePrefix.get();
    if (scope == null)
      scope = "";
    // The prefix is capped at 30 characters, which is 15 levels. Deeper enters leave it unchanged.
    if ((scope.length() + 2) > 30) // Max... 30
      return;
    for (int i = 0; i < 2; i++) {
      scope += ".";
    }
    scopePrefix.set(scope);
  }

  private static void logTrace(String filename, String functionName, String position) {
    logMessage(TorsaRixLogLevel.TorsaRixLogLevel_Trace, filename, functionName, position);
  }

}
