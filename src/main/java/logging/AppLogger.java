/*
 * Sends messages to the Android log under the single AvSdk tag at debug, info, warn and error
 * levels, with warn and error optionally carrying a throwable's stack trace.
 */
package logging;

import android.util.Log;

/**
 * The SDK's log: every message goes to the Android log under one tag.
 */
public final class AppLogger {
    private static final String TAG = "AvSdk";

    private AppLogger() {
    }

    public static final class ErrorLogger {
        private ErrorLogger() {
        }

        public static void debug(String message) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(TAG, String.valueOf(message));
        }

        public static void info(String message) {
            Log.i(TAG, String.valueOf(message));
        }

        public static void warn(String message) {
            Log.w(TAG, String.valueOf(message));
        }

        public static void warn(String message, Throwable error) {
            Log.w(TAG, String.valueOf(message), error);
        }

        public static void error(String message) {
            Log.e(TAG, String.valueOf(message));
        }

        public static void error(String message, Throwable error) {
            Log.e(TAG, String.valueOf(message), error);
        }
    }
}
