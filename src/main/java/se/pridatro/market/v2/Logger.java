/*
 * Sends log calls to logcat and, for the remote set, also to an upload queue. Two LevelSets hold
 * one Level per Severity. A Level prints at the matching logcat priority. When the Level is remote
 * and the context is set, it also builds a MessageFrameObject with device and app data and hands
 * it to LogJob. The single-letter fields are the local Levels, and every Level reads the one
 * static context.
 */
package se.pridatro.market.v2;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import se.pridatro.market.v2.com.logging.Severity;
import se.pridatro.market.v2.com.logging.messages.MessageFrameObject;
import se.pridatro.market.v2.services.housekeeping.LogJob;
import se.pridatro.snakebyte.BuildConfig;

/**
 * Logging for the whole app. {@link #local()} writes to android.util.Log; {@link #remote()} also
 * frames each message as a MessageFrameObject and queues it for upload by LogJob.
 */
public class Logger {

    private static final String TAG = "Pridatro";
    /**
     * volatile so a context set on the main thread is seen by logging on other threads; until it
     * is set, remote Levels only write to logcat.
     */
    private static volatile Context context;

    /**
     * Both sets are built once, and every call to local() or remote() returns the same instance.
     */
    private static final LevelSet LOCAL = new LevelSet(false);
    private static final LevelSet REMOTE = new LevelSet(true);

    /** Short local forms. */
    public static final Level d = LOCAL.DEBUG;
    public static final Level i = LOCAL.INFO;
    public static final Level w = LOCAL.WARNING;
    public static final Level e = LOCAL.ERROR;
    public static final Level c = LOCAL.CRITICAL;

    /** Remote logs are queued only once the application context is known. */
    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static LevelSet local() {
        return LOCAL;
    }

    public static LevelSet remote() {
        return REMOTE;
    }

    public static class LevelSet {
        public final Level VERBOSE;
        public final Level DEBUG;
        public final Level INFO;
        public final Level WARNING;
        public final Level ERROR;
        public final Level CRITICAL;

        LevelSet(boolean remote) {
            VERBOSE = new Level(Severity.VERBOSE, remote);
            DEBUG = new Level(Severity.DEBUG, remote);
            INFO = new Level(Severity.INFO, remote);
            WARNING = new Level(Severity.WARNING, remote);
            ERROR = new Level(Severity.ERROR, remote);
            CRITICAL = new Level(Severity.CRITICAL, remote);
        }

        public void log(String tag, Severity severity, String msg, Throwable t) {
            level(severity).log(tag, msg, t);
        }

        public void log(String tag, Severity severity, String msg) {
            level(severity).log(tag, msg, null);
        }

        /**
         * Maps each Severity to its field, and CRITICAL or any value not listed falls to CRITICAL.
         * A null severity throws NullPointerException from the switch.
         */
        private Level level(Severity severity) {
            switch (severity) {
                case VERBOSE: return VERBOSE;
                case DEBUG: return DEBUG;
                case INFO: return INFO;
                case WARNING: return WARNING;
                case ERROR: return ERROR;
                default: return CRITICAL;
            }
        }
    }

    public static class Level {
        private final Severity severity;
        private final boolean remote;

        Level(Severity severity, boolean remote) {
            this.severity = severity;
            this.remote = remote;
        }

        public void log(String msg) {
            log(TAG, msg, null);
        }

        public void log(Throwable t) {
            log(TAG, String.valueOf(t), t);
        }

        public void log(String msg, Throwable t) {
            log(TAG, msg, t);
        }

        public void log(String tag, String msg) {
            log(tag, msg, null);
        }

        public void log(String tag, String msg, Throwable t) {
            // A null message is logged as the text "null", both in logcat and in the frame.
            String text = msg == null ? "null" : msg;
            // Logcat gets the stack trace appended to the text, while the frame keeps message and
            // trace in separate fields. Example: msg "x" with an IOException prints "x", a
            // newline, then the trace.
            Log.println(priority(), tag, t == null ? text : text + "\n" + Log.getStackTraceString(t));
            // Checked on each call, so remote logs made before setContext are printed but never
            // queued.
            if (remote && context != null) {
                LogJob.Companion.queueLog(context, frame(tag, text, t));
            }
        }

        private MessageFrameObject frame(String tag, String msg, Throwable t) {
            MessageFrameObject frame = new MessageFrameObject();
            frame.severity = severity.name();
            frame.tag = tag;
            frame.message = msg;
            if (t != null) {
                StringWriter trace = new StringWriter();
                // printStackTrace fills the StringWriter with the full trace, causes included.
                t.printStackTrace(new PrintWriter(trace));
                frame.stackTrace = trace.toString();
            }
            // Taken when the frame is built, which is when the message is logged, in milliseconds
            // since the epoch.
            frame.timestamp = System.currentTimeMillis();
            frame.device = Build.MANUFACTURER + " " + Build.MODEL;
            frame.osVersion = Build.VERSION.RELEASE;
            frame.appVersion = BuildConfig.VERSION_NAME;
            return frame;
        }

        /**
         * CRITICAL and any value not listed print at ASSERT, logcat's highest priority.
         */
        private int priority() {
            switch (severity) {
                case VERBOSE: return Log.VERBOSE;
                case DEBUG: return Log.DEBUG;
                case INFO: return Log.INFO;
                case WARNING: return Log.WARN;
                case ERROR: return Log.ERROR;
                default: return Log.ASSERT;
            }
        }
    }
}
