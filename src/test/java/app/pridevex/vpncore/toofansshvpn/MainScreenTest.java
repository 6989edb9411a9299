/*
 * Robolectric tests for the main screen and PrideVexService's connection paths. The service keeps
 * its state in static fields such as isRunning, statusMessage, protocol and isStopped, so each
 * test sets them before acting. runningService() makes a created service look mid-connect: it sets
 * isRunning and puts AppLog's state at the connecting text. AppLog's state changes reach the
 * screen through posts to the main looper, so tests idle the looper before checking views.
 */
package app.pridevex.vpncore.toofansshvpn;

import static app.pridevex.vpncore.toofansshvpn.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.widget.TextView;

import app.pridevex.vpncore.toofansshvpn.activities.OpenVPNClient;
import app.pridevex.vpncore.toofansshvpn.activities.advanceSettings;
import app.pridevex.vpncore.toofansshvpn.service.PrideVexService;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppLog;
import unnamed.VpnSettings;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    PrideVexService runningService() {
        PrideVexService service = Robolectric.buildService(PrideVexService.class).create().get();
        service.settings = VpnSettings.getInstance(service);
        PrideVexService.protocol = "";
        PrideVexService.statusMessage = "";
        PrideVexService.isRunning = true;
        AppLog.updateState("", service.getString(R.string.connectingStatus));
        return service;
    }

    @Test
    public void mainScreenSendsStartAndShowsLoggerState() {
        // Binding is routed to the real service's binder, so OpenVPNClient attaches itself as the
        // service's listener.
        PrideVexService service = Robolectric.buildService(PrideVexService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(service, PrideVexService.class), service.onBind(null));
        PrideVexService.isRunning = false;
        PrideVexService.statusMessage = null;
        OpenVPNClient main = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        assertEquals(main, service.listener);
        // With isRunning false, disconnect changes nothing visible and the screen stays open;
        // connect then starts PrideVexService.
        main.findViewById(R.id.disconnect_button).performClick();
        assertFalse(main.isFinishing());
        main.findViewById(R.id.connect_button).performClick();
        assertEquals(PrideVexService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        AppLog.updateState("", main.getString(R.string.state_connected));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.state_connected), ((TextView) main.findViewById(R.id.status_text)).getText().toString());
        main.findViewById(R.id.settings_button).performClick();
        assertEquals(advanceSettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void protocolModeChoosesTimeoutOrDelayedStopThread() throws Exception {
        PrideVexService service = runningService();
        service.settings.setMtuSize(3);
        service.updateNotificationStatus();
        // mode 3: the TLS timeout thread, which cannot open the unset server and shuts down
        assertTrue(await(() -> !PrideVexService.isRunning));
        assertNull(service.delayedStopThread);
        service = runningService();
        // setMtuSize picks the mode that updateNotificationStatus follows. With 1, a
        // delayedStopThread exists once the main looper idles, no timeout thread is made and the
        // service keeps running.
        service.settings.setMtuSize(1);
        service.updateNotificationStatus();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNotNull(service.delayedStopThread);
        assertNull(service.timeoutThread);
        assertTrue(PrideVexService.isRunning);
    }

    @Test
    public void failingOutboundConnectionEndsInShutdown() throws Exception {
        PrideVexService service = runningService();
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        service.settings.setHostPort("127.0.0.1:" + closedPort);
        service.startTimeoutThread();
        assertTrue(await(() -> !PrideVexService.isRunning));
        assertTrue(PrideVexService.isStopped);
        assertFalse(PrideVexService.isVpnActive());
    }
}
