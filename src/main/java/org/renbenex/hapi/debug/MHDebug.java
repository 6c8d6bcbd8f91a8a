/*
 * Static debug logging: log calls go to logIfDebug, which, when logging is switched on, prefixes
 * the message with the calling code's simple class name, method, thread id and local time, then
 * writes it to logcat in 4000-character chunks. findDebugLocationFromStackTrace picks the caller
 * as the frame just past the outermost debug-class frame. Registered external loggers get every
 * message whether or not logging is on. The loggable flag and the logger list are shared static
 * state.
 */
package org.renbenex.hapi.debug;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.util.MHDateUtil;

public class MHDebug {

  /**
   * Off by default; gates only logcat output and logFullStackTrace, not the external loggers.
   */
  private static boolean mIsLoggable = false;

  public static void setLoggable(boolean isLoggable) {
    mIsLoggable = isLoggable;
  }

  private static List<MHExternalLogger> mExternalLoggers = new ArrayList<MHDebug.MHExternalLogger>();

  public static void resetExternalLoggers() {
    mExternalLoggers.clear();
  }

  /**
   * Appends rather than replaces, so registering the same logger twice makes it receive each
   * message twice.
   */
  public static void setExternalLogger(MHExternalLogger externalLogger) {
    mExternalLoggers.add(externalLogger);
  }

  public static void log(String message) {
    // An empty tag makes logIfDebug add no leading space before the location prefix.
    log("", message);
  }

  public static void log(String tag, String message) {
    logIfDebug(tag, message);
  }

  protected static void logIfDebug(String tag, String message) {

    if (mIsLoggable) {
      // The trace is captured here so its frames include this class's methods, which
      // findDebugLocationFromStackTrace uses to locate the caller.
      StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
      String package_name = "HAPI";
      try {
        package_name = RenbeNex.getContext().getPackageName();
      } catch (MHHapiException e) {
        Log.e("HAPI", e.getMessage(), e);
      }

      // With tag "Sync", the line starts "Sync Foo -> bar : ..."; with no tag there is no leading
      // space.
      String append = TextUtils.isEmpty(tag) ? "" : " ";

      int index = findDebugLocationFromStackTrace(stackTraceElements);

      // When no debug frame is found the index is Integer.MAX_VALUE, so this test fails and the
      // message is logged without a location prefix.
      if (stackTraceElements.length > index) {
        StackTraceElement element = stackTraceElements[index];
        String className = element.getClassName();

        // Keeps only the simple class name, so "org.renbenex.hapi.Foo" becomes "Foo". Nested
        // classes keep their "$" suffix.
        String[] strings = element.getClassName().split("\\.");

        if (strings.length >= 1) {
          className = strings[strings.length - 1];
        }

        String date_time = MHDateUtil.formatDate(new Date(), "yyyy/MM/dd h:mm:ss", MHDateUtil.getLocalTimeZoneAbbr());

        append = append + className + " -> " + element.getMethodName() + " : " + android.os.Process.myTid() + " : " + date_time + " : ";
      }

      androidDebugLogger(package_name, tag + append + message);
    }

    // Runs even when logging is off; loggers get the tag joined directly to the message, with no
    // separator and no location prefix.
    for (MHExternalLogger externalLogger : mExternalLoggers) {
      externalLogger.log(tag, tag + message);
    }
  }

  protected static void androidDebugLogger(String tag, String msg) {
    androidDebugLogger(tag, msg, 0);
  }

  /**
   * Logs the message in chunks of PRINT_AT_A_TIME characters, since logcat truncates long lines.
   */
  protected static void androidDebugLogger(String tag, String total_msg, final int count) {
    int max_length = total_msg.length();

    // For a 9000-character message: call 0 logs 0–4000, call 1 logs 4000–8000, call 2 logs
    // 8000–9000 and stops since 9000 is not greater than 12000.
    int max_index = (count + 1) * PRINT_AT_A_TIME;

    int start_index = count * PRINT_AT_A_TIME;

    boolean continue_after = max_length > max_index;

    int end_index = Math.min(max_index, max_length);

    String msg = total_msg.substring(start_index, end_index);

    Log.d(tag, msg);

    if (continue_after) {
      androidDebugLogger(tag, total_msg, count + 1);
    }

  }

  protected static final int PRINT_AT_A_TIME = 4000;

  private static int findDebugLocationFromStackTrace(
      StackTraceElement[] stackTraceElements) {
    // Integer.MAX_VALUE means no debug-class frame was found.
    int base_index = Integer.MAX_VALUE;

    // Scans from the outermost frame inward, so the first match is the outermost debug frame and
    // the next index is its caller; with frames getStackTrace, logIfDebug, log(tag,msg), log(msg),
    // Foo.bar it returns 4, Foo.bar.
    for (int i = stackTraceElements.length - 1; i >= 0; i--) {

      StackTraceElement stackTraceElement = stackTraceElements[i];

      String className = stackTraceElement.getClassName();

      if (className.contains("MTDebug") || className.contains("MHDebug")) {
        base_index = i + 1;

        break;
      }

    }

    return base_index;
  }

  public static void logFullStackTrace() {

    if (!mIsLoggable) {
      return;
    }

    StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

    for (StackTraceElement stackTraceElement : stackTraceElements) {

      // Each element passes through log, so every line also carries this method's caller as its
      // location.
      log("STACK TRACE ELEMENT: " + stackTraceElement);
    }

  }

  public interface MHExternalLogger {

    public void log(String tag, String message);

  }

}
