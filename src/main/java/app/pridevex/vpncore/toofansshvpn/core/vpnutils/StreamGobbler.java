/*
 * Background thread that reads a process output stream line by line and passes each line, in
 * order, to the OnLineListener on this thread. It ends at end of stream or at the first
 * IOException, which is swallowed, and closing the reader also closes the stream.
 */
package app.pridevex.vpncore.toofansshvpn.core.vpnutils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// Reads a process stream line by line and hands each line to the listener.
public class StreamGobbler extends Thread {
    public interface OnLineListener {
        void onLine(String line);
    }

    public final InputStream stream;
    public final OnLineListener listener;

    public StreamGobbler(InputStream stream, OnLineListener listener) {
        this.stream = stream;
        this.listener = listener;
        // Daemon thread, so a read that is still blocked does not keep the process from exiting.
        setDaemon(true);
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) listener.onLine(line);
        } catch (IOException ignored) {
        }
    }
}
