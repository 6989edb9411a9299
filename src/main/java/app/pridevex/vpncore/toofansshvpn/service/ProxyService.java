/*
 * Runs a foreground service that accepts TCP connections on a local port and hands each one to a
 * RelayHandler. onStartCommand reads the port, posts the ongoing notification and starts a
 * ListenerThread from a worker thread. That thread's accept loop runs until it is interrupted or
 * fails. The public static running flag reports whether the listener is up: it is set before the
 * thread starts and cleared on destroy or on a bind or accept failure.
 */
package app.pridevex.vpncore.toofansshvpn.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.toofansshvpn.activities.wifiTethering;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.DrawableIds;
import unnamed.RelayHandler;
import unnamed.StringDecoder;

public class ProxyService extends Service {
    public static boolean running = false;

    public final String tag = StringDecoder.decode("", "");
    public ListenerThread listener;

    public int port;

    public ProxyService() {
    }

    public final void startListener() {
        // Interrupting any earlier listener closes its server socket, which frees the port before
        // the new thread tries to bind it.
        stopListener();
        listener = new ListenerThread(port);
        listener.setDaemon(true);
        // Set before the thread runs, so it already reads true while the bind is pending; a failed
        // bind clears it again.
        running = true;
        listener.start();
    }

    public final void stopListener() {
        if (listener != null)
            listener.interrupt();
    }

    @Override
    public IBinder onBind(Intent intent) {
        StringDecoder.decode("", "");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Stopping happens on a separate thread, and running is cleared right away without waiting
        // for the socket to close.
        new Thread(this::stopListener).start();

        running = false;

        super.onDestroy();

        StringDecoder.decode("", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, and a missing extra both fall back to port 8080.
        port = intent == null ? 8080 : intent.getIntExtra(StringDecoder.decode("", ""), 8080);

        Intent notifIntent = new Intent(this, wifiTethering.class);

        // Android 12 and later require a mutability flag on every PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getPackageName();
            String channelName = StringDecoder.decode("", "");
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
            manager.createNotificationChannel(channel);
        }

        Notification notification = new NotificationCompat.Builder(this, getPackageName()).setOngoing(true).setSmallIcon(DrawableIds.notifIcon2).setContentTitle(StringDecoder.decode("", "")).setContentText(StringDecoder.decode("", "")).setContentIntent(pendingIntent).build();

        startForeground(1, notification);

        new Thread(this::startListener).start();

        return super.onStartCommand(intent, flags, startId);
    }

    public class ListenerThread extends Thread {
        public final int port;
        /**
         * Volatile because interrupt runs on another thread and must see the socket that run
         * assigns.
         */
        public volatile ServerSocket server;

        public ListenerThread(int port) {
            this.port = port;
        }

        // Closing the server socket is what ends a waiting accept.
        @Override
        public void interrupt() {
            // If this runs before run has assigned server, only the flag is set, and the loop
            // check then exits right after binding.
            super.interrupt();
            try {
                if (server != null)
                    server.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try (ServerSocket server = new ServerSocket(port)) {
                this.server = server;

                // Thread.interrupted clears the flag, but leaving the loop here ends run without
                // an exception, so the catch block is never reached on this path.
                while (!Thread.interrupted()) {
                    Socket socket = server.accept();

                    System.out.println(StringDecoder.decode("", ""));

                    RelayHandler handler = new RelayHandler(socket);
                    handler.start();

                }
            } catch (IOException e) {
                e.printStackTrace();
                // the port could not be bound, or accept failed: the proxy is not running
                if (!isInterrupted()) {
                    running = false;
                    stopSelf();
                }
            }
        }
    }
}
