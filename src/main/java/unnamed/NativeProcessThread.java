/*
 * Runs a native binary from the app's native library directory as a child process and turns its
 * output into connection state changes. run reads the profile from VpnSettings and replaces the
 * host part of a JSON field with a resolved IP address. It writes the result to a config file
 * under the files directory, launches the binary with that file and blocks until it exits. Two
 * StreamGobbler threads feed stdout and stderr lines to handleOutputLine, which marks the
 * connection connected, asks the service to stop, or reports a stop and calls the callback.
 * interrupt destroys the process and kills the binary, and the stop branches use it for teardown.
 */
package unnamed;

import android.content.Intent;

import app.pridevex.vpncore.toofansshvpn.core.vpnutils.StreamGobbler;
import app.pridevex.vpncore.toofansshvpn.core.vpnutils.VpnUtils;
import app.pridevex.vpncore.toofansshvpn.service.PrideVexService;
import app.pridevex.vpncore.toofansshvpn.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeProcessThread extends Thread implements PrefKeys {
    public interface StopCallback {
        void onStop();
    }

    /**
     * Static but reassigned by every constructor call, so all instances share the settings of the
     * most recently built thread.
     */
    public static VpnSettings settings;
    public static final String tag = StringDecoder.decode("", "");

    public final PrideVexService service;
    public final StopCallback callback;

    /**
     * Set in run before launch; interrupt uses it to kill the running binary and then clears it.
     */
    public File binaryFile;
    /**
     * Null until exec succeeds, and null again after interrupt destroys it.
     */
    public Process process;

    /**
     * Logs only when the network is available and logging is enabled; other messages are dropped
     * silently.
     */
    public void log(String text) {
        if (AppEnvironment.isNetworkAvailable(service) && AppLog.isEnabled()) {
            AppLog.info(text);
        }
    }

    // Resolves the host, preferring an IPv4 address
    public String resolveHost(String address) {
        // If the name cannot be resolved, the input is returned unchanged.
        String sIP = address;

        try {
            InetAddress localAddress = resolveAddress(sIP);

            // A dotted IPv4 literal never reaches this branch. Only a name that first resolved to
            // IPv6 triggers a full lookup, and the IPv6 address is kept if no IPv4 one exists.
            if (localAddress instanceof Inet6Address) {
                for (InetAddress candidate : InetAddress.getAllByName(sIP)) {
                    if (candidate instanceof Inet4Address) {
                        localAddress = candidate;
                        break;
                    }
                }
            }

            sIP = localAddress.getHostAddress();
        } catch (UnknownHostException ignored) {
        }

        return sIP;
    }

    public NativeProcessThread(PrideVexService service, StopCallback callback) {
        this.service = service;
        this.settings = VpnSettings.getInstance(service);
        // The callback is required; a null one fails here, not later in handleOutputLine.
        this.callback = Objects.requireNonNull(callback);
    }

    /**
     * The config file is deleted and rewritten on each call. The second file is only created if
     * absent and is left empty, and a failure to create it is ignored.
     */
    public final File writeConfigFile(File configDir, String config) {
        File configFile = new File(configDir, StringDecoder.decode("", ""));

        if (configFile.exists()) {
            configFile.delete();
        }

        writeFile(configFile, config);

        File routes = new File(configDir, StringDecoder.decode("", ""));

        if (!routes.exists()) {
            try {
                routes.createNewFile();
            } catch (Exception ignored) {
            }
        }

        return configFile;
    }

    @Override
    public void interrupt() {
        try {
            if (process != null) {
                process.destroy();
                process = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (binaryFile != null) {
                VpnUtils.killProcess(binaryFile);
                binaryFile = null;
            }
        } catch (Exception ignored) {
        }

        super.interrupt();
    }

    @Override
    public void run() {
        try {
            StringBuilder sb = new StringBuilder();

            String sLibraryPath = service.getApplicationInfo().nativeLibraryDir;

            // A missing library directory or binary ends the thread quietly, without starting
            // anything or calling the callback.
            if (sLibraryPath == null) {
                return;
            }

            binaryFile = new File(sLibraryPath, StringDecoder.decode("", ""));

            if (!binaryFile.exists()) {
                return;
            }

            String config = settings.buildProfileString();

            JSONObject configOld = new JSONObject(config);

            String sIPs = configOld.getString(StringDecoder.decode("", ""));
            // Takes the first segment of the field and puts the configured server host in place of
            // a decoded token, giving the name to resolve.
            String sHost = sIPs.split(StringDecoder.decode("", ""))[0].replace(StringDecoder.decode("", ""), settings.resolveSetting(KEY_SERVER_HOST));
            String sProxyIP = resolveHost(sHost);

            // The resolved IP is joined to the second segment of the field, so the field must
            // contain the delimiter or split(...)[1] throws ArrayIndexOutOfBoundsException, which
            // is not caught here.
            configOld.put(StringDecoder.decode("", ""), sProxyIP + StringDecoder.decode("", "") + configOld.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1]);
            config = configOld.toString();

            // The resolved IP is also stored through setCountryCode after
            // FileUtils.encryptWithKey.
            settings.setCountryCode(FileUtils.encryptWithKey(sProxyIP));

            File configFile = writeConfigFile(service.getFilesDir(), config);

            // The command is the canonical binary path followed by the config path wrapped in
            // decoded text; Runtime.exec(String) splits this single string on whitespace into
            // arguments.
            String command = sb.append(binaryFile.getCanonicalPath())
                    .append(StringDecoder.decode("", "") + configFile.getPath() + StringDecoder.decode("", ""))
                    .toString();

            process = Runtime.getRuntime().exec(command);

            if (process == null) {
                return;
            }

            AppLog.updateState(StringDecoder.decode("", ""), service.getResources().getString(StringIds.state_starting));

            StreamGobbler.OnLineListener onLineListener = this::handleOutputLine;

            // Both streams are drained on their own threads, so the child does not block on a full
            // pipe while waitFor waits.
            Thread inputThread = new StreamGobbler(process.getInputStream(), onLineListener);
            Thread errorThread = new StreamGobbler(process.getErrorStream(), onLineListener);

            inputThread.start();
            errorThread.start();

            // Blocks until the binary exits; interrupt destroys the process, which ends this wait.
            process.waitFor();

        } catch (IOException | InterruptedException e) {
        } catch (JSONException e) {
            // Only JSON parse or missing-key errors print a trace; I/O failures and interruption
            // end run without output.
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the file with text. Errors are swallowed, so the caller gets no sign that a write
     * failed.
     */
    public static void writeFile(File file, String text) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            FileWriter writer = new FileWriter(file, false);
            writer.write(text);
            writer.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Dotted IPv4 literals are parsed locally without a lookup; anything else goes to
     * InetAddress.getByName.
     */
    public static InetAddress resolveAddress(String address) throws UnknownHostException {
        InetAddress ip = parseIpv4(address);

        return (ip != null) ? ip : InetAddress.getByName(address);
    }

    public static InetAddress parseIpv4(String src) throws UnknownHostException {
        if (src == null) {
            return null;
        }

        String[] parts = splitChars(src, '.');

        if (parts.length != 4) {
            return null;
        }

        byte[] bytes = new byte[4];

        for (int i = 0; i < 4; i++) {
            if (parts[i].isEmpty() || (parts[i].length() > 3)) {
                return null;
            }

            int octet = 0;

            for (int j = 0; j < parts[i].length(); j++) {
                char digit = parts[i].charAt(j);

                if ((digit < '0') || (digit > '9')) {
                    return null;
                }

                octet = (octet * 10) + (digit - '0');
            }

            if (octet > 0xFF) {
                return null;
            }

            // The cast maps 128–255 to negative bytes, which getByAddress reads back as the same
            // unsigned octets.
            bytes[i] = (byte) octet;
        }

        return InetAddress.getByAddress(src, bytes);
    }

    /**
     * Unlike String.split, keeps empty segments, including trailing ones: "a..b." gives ["a", "",
     * "b", ""]. The result length is the number of delimiters plus one, so an empty input gives
     * [""].
     */
    public static String[] splitChars(String input, char delimiter) {
        int count = 1;

        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == delimiter) {
                count++;
            }
        }

        String[] result = new String[count];
        int start = 0;

        for (int i = 0; i < count; i++) {
            if (start >= input.length()) {
                result[i] = "";
            } else {
                int end = input.indexOf(delimiter, start);

                end = ((end == -1) ? input.length() : end);
                result[i] = input.substring(start, end);
                start = end + 1;
            }
        }

        return result;
    }

    /**
     * Checks the line against four decoded markers in order and acts only on the first match;
     * unmatched lines are ignored. The first marker marks the connection connected, logs the
     * detail with the server host masked by FileUtils.repeatPerCharacter, and turns on the V2Ray
     * service. The second asks the service to stop. The last two report a stop, call the callback
     * and tear down through interrupt.
     */
    private void handleOutputLine(String line) {
        if (line.contains(StringDecoder.decode("", ""))) {
            AppLog.updateState(StringDecoder.decode("", ""), service.getResources().getString(StringIds.state_connected));

            // The split delimiter must occur in the line with text after it, or index 1 throws on
            // the gobbler thread.
            String detail = line.split(StringDecoder.decode("", ""))[1];
            detail = detail.replace(settings.resolveSetting(KEY_SERVER_HOST), FileUtils.repeatPerCharacter(settings.resolveSetting(KEY_SERVER_HOST)));
            detail = detail.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .replace(StringDecoder.decode("", ""), "")
                    .replace(StringDecoder.decode("", ""), " ");
            log(detail);
            log(String.format(StringDecoder.decode("", ""), settings.getMode(), service.getResources().getString(StringIds.state_connected)));

            service.toggleV2RayService(true);
        } else if (line.toLowerCase().contains(StringDecoder.decode("", ""))) {
            log(StringDecoder.decode("", ""));

            Intent intent = new Intent(service, PrideVexService.class);
            intent.setAction(StringDecoder.decode("", ""));
            intent.putExtra(StringDecoder.decode("", ""), service.getResources().getString(StringIds.stop_message));
            // The stop goes through a service intent, so the service handles it in onStartCommand
            // on its main thread rather than on this gobbler thread.
            service.startService(intent);
        } else if (line.toLowerCase().contains(StringDecoder.decode("", ""))) {
            AppLog.notifyStopped();
            log(settings.getMode() + StringDecoder.decode("", ""));

            callback.onStop();
            // Runs on a gobbler thread; destroying the process here also ends waitFor in run.
            interrupt();
        } else if (line.contains(StringDecoder.decode("", ""))) {
            AppLog.notifyStopped();
            log(StringDecoder.decode("", ""));

            callback.onStop();
            interrupt();
        }
    }
}
