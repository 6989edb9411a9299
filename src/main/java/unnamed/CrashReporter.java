/*
 * Installs a process-wide uncaught-exception handler. It logs the exception at error level, tagged
 * with the package name and naming the thread, and then passes the exception to the handler that
 * was installed before it, for example the platform default that ends the process.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

// Logs uncaught exceptions before handing them on to the previous handler.
public final class CrashReporter {
    public static void install(Application application) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // If a Reporter is already the default handler, install does nothing, so the handler never
        // wraps a Reporter.
        if (previous instanceof Reporter) return;
        Thread.setDefaultUncaughtExceptionHandler(new Reporter(application.getPackageName(), previous));
    }

    public static final class Reporter implements Thread.UncaughtExceptionHandler {
        public final String tag;
        public final Thread.UncaughtExceptionHandler previous;

        public Reporter(String tag, Thread.UncaughtExceptionHandler previous) {
            this.tag = tag;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            Log.e(tag, "Uncaught exception in " + thread.getName(), error);
            if (previous != null) previous.uncaughtException(thread, error);
        }
    }
}
