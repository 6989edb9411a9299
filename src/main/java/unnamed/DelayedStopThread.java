/*
 * Thread that blocks on its own monitor until shutdown is called, then sleeps for the VpnSettings
 * retry interval in seconds and runs stopCallback on this thread. The flag is checked before
 * waiting, so a shutdown that comes before the thread reaches wait is not lost. An interrupt
 * during the wait or the sleep ends the thread without running the callback.
 */
package unnamed;

import app.pridevex.vpncore.toofansshvpn.service.PrideVexService;

// Waits until a stop is asked for, then runs the stop callback after the retry interval.
public class DelayedStopThread extends Thread {
    public final PrideVexService service;
    public final Runnable stopCallback;
    public boolean stopRequested = false;

    public DelayedStopThread(PrideVexService service, Runnable stopCallback) {
        this.service = service;
        this.stopCallback = stopCallback;
    }

    public synchronized void shutdown() {
        stopRequested = true;
        notifyAll();
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                while (!stopRequested) wait();
            }
            // A retry interval of 5 gives a 5000 ms sleep; the 1000L factor keeps the product in
            // long.
            Thread.sleep(VpnSettings.getInstance(service).getRetryInterval() * 1000L);
            stopCallback.run();
        } catch (InterruptedException ignored) {
        }
    }
}
