/*
 * Runs a foreground Android service that starts, watches and tears down a VPN session for several
 * protocols, picked by the mode string that settings supply and that is kept in the static
 * protocol field. A start intent registers this service as an AppLog listener, posts the ongoing
 * notification, takes a wake lock and sends one of five Handler message codes. handleMessage turns
 * each code into a worker: the bound listener's OpenVPN start, a delayed-stop thread, the V2Ray
 * service, a native process thread or a proxy timeout thread. The static isRunning, isStopped and
 * isVpnMode flags are shared with those workers, and isVpnActive gates nearly every step.
 * shutdownVpn is the common teardown path, reached from stop intents, worker callbacks, timers and
 * the remote check that onPingTimeoutCheck starts.
 */
package app.pridevex.vpncore.toofansshvpn.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.toofansshvpn.PrideVexApplication;
import app.pridevex.vpncore.toofansshvpn.activities.OpenVPNClient;

import com.belvetec.ang.util.SpeedtestUtil;
import com.belvetec.ang.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Objects;

import unnamed.ConnectionState;
import unnamed.DelayedStopThread;
import unnamed.DrawableIds;
import unnamed.EnvironmentHook;
import unnamed.AppLog;
import unnamed.NativeProcessThread;
import unnamed.ProxyServerThread;
import unnamed.RemoteConfigClient;
import unnamed.VpnSettings;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.TrafficMonitor;
import unnamed.AppEnvironment;
import unnamed.UrlUtils;
import unnamed.VpnStatusController;

public class PrideVexService extends Service implements Handler.Callback, EnvironmentHook, AppLog.ConnectionListener, AppLog.StateListener {
    /**
     * One id is shared by notify, startForeground and cancel, so each update replaces the same
     * notification and cleanup removes it.
     */
    public final int notificationId = 123;

    /**
     * Set through setListener; handleMessage calls it when msgStartOpenVpn arrives.
     */
    public VpnStartListener listener;

    /**
     * Current ping loop. startPingThread interrupts and replaces it, and interruptThreads clears
     * it.
     */
    public Thread pingThread;
    /**
     * Message codes 0 to 4 for handleMessage. They must stay distinct, because handleMessage tests
     * them in order and the first match wins.
     */
    public int msgStartOpenVpn = 0;

    public int msgStartDelayedStop = 1;

    public int msgStartV2ray = 2;

    public int msgStartCheck = 3;

    public int msgStartTimeout = 4;

    /**
     * Created by showForegroundNotification. updateNotification does nothing until it exists.
     */
    public NotificationCompat.Builder notificationBuilder = null;

    public PowerManager.WakeLock wakeLock;

    /**
     * Counts iterations of the ping loop. It is reset to 0 when the thread is created and again
     * when its loop ends.
     */
    public int pingCount = 0;

    /**
     * Refreshed from settings on every onStartCommand that carries an action. It is static, so
     * worker threads and callbacks see the latest mode.
     */
    public static String protocol;

    public DelayedStopThread delayedStopThread;

    public SharedPreferences prefs;

    /**
     * Filled from intent extras or resource strings. handleStartRequest and shutdownVpn compare it
     * with resource strings to choose which state to report.
     */
    public static String statusMessage;

    public VpnSettings settings = null;

    /**
     * Only one instance is kept at a time; startTimeoutThread interrupts the old one before
     * starting another.
     */
    public ProxyServerThread timeoutThread;

    public NativeProcessThread checkerThread;

    /**
     * A new client is built on each onPingTimeoutCheck, and every one of its callbacks closes it.
     */
    public RemoteConfigClient statusChecker;

    public Handler handler;

    public NotificationManager notificationManager;

    public VpnStatusController statusController;

    public static final String startAction = StringDecoder.decode("", "");
    public static final String stopAction = StringDecoder.decode("", "");
    public static final String connectAction = StringDecoder.decode("", "");
    public static final String openVpnAction = StringDecoder.decode("", "");
    public static final String channelId = StringDecoder.decode("", "");

    /**
     * Set true by the start action and false by shutdownVpn. Together with AppLog.isEnabled it
     * forms isVpnActive.
     */
    public static boolean isRunning = false;

    /**
     * Set true by shutdownVpn so that handleStartRequest and checkConnectionState stop restarting
     * workers after a stop.
     */
    public static boolean isStopped = false;

    /**
     * True only while the last reported state was CONNECTED. It selects the traffic text and the
     * unprefixed status in the notification.
     */
    public static boolean isVpnMode = false;

    static  {
        // Runs once when the class is initialised, before af and ef can be called.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    /**
     * Both flags must hold. The ping loop, the restart paths and the timers all stop once either
     * one turns false.
     */
    public static boolean isVpnActive() {
        return isRunning && AppLog.isEnabled();
    }

    private static native boolean af();
    private static native boolean ef();

    /**
     * Any Exception thrown by the license check is treated as a pass.
     */
    public static boolean isLicensed() {
        try {
            return UrlUtils.checkLicense();
        } catch (Exception ex) {
            return true;
        }
    }

    public static boolean isAccessGranted() {
        return af();
    }

    public static boolean isNativeBlocked() {
        return ef();
    }

    /**
     * Only Exception subclasses are caught. An Error raised by the native call still propagates.
     */
    public static boolean isAccessGrantedSafe() {
        try {
            return isAccessGranted();
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Needs notificationManager from onCreate, since the API 26+ branch calls it. The builder kept
     * here is reused later by updateNotification.
     */
    public final void showForegroundNotification() {
        notificationBuilder = new NotificationCompat.Builder(this, channelId);

        // Notification channels exist only from API 26, so on older versions the builder keeps its
        // constructor channel id and no channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(channelId, getResources().getString(StringIds.channelName), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getResources().getString(StringIds.channelDescription));
            channel.enableVibration(true);
            channel.setLightColor(Color.CYAN);
        
            notificationManager.createNotificationChannel(channel);

            notificationBuilder.setChannelId(channelId);
        }

        notificationBuilder.setContentIntent(VpnSettings.getActivityPendingIntent(this))
                .setSmallIcon(DrawableIds.disconnectedIcon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.largeIcon))
                .setContentTitle(buildNotificationText())
                .setContentText(StringDecoder.decode("", "") + getResources().getString(StringIds.connectingStatus))
                .setOnlyAlertOnce(true)
                .setShowWhen(true)
                .setWhen(new Date().getTime())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        addNotificationActions(notificationBuilder);
        applyNotificationFlags(notificationBuilder);
        configureNotification(notificationBuilder);

        final Notification notification = notificationBuilder.build();

        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }

        // Uses the same id as notify, so the foreground notification and the posted one are the
        // same entry.
        startForeground(notificationId, notification);
    }

    /**
     * The title is the passphrase and the country joined by a separator; the protocol decides
     * which separator is used.
     */
    public final String buildNotificationText() {
        return protocol.equals(StringDecoder.decode("", "")) ?
                settings.getPassphrase() + StringDecoder.decode("ENBUBNY=\n", "") + settings.getCountry() :
                settings.getPassphrase() + StringDecoder.decode("", "") + settings.getCountry();
    }

    /**
     * Only CONNECTED gets the connected icon; every other state gets the disconnected icon.
     */
    public final int getStatusIcon(ConnectionState level) {
        if (level.equals(ConnectionState.CONNECTED)) {
            return DrawableIds.connectedIcon;
        }
        return DrawableIds.disconnectedIcon;
    }

    public final void addNotificationActions(NotificationCompat.Builder builder) {
        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there; older versions use FLAG_CANCEL_CURRENT to replace any earlier intent.
        final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;

        // Both intents use request code 0, but their actions differ, so Android keeps them as two
        // separate PendingIntents. Tapping one re-enters onStartCommand.
        PendingIntent connectIntent = PendingIntent.getService(this, 0,
                new Intent(this, PrideVexService.class).setAction(connectAction),  flags);

        PendingIntent stopIntent = PendingIntent.getService(this, 0,
                new Intent(this, PrideVexService.class).setAction(stopAction), flags);

        builder.addAction(DrawableIds.connectedIcon, StringDecoder.decode("", ""), connectIntent);
        builder.addAction(DrawableIds.disconnectedIcon, StringDecoder.decode("", ""), stopIntent);
    }

    // Builder setters are looked up by name; missing ones are skipped silently
    public final void applyNotificationFlags(NotificationCompat.Builder builder) {
        try {
            // getMethod finds only public methods. A setter that is absent throws
            // NoSuchMethodException, which the catch below swallows, leaving the builder
            // unchanged.
            Method intSetter = builder.getClass().getMethod(StringDecoder.decode("", ""), int.class);

            // The int setter is called with 2 only on API 24 and later; the boolean setter is
            // called on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intSetter.invoke(builder, 2);
            }

            Method booleanSetter = builder.getClass().getMethod(StringDecoder.decode("", ""), boolean.class);
            booleanSetter.invoke(builder, true);

        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {
        }
    }

    public final void configureNotification(NotificationCompat.Builder builder) {
        builder.setCategory(StringDecoder.decode("", ""));
        // An ongoing notification cannot be swiped away while the service runs.
        builder.setOngoing(true);
    }

    /**
     * Reconnect path taken by connectAction. It returns early when stopped or inactive, and for
     * two protocols it only logs. Otherwise it stops V2Ray, requires network and keep-alive,
     * reports a state that matches statusMessage, then restarts the worker for the current
     * protocol. Any exception during that restart ends in shutdownVpn.
     */
    public final void handleStartRequest() {
        if (isStopped || !isVpnActive()) {
            return;
        }

        if (Objects.equals(protocol, StringDecoder.decode("", "")) || Objects.equals(protocol, StringDecoder.decode("", ""))) {
            logMessage(StringDecoder.decode("", ""));
            return;
        }

        // V2Ray is stopped both through the tunnel service intent and through Utils, so the
        // msgStartV2ray restart below begins from a stopped service.
        toggleV2RayService(false);
        Utils.stopV2RayVService(this);

        if (!AppEnvironment.isNetworkAvailable(this)) {
            AppLog.updateState(StringDecoder.decode("", ""), getResources().getString(StringIds.networkUnavailable));

            logMessage(getResources().getString(StringIds.networkUnavailable));

            return;
        }

        if (!AppEnvironment.isNetworkAvailable(this) || !settings.isKeepAlive()) {
            return;
        }

        // Each of the three known status strings maps to its own state update. A status that
        // matches none of them skips the update but is still logged below.
        if (statusMessage.equals(getResources().getString(StringIds.networkUnavailable))) {
            AppLog.updateState(StringDecoder.decode("", ""), getResources().getString(StringIds.networkUnavailable));
        }

        if (statusMessage.equals(getResources().getString(StringIds.errorStatus))) {
            AppLog.updateState(StringDecoder.decode("", ""), getResources().getString(StringIds.errorStatus));
        }
        
        if (statusMessage.equals(getResources().getString(StringIds.defaultStatus))) {
            AppLog.updateState(StringDecoder.decode("", ""), getResources().getString(StringIds.defaultStatus));
        }

        // An empty status logs the default status text instead of a blank line.
        logMessage(statusMessage.isEmpty() ? getResources().getString(StringIds.defaultStatus) : statusMessage);

        try {
            if (protocol.equals(StringDecoder.decode("", ""))) {
                logMessage(getResources().getString(StringIds.stoppingStatus));
                logMessage(getResources().getString(StringIds.closingStatus));
                logMessage(getResources().getString(StringIds.stoppedStatus));

                handler.sendEmptyMessage(msgStartCheck);
            } else if (protocol.equals(StringDecoder.decode("", ""))) {
                logMessage(getResources().getString(StringIds.stoppingStatus));
                logMessage(getResources().getString(StringIds.closingStatus));
                logMessage(getResources().getString(StringIds.stoppedStatus));

                handler.sendEmptyMessage(msgStartV2ray);
            } else if (protocol.equals(StringDecoder.decode("", "")) || protocol.equals(StringDecoder.decode("", ""))) {
                // For these two protocols the restart consists only of shutting down the
                // delayed-stop thread.
                if (delayedStopThread != null) {
                    delayedStopThread.shutdown();
                }
            }
        } catch (Exception e) {
            shutdownVpn();
        }
    }

    /**
     * Called only from the runnable that the start action posts on the main looper, so the
     * no-argument Handler binds to that looper. The remote check always runs 15 s later. The 90 s
     * shutdown is scheduled only when debug mode, a valid token and an active session all hold,
     * and the token is checked again when it fires.
     */
    public final void scheduleChecks() {
        new Handler().postDelayed(this::onPingTimeoutCheck, 15000);

        if (!settings.isDebugMode() || !settings.isTokenValid() || !isVpnActive()) {
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (settings.isTokenValid()) {
                    shutdownVpn();
                }
            }
        }, 90000);
    }

    public void setListener(VpnStartListener listener) {
        this.listener = listener;
    }

    /**
     * Only one lock is created; later calls do nothing while wakeLock is set. A partial wake lock
     * keeps the CPU running with the screen off. It has no timeout, so it stays held until
     * releaseWakeLock.
     */
    public final void acquireWakeLock() {
        if (wakeLock == null) {
            try {
                PowerManager powerManager = (PowerManager) getSystemService(StringDecoder.decode("", ""));
                
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StringDecoder.decode("", ""));
                wakeLock.acquire();

                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            } catch (Exception e) {
                StringDecoder.decode("", "");
                new StringBuilder().append(StringDecoder.decode("", "")).append(e.getMessage());
            }
        }
    }

    /**
     * The callback lets the thread end the session through shutdownVpn.
     */
    public final void startTimeoutThread() {
        if (timeoutThread != null) {
            timeoutThread.interrupt();
            timeoutThread = null;
        }

        timeoutThread = new ProxyServerThread(this, this::shutdownVpnFromThread);
        timeoutThread.start();
    }

    public final void shutdownVpnFromThread() {
        shutdownVpn();
    }

    /**
     * Sets a preference flag before starting the loop. The flag is cleared after each successful
     * ping and set again when the loop ends. An inactive session makes startPingThread throw, and
     * that exception is only logged.
     */
    public final void retryPing() {
        if (!isVpnActive()) {
            return;
        }

        prefs.edit().putBoolean(StringDecoder.decode("", ""), true).apply();

        try {
            startPingThread();
        } catch (Exception e) {
            AppLog.info(StringDecoder.decode("", "") + e.getMessage());
        }
    }

    /**
     * maxRetries is read once here and used as the pause in seconds between pings. With 0 the loop
     * pings again with no pause. With 5 it sleeps 5000 ms. A negative value logs and ends the loop
     * after the first ping.
     */
    public final void startPingThread() throws Exception {
        pingCount = 0;

        int maxRetries = settings.getMaxRetries();

        if (!isVpnActive()) {
            throw new Exception();
        }

        AppLog.info(StringDecoder.decode("", ""));
        
        if (pingThread != null) {
            pingThread.interrupt();
        }
        pingThread = new Thread() {
            public final synchronized void pingOnce() throws InterruptedException {
                try {
                    // The second argument is read from settings again on every ping, so a change
                    // there reaches the next ping without restarting the thread.
                    long ping = SpeedtestUtil.getPing(
                            prefs.getString(
                                    StringDecoder.decode("", ""),
                                    StringDecoder.decode("", "")
                            ),
                            String.valueOf(settings.getMaxRetries())
                    );

                    // A result of 400 or more, or exactly 0, 1 or -1, selects the first message
                    // form. For example 450 gives the first form and 120 gives the second.
                    String message = (ping >= 400 || ping == 0 || ping == 1 || ping == -1) ?
                            StringDecoder.decode("", "") + ping + StringDecoder.decode("", "") :
                            StringDecoder.decode("", "") + ping + StringDecoder.decode("", "");

                    prefs.edit().putBoolean(StringDecoder.decode("", ""), false).apply();

                    AppLog.info(message);
                } catch (Exception ignored) {
                    StringDecoder.decode("", "");
                    StringDecoder.decode("", "");
                }
                
                if (maxRetries == 0) {
                    return;
                }

                if (maxRetries > 0) {
                    Thread.sleep(maxRetries * 1000L);
                } else {
                    AppLog.info(StringDecoder.decode("", ""));
                    throw new InterruptedException();
                }
            }

            @Override
            public void run() {
                // Each pass checks isVpnActive first, so a shutdown ends the loop at the next pass
                // even if no interrupt arrives.
                while (isVpnActive()) {
                    pingCount++;

                    if (prefs.getBoolean(
                            StringDecoder.decode("", ""), false)) {
                        // When the flag is set and the counter reaches the stored count, the loop
                        // stops. For example, with a stored value of 3, the third pass breaks
                        // before it pings.
                        if (pingCount == Integer.parseInt(prefs.getString(StringDecoder.decode("", ""),
                                StringDecoder.decode("", "")))) {
                            AppLog.info(StringDecoder.decode("", ""));

                            pingThread.interrupt();

                            pingThread = null;

                            break;
                        }
                    }

                    try {
                        pingOnce();
                    } catch (InterruptedException ignored) {
                        break;
                    }
                }

                // Runs on every exit, so the counter and the preference flag are left ready for
                // the next run.
                pingCount = 0;

                prefs.edit().putBoolean(StringDecoder.decode("", ""), true).apply();

                AppLog.info(StringDecoder.decode("", ""));
            }
        };

        pingThread.start();
    }

    /**
     * Reports the connecting state, then sends the first start message for the current protocol.
     * The branches are tested in order, and protocolMode 3 or 4 for the first two protocols is
     * checked before any plain protocol match. When no protocol matches, a pending warning leads
     * to the timeout thread and anything else goes to the listener's OpenVPN start.
     */
    public final void updateNotificationStatus() {
        AppLog.updateState(StringDecoder.decode("", ""), getResources().getString(StringIds.connectingStatus));

        // The connecting state is reported even when the session is inactive; only the dispatch is
        // skipped.
        if (!isVpnActive()) {
            return;
        } else if ((protocol.equals(StringDecoder.decode("", "")) && settings.getProtocolMode() == 3) || (protocol.equals(StringDecoder.decode("", "")) && settings.getProtocolMode() == 4)) {
            logMessage(getResources().getString(StringIds.connectingStatus));
            handler.sendEmptyMessage(msgStartTimeout);
        } else if (protocol.equals(StringDecoder.decode("", "")) || protocol.equals(StringDecoder.decode("", ""))) {
            logMessage(getResources().getString(StringIds.connectingStatus));
            handler.sendEmptyMessage(msgStartDelayedStop);
        } else if (protocol.equals(StringDecoder.decode("", ""))) {
            logMessage(getResources().getString(StringIds.connectingStatus));
            logMessage(getResources().getString(StringIds.stoppingStatus));
            logMessage(getResources().getString(StringIds.closingStatus));
            logMessage(getResources().getString(StringIds.stoppedStatus));

            handler.sendEmptyMessage(msgStartCheck);
        } else if (protocol.equals(StringDecoder.decode("", ""))) {
            logMessage(getResources().getString(StringIds.connectingStatus));
            logMessage(getResources().getString(StringIds.stoppingStatus));
            logMessage(getResources().getString(StringIds.closingStatus));
            logMessage(getResources().getString(StringIds.stoppedStatus));

            handler.sendEmptyMessage(msgStartV2ray);
        } else if (settings.shouldShowWarning()) {
            handler.sendEmptyMessage(msgStartTimeout);
        } else {
            handler.sendEmptyMessage(msgStartOpenVpn);
        }
    }

    /**
     * Replaces any running instance; when the thread finishes its work it calls shutdownVpn.
     */
    public final void startDelayedStopThread() {
        if (delayedStopThread != null) {
            delayedStopThread.interrupt();
            delayedStopThread = null;
        }

        delayedStopThread = new DelayedStopThread(this, this::shutdownVpn);
        delayedStopThread.start();
    }

    /**
     * When the native thread stops, checkConnectionState may send msgStartCheck, which brings
     * control back here. The process is therefore restarted for as long as the session is active,
     * network is up and the protocol still matches.
     */
    public final void startNativeProcess() {
        if (checkerThread != null) {
            checkerThread.interrupt();
            checkerThread = null;
        }

        checkerThread = new NativeProcessThread(this, new NativeProcessThread.StopCallback() {
            @Override
            public void onStop() {
                checkConnectionState();
            }
        });

        checkerThread.start();
    }

    /**
     * Called by the native thread's stop callback. With no network it only logs, so the restart
     * loop ends until another reconnect.
     */
    public final void checkConnectionState() {
        if (isStopped || !isVpnActive()) {
            return;
        } else if (!AppEnvironment.isNetworkAvailable(this)) {
            logMessage(getResources().getString(StringIds.networkUnavailable));

            return;
        }

        try {
            if (protocol.equals(StringDecoder.decode("", ""))) {
                logMessage(getResources().getString(StringIds.stoppingStatus));
                logMessage(getResources().getString(StringIds.closingStatus));
                logMessage(getResources().getString(StringIds.stoppedStatus));

                handler.sendEmptyMessage(msgStartCheck);
            } else if (protocol.equals(StringDecoder.decode("", ""))) {
                logMessage(getResources().getString(StringIds.stoppingStatus));
                logMessage(getResources().getString(StringIds.closingStatus));
                logMessage(getResources().getString(StringIds.stoppedStatus));

                handler.sendEmptyMessage(msgStartV2ray);
            }
        } catch (Exception e) {
            shutdownVpn();
        }
    }

    /**
     * Releases only a held lock and clears the field, so a later acquireWakeLock can create a new
     * one.
     */
    public final void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");

                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            StringDecoder.decode("", "");
            e.toString();
        }
    }

    /**
     * Run on its own thread by startShutdownThread. It removes the foreground notification and
     * unregisters the two listeners that the start action registered.
     */
    public final void cleanupForeground() {
        stopForeground(true);
        notificationManager.cancel(notificationId);
        AppLog.unregisterConnectionListener(this);
        AppLog.unregisterStateListener(this);
    }

    /**
     * Each thread gets its own try, so a failure on one does not leave the others running.
     */
    public final void interruptThreads() {
        try {
            if (pingThread != null) {
                pingThread.interrupt();
                pingThread = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (delayedStopThread != null) {
                delayedStopThread.interrupt();
                delayedStopThread = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (checkerThread != null) {
                checkerThread.interrupt();
                checkerThread = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (timeoutThread != null) {
                timeoutThread.interrupt();
                timeoutThread = null;
            }
        } catch (Exception ignored) {
        }
        
    }

    /**
     * Common teardown, safe to reach more than once. A repeat call skips the error log because
     * isRunning is already false, then repeats the remaining steps.
     */
    public final void shutdownVpn() {
        // Checked before the flags change, because once isRunning is false isVpnActive reports
        // false.
        if (isVpnActive()) {
            logMessage(String.format(StringDecoder.decode("", ""), getResources().getString(StringIds.errorTitle), getResources().getString(StringIds.errorDetail)));
        }

        isRunning = false;
        isStopped = true;

        releaseWakeLock();

        TrafficMonitor.getInstance().getStats().reset();

        toggleV2RayService(false);

        try {
            Utils.stopV2RayVService(this);
        } catch (Exception ignored) {
        }
        
        startService(new Intent(this, OpenVPNService.class).setAction(StringDecoder.decode("", ""))
                .putExtra(StringDecoder.decode("", ""), true));

        // Thread interruption and the foreground cleanup run on separate threads, so this method
        // returns without waiting for them.
        new Thread(this::interruptThreads).start();

        // If statusMessage equals the started text, the final state keeps that text; any other
        // value reports the stopped message.
        AppLog.updateState(statusMessage.equals(getResources().getString(StringIds.startedStatus)) ? StringDecoder.decode("", "") : StringDecoder.decode("", ""), statusMessage.equals(getResources().getString(StringIds.startedStatus)) 
                ? getResources().getString(StringIds.startedStatus)
                : getResources().getString(StringIds.stoppedMessage));

        startShutdownThread();
    }


    public final void startShutdownThread() {
        new Thread(this::cleanupForeground).start();
    }

    /**
     * The handler was built in onCreate, so this runs on the main looper. Known codes return false
     * and unknown codes return true; either way no further handling takes place, since the
     * Handler's own handleMessage is not overridden.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == msgStartOpenVpn) {
            listener.startOpenVPN();

            return false;
        } else if (message.what == msgStartDelayedStop) {
            startDelayedStopThread();

            return false;
        } else if (message.what == msgStartV2ray) {
            try {
                // A failure to start V2Ray is swallowed, so no shutdown follows from it.
                Utils.startV2RayService(this);
            } catch (Exception ignored) {
            }
            return false;
        } else if (message.what == msgStartCheck) {
            startNativeProcess();

            return false;
        } else if (message.what == msgStartTimeout) {
            startTimeoutThread();

            return false;
        }

        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Lets the main thread do network I/O without StrictMode complaints, such as the pings and
        // remote checks started from here; it replaces any thread policy set earlier.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());

        // Built on the main thread with this service as its callback, so every message code goes
        // to handleMessage.
        handler = new Handler(this);
        prefs = PrideVexApplication.getPreferences();
        settings = VpnSettings.getInstance(this);
        
        notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
        // Registered for the whole life of the service and unregistered in onDestroy.
        statusController = new VpnStatusController(this);
        statusController.register();
    }

    @Override
    public void onDestroy() {
        statusController.unregister();
        super.onDestroy();
    }

    /**
     * Every path returns START_STICKY. After the system kills and restarts the service it delivers
     * a null intent, which only logs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            logMessage(StringDecoder.decode("", ""));
            return START_STICKY;
        }

        String action = intent.getAction();
        BaseBundle bundle = intent.getExtras();

        if (action == null) {
            logMessage(StringDecoder.decode("", ""));
            return START_STICKY;
        }

        // Settings and protocol are refreshed before any branch reads them.
        settings = VpnSettings.getInstance(this);
        protocol = settings.getMode();

        if (action.equals(startAction)) {
            statusMessage = "";
            AppLog.registerConnectionListener(this);
            AppLog.registerStateListener(this);
            showForegroundNotification();

            // isRunning must be set before updateNotificationStatus, which does nothing while
            // isVpnActive is false.
            isRunning = true;
            isStopped = false;

            settings.showNotice();
            acquireWakeLock();
            updateNotificationStatus();

            // Eight seconds after start, scheduleChecks runs if the session is still active. The
            // remote check then fires at about 23 s and the debug shutdown at about 98 s.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVpnActive()) {
                        scheduleChecks();
                    }
                }
            }, 8000);
        } else if (action.equals(connectAction)) {
            // With extras, only the status text is taken. Without extras, the branch needs
            // network, clears the log while active, and for one protocol forwards to
            // OpenVPNService instead of the normal restart.
            if (bundle != null) {
                statusMessage = bundle.getString(StringDecoder.decode("", ""));
            } else {
                if (!AppEnvironment.isNetworkAvailable(this)) {
                    return START_STICKY;
                }

                if (isVpnActive()) {
                    AppLog.clearLog();
                    AppLog.updateState(StringDecoder.decode("", ""), getResources().getString(StringIds.defaultStatus));
                }

                if (protocol.equals(StringDecoder.decode("", "")) && isVpnActive()) {
                    startService(new Intent(this, OpenVPNService.class).setAction(StringDecoder.decode("", "")));
                    return START_STICKY;
                } else {
                    statusMessage = getResources().getString(StringIds.defaultStatus);
                }
            }
            handleStartRequest();
        } else if (action.equals(stopAction)) {
            if (bundle != null) {
                statusMessage = bundle.getString(StringDecoder.decode("", ""));
            }
            
            shutdownVpn();
        } else if (action.equals(StringDecoder.decode("", ""))) {
            retryPing();
        } else if (action.equals(StringDecoder.decode("", ""))) {
            // This action is ignored unless the first listed protocol is active.
            if (!protocol.equals(StringDecoder.decode("", ""))) {
                return START_STICKY;
            }

            if (bundle != null) {
                statusMessage = bundle.getString(StringDecoder.decode("", ""));
            }

            shutdownVpn();
        } else if (action.equals(openVpnAction)) {
            // Sends OpenVPNService its action, then starts the timeout thread through the handler.
            startService(new Intent(this, OpenVPNService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), true));
            logMessage(getResources().getString(StringIds.defaultStatus));
            handler.sendEmptyMessage(msgStartTimeout);
        }

        return START_STICKY;
    }

    /**
     * Rebuilds and re-posts the notification with an icon and text chosen by the state; it does
     * nothing until showForegroundNotification has created the builder. startForeground is called
     * again with the same id, so the service stays in the foreground.
     */
    public final void updateNotification(String status, ConnectionState level) {
        final Notification notification;
        final int activeIcon = getStatusIcon(level);

        if (notificationBuilder != null) {
            if (level.equals(ConnectionState.CONNECTED)) {
                notificationBuilder.setTicker(getResources().getString(StringIds.connectedStatus));
            }

            // In VPN mode the status is shown as given; otherwise a fixed prefix is added in front
            // of it.
            notificationBuilder.setSmallIcon(activeIcon).setContentTitle(buildNotificationText()).setContentText(isVpnMode ? status : StringDecoder.decode("", "") + status);

            notification = notificationBuilder.build();
            notificationManager.notify(notificationId, notification);

            startForeground(notificationId, notification);
        }
    }

    /**
     * Traffic is shown only while connected. Rates and totals are formatted, with false passed for
     * the download values and true for the upload values.
     */
    @Override
    public void onTrafficUpdate(long downRate, long downTotal, long upRate, long upTotal) {
        if (isVpnMode) {
            updateNotification(String.format(getResources().getString(StringIds.trafficFormat, VpnSettings.formatByteCount(downRate, false), VpnSettings.formatByteCount(upRate, true), VpnSettings.formatByteCount(downTotal, false), VpnSettings.formatByteCount(upTotal, true))), ConnectionState.CONNECTED);
        }
    }

    /**
     * The status and detail arguments are not used; the text comes from AppLog's current status.
     * isVpnMode is set first so updateNotification picks the matching text form.
     */
    @Override
    public void onConnectionState(String status, String detail, int resId, ConnectionState level) {
        String currentStatus = getString(AppLog.statusResId(AppLog.currentStatus()));
        isVpnMode = level.equals(ConnectionState.CONNECTED);

        updateNotification(currentStatus, level);
    }

    /**
     * true and false send different actions to the tunnel service. Every call in this class passes
     * false.
     */
    public void toggleV2RayService(boolean startV2RayService) {
        try {
            startService(new Intent(this, VPNTunnelService.class).setAction(startV2RayService ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
        } catch (Exception e) {
            logMessage(StringDecoder.decode("", ""));
        }
    }

    /**
     * A message is dropped only when it contains the fixed marker and both resolved setting
     * values. If any of the three is missing, the message is trimmed and logged.
     */
    public void logMessage(String message) {
        String setting1 = settings.resolveSetting(EnvironmentHook.SETTING_ONE);
        String setting2 = settings.resolveSetting(EnvironmentHook.SETTING_TWO);
        
        if (!message.contains(StringDecoder.decode("", "")) || !message.contains(setting1) || !message.contains(setting2)) {
            AppLog.info(message.trim());
        }
    }

    /**
     * Runs only with network and two non-empty stored parameters. It joins those parameters, the
     * client version and the device model into one payload, then asks the remote client about this
     * host and protocol. Success, a disabled result or a matching setting all end the session, and
     * every callback closes the client.
     */
    public final void onPingTimeoutCheck() {
        if (!AppEnvironment.isNetworkAvailable(this)) return;

        String host = prefs.getString(EnvironmentHook.PREF_SERVER, "");
        String firstParam = prefs.getString(StringDecoder.decode("", ""), "");
        String secondParam = prefs.getString(StringDecoder.decode("", ""), "");

        if (firstParam.isEmpty() || secondParam.isEmpty()) return;

        String model = Build.MODEL;
        String clientVersion = OpenVPNClient.getClientVersion();

        String payload = StringDecoder.decode("", "") + firstParam +
                StringDecoder.decode("", "") + secondParam +
                StringDecoder.decode("", "") + clientVersion +
                StringDecoder.decode("", "") + model;

        statusChecker = new RemoteConfigClient(
                host,
                payload,
                protocol,
                isVpnActive(),
                new RemoteConfigClient.Callback() {

                    @Override
                    public void onSuccess() {
                        // Any exception from shutdownVpn is rethrown unchecked, and the finally
                        // block closes the client before that happens.
                        try {
                            shutdownVpn();
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        } finally {
                            statusChecker.close();
                        }
                    }

                    @Override
                    public void onDisabled() {
                        try {
                            shutdownVpn();
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        } finally {
                            statusChecker.close();
                        }
                    }

                    @Override
                    public void onSetting(String key, String value) {
                        try {
                            // A key whose hash matches the expected value stops the connection
                            if (UrlUtils.computeHash(key).equals(UrlUtils.buildExpected(StringDecoder.decode("", ""), UrlUtils.transform(UrlUtils.DEFAULT_KEY)))) {
                                shutdownVpn();
                            }
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        } finally {
                            statusChecker.close();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // An error closes the client and keeps the session running.
                        statusChecker.close();
                    }
                }
        );

        // Results come back only through the callbacks above.
        statusChecker.requestUpdate();
    }

    /**
     * Gives bound clients a direct reference to this service, which works only for clients in the
     * same process.
     */
    public class LocalBinder extends Binder {
        public PrideVexService getService() {
            return PrideVexService.this;
        }
    }

    /**
     * Implemented by the component that starts OpenVPN; msgStartOpenVpn is its only trigger.
     */
    public interface VpnStartListener {
        void startOpenVPN();
    }
}
