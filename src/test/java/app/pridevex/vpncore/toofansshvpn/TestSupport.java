/*
 * Helpers for the Robolectric tests: a bounded polling wait and a factory for the local stub HTTP
 * server.
 */
package app.pridevex.vpncore.toofansshvpn;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import stubserver.LocalServer;

// Waits for work done on other threads, running the main looper meanwhile.
public final class TestSupport {
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms cap the wait near five seconds; on timeout it returns false instead
        // of throwing, so callers must assert it.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    public static LocalServer server() throws Exception {
        // Port 0 lets the system pick a free port, read back through base(); the caller must close
        // the server.
        return new LocalServer(Paths.get("stubs/data"), 0);
    }
}
