/*
 * Runs a native executable from the app's native library directory on its own thread, passing the
 * primary, server and secondary settings on its command line. Two StreamGobbler threads feed
 * stdout and stderr lines into handleOutputLine, which filters them by substring and logs them
 * with the primary and secondary values masked. A marker line seen while no server is configured
 * makes it start PrideVexService with an action. interrupt() destroys the process and kills it by
 * file before the normal thread interrupt. I/O or interrupt failures in run also report to the
 * callback.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.toofansshvpn.core.vpnutils.StreamGobbler;
import app.pridevex.vpncore.toofansshvpn.core.vpnutils.VpnUtils;
import app.pridevex.vpncore.toofansshvpn.service.PrideVexService;
import app.pridevex.vpncore.toofansshvpn.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class NativeProcessThread2 extends Thread implements PrefKeys {

    public static final String logTag = StringDecoder.decode("", "");
    public final Context context;
    public final VpnSettings settings;
    /**
     * run sets these and interrupt clears them. Both are null-checked, so calling interrupt before
     * run or twice skips the cleanup.
     */
    public Process runningProcess;
    public File binaryFile;
    /**
     * Must not be null; the constructor throws otherwise, so run calls it without a check.
     */
    public final Callback listener;

    public interface Callback {
        void onFailure();
    }

    public NativeProcessThread2(Context context, Callback listener) {
        this.context = context;
        settings = VpnSettings.getInstance(context);
        if (listener == null) throw new NullPointerException();
        this.listener = listener;
    }

    /**
     * Writes nothing unless the network is available and logging is enabled. The trim is applied
     * only when masking took place.
     */
    private void logOutputLine(String line) {
        if (AppEnvironment.isNetworkAvailable(context) && AppLog.isEnabled()) { // only write to log if connected and logging enabled
            // hide primary/secondary servers from log
            if (line.contains(settings.resolveSetting(KEY_PRIMARY)) || line.contains(settings.resolveSetting(KEY_SECONDARY))) {
                // Each occurrence of the primary value is replaced by
                // FileUtils.repeatPerCharacter's rendering of it, and then the same is done for
                // the secondary value.
                String masked = line.replace(settings.resolveSetting(KEY_PRIMARY), FileUtils.repeatPerCharacter(settings.resolveSetting(KEY_PRIMARY)));
                line = masked.replace(settings.resolveSetting(KEY_SECONDARY), FileUtils.repeatPerCharacter(settings.resolveSetting(KEY_SECONDARY))).trim();
            }
            if (!line.contains(StringDecoder.decode("", "")) && AppEnvironment.isNetworkAvailable(context)
                    && !line.contains(StringDecoder.decode("", "")))
                AppLog.info(line);
        }
    }

    /**
     * Called from both reader threads. Lines with the first marker that lack the second are
     * logged. Separately, the service-start branch fires only when the server setting is empty and
     * logging is enabled.
     */
    public final void handleOutputLine(String line) {
        if (line.contains(StringDecoder.decode("", ""))) {
            if (!line.contains(StringDecoder.decode("", "")))
                logOutputLine(line);
        }

        if (line.contains(StringDecoder.decode("", "")) && settings.resolveSetting(KEY_SERVER).isEmpty()) {
            if (AppLog.isEnabled()) {
                logOutputLine(StringDecoder.decode("", ""));
                context.startService(new Intent(context, PrideVexService.class).setAction(StringDecoder.decode("", "")));
            }
        }
    }

    public void interrupt() {
        try {
            if (runningProcess != null) {
                runningProcess.destroy();
                runningProcess = null;
            }
        } catch (Exception e) {
        }
        try {
            if (binaryFile != null) {
                // Kills any process still tied to the binary after destroy(), then the standard
                // thread interrupt follows.
                VpnUtils.killProcess(binaryFile);
                binaryFile = null;
            }
        } catch (Exception e) {
        }
        super.interrupt();
    }

    @Override
    public final void run() {
        try {
            String libDir = context.getApplicationInfo().nativeLibraryDir;
            binaryFile = new File(libDir, StringDecoder.decode("", ""));
            // launch the bundled native binary with the configured endpoints
            runningProcess = Runtime.getRuntime().exec(
                    binaryFile.getCanonicalPath() + StringDecoder.decode("", "") +
                            settings.resolveSetting(KEY_PRIMARY) + StringDecoder.decode("", "") +
                            StringDecoder.decode("", "") + settings.resolveSetting(KEY_SERVER) + " " + settings.resolveSetting(KEY_SECONDARY) + " " + StringDecoder.decode("", ""));

            // Both pipes are drained on separate threads so that neither fills up and stalls the
            // process.
            final Thread outputReader = new StreamGobbler(runningProcess.getInputStream(), line -> handleOutputLine(line));
            final Thread errorReader = new StreamGobbler(runningProcess.getErrorStream(), line -> handleOutputLine(line));

            outputReader.start();
            errorReader.start();

            // Blocks until the process exits. An interrupt during the wait lands in the catch
            // below.
            runningProcess.waitFor();

        } catch (IOException | InterruptedException e) {
            interrupt();
            logOutputLine(StringDecoder.decode("", "") + e.getMessage());
            listener.onFailure();
        } catch (Exception e) {
            // Any other exception is only logged, and onFailure is not called.
            AppLog.error(StringDecoder.decode("", "") + e.getMessage());
        }
    }
}
