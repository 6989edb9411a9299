/*
 * Finds and kills processes by scanning /proc. Every numeric entry there is a process id, and its
 * cmdline file is read and compared, as a prefix, with the binary's absolute path. Matching pids
 * are killed with android.os.Process.killProcess, and entries that vanish or cannot be read are
 * skipped.
 */
package app.pridevex.vpncore.toofansshvpn.core.vpnutils;

import java.io.File;
import java.nio.file.Files;

// Ends every process of this app that runs the given binary.
public final class VpnUtils {
    public static void killProcess(File binary) {
        File[] processes = new File("/proc").listFiles();
        // listFiles returns null when /proc cannot be listed, and then nothing is killed.
        if (processes == null) return;
        String path = binary.getAbsolutePath();
        for (File process : processes) {
            if (!process.getName().matches("\\d+")) continue;
            try {
                String cmdline = new String(Files.readAllBytes(new File(process, "cmdline").toPath()));
                if (cmdline.startsWith(path)) android.os.Process.killProcess(Integer.parseInt(process.getName()));
            } catch (Exception ignored) {
            }
        }
    }
}
