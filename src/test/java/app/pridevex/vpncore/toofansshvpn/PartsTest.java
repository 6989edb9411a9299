/*
 * Robolectric tests for the app's smaller parts: the tethering proxy, the socket relay, the HTTP
 * CONNECT tunnel and payload formatting, the native runner, the network receivers, the cipher and
 * hex helpers, parcelling, the licence checks and the Kotlin view-model providers. Network tests
 * use real loopback sockets: httpServer serves one fixed body, freePort picks a port, and proxyOn
 * starts ProxyService's listener on it. Listeners start on other threads, so tests retry their
 * connections or poll with await instead of connecting once.
 */
package app.pridevex.vpncore.toofansshvpn;

import static app.pridevex.vpncore.toofansshvpn.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;

import app.pridevex.vpncore.toofansshvpn.activities.ActivityViewModelFactory;
import app.pridevex.vpncore.toofansshvpn.activities.ActivityViewModelStore;
import app.pridevex.vpncore.toofansshvpn.activities.ApplyConfigFlagContinuation;
import app.pridevex.vpncore.toofansshvpn.activities.MmkvProvider;
import app.pridevex.vpncore.toofansshvpn.activities.OpenVPNClient;
import app.pridevex.vpncore.toofansshvpn.activities.ViewModelCreationExtras;
import app.pridevex.vpncore.toofansshvpn.activities.advanceSettings;
import app.pridevex.vpncore.toofansshvpn.activities.wifiTethering;
import app.pridevex.vpncore.toofansshvpn.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.toofansshvpn.service.PrideVexService;
import app.pridevex.vpncore.toofansshvpn.service.ProxyService;
import app.pridevex.vpncore.toofansshvpn.utils.FileUtils;

import androidx.lifecycle.ViewModelProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.AppLog;
import unnamed.HttpConnectProxy;
import unnamed.LicenseChecker;
import unnamed.LocalizedMessage;
import unnamed.NativeProcessThread2;
import unnamed.ReceiverCompat;
import unnamed.RoamingDetector;
import unnamed.SocketRelay;
import unnamed.StateHolder;
import unnamed.UrlUtils;
import unnamed.VpnSettings;
import unnamed.VpnStatusController;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    Context app() {
        return PrideVexApplication.getInstance();
    }

    /**
     * Answers every path with the same 200 body. The content length is the UTF-8 byte count, so
     * non-ASCII bodies are sent whole.
     */
    static HttpServer httpServer(String body) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        return http;
    }

    /**
     * Reads until the end of the stream, so it returns only once the peer closes; the HTTP/1.0
     * requests in these tests make the server close after replying.
     */
    static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    ProxyService proxyOn(int port) {
        ProxyService proxy = Robolectric.buildService(ProxyService.class).create().get();
        proxy.port = port;
        proxy.startListener();
        return proxy;
    }

    /**
     * The socket is closed before returning, so the port stays free only if nothing else binds it
     * before the test does.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Up to 50 tries, 20 ms apart, cover the listener still starting; a failed or empty reply
     * triggers another try. The request uses the absolute URL form a forward proxy expects, and
     * the reply must end with the target's body.
     */
    @Test
    public void tetheringProxyRelaysHttpRequestToLocalServer() throws Exception {
        HttpServer target = httpServer("hello through proxy");
        int port = freePort();
        ProxyService proxy = proxyOn(port);
        assertTrue(ProxyService.running);
        String reply = "";
        for (int i = 0; i < 50 && reply.isEmpty(); i++) {
            try (Socket client = new Socket("127.0.0.1", port)) {
                client.getOutputStream().write(("GET http://127.0.0.1:" + target.getAddress().getPort() + "/x HTTP/1.0\r\nHost: a\r\n\r\n").getBytes());
                reply = readAll(client.getInputStream());
            } catch (Exception e) {
                Thread.sleep(20);
            }
        }
        assertTrue(reply, reply.endsWith("hello through proxy"));
        target.stop(0);
    }

    /**
     * True when a loopback connection to the port succeeds; the socket is closed at once.
     */
    static boolean connects(int port) {
        try (Socket client = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * After onDestroy, PortCheckTask must find the port bindable again. A port still held by an
     * open ServerSocket makes the listener fail and clear ProxyService.running.
     */
    @Test
    public void proxyFreesItsPortWhenStoppedAndStopsWhenThePortIsTaken() throws Exception {
        int port = freePort();
        ProxyService proxy = proxyOn(port);
        assertTrue(await(() -> connects(port)));
        proxy.onDestroy();
        wifiTethering.PortCheckTask check = new wifiTethering.PortCheckTask();
        assertTrue(await(() -> check.isPortAvailable(port)));
        try (ServerSocket taken = new ServerSocket(0)) {
            proxyOn(taken.getLocalPort());
            assertTrue(await(() -> !ProxyService.running));
        }
    }

    /**
     * Each accept pairs with one client. Closing clientA must make the relay close the other side,
     * so clientB reads -1. The five-second timeout makes a relay that never closes fail with
     * SocketTimeoutException instead of hanging.
     */
    @Test
    public void relayClosesBothSidesWhenOneSideEnds() throws Exception {
        PrideVexService service = Robolectric.buildService(PrideVexService.class).create().get();
        try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0);
             Socket clientA = new Socket("127.0.0.1", a.getLocalPort()); Socket clientB = new Socket("127.0.0.1", b.getLocalPort())) {
            SocketRelay.startRelay(a.accept(), b.accept(), "8192", "8192", service);
            clientB.setSoTimeout(5000);
            clientA.close();
            assertEquals(-1, clientB.getInputStream().read());
        }
    }

    /**
     * The port field's pattern refuses 8080, so no service starts and the address text stays
     * empty.
     */
    @Test
    public void tetheringScreenRefusesPortThatDoesNotMatchItsPattern() {
        wifiTethering screen = Robolectric.buildActivity(wifiTethering.class).setup().get();
        screen.portField.setText("8080");
        screen.startButton.performClick();
        assertTrue(shadowOf(screen).getNextStartedService() == null);
        assertEquals("", screen.addressText.getText().toString());
    }

    /**
     * The payload template has [host_port], [protocol] and [crlf] tokens that are filled in for
     * each connection. openConnection sends CONNECT through the local ProxyService and is retried
     * on ConnectException while the listener starts. The returned socket then carries a plain GET
     * to the target.
     */
    @Test
    public void httpConnectProxyOpensTunnelWithCustomPayload() throws Exception {
        HttpServer target = httpServer("tunnel ok");
        int port = freePort();
        proxyOn(port);
        PrideVexService service = Robolectric.buildService(PrideVexService.class).create().get();
        HttpConnectProxy http = new HttpConnectProxy("127.0.0.1", port, null, null,
                "CONNECT [host_port] [protocol][crlf][crlf]", null, false, service);
        Socket socket = null;
        for (int i = 0; i < 50 && socket == null; i++) {
            try {
                socket = http.openConnection("127.0.0.1", target.getAddress().getPort(), 2000, 2000);
            } catch (java.net.ConnectException e) {
                Thread.sleep(20);
            }
        }
        socket.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes());
        assertTrue(readAll(socket.getInputStream()).endsWith("tunnel ok"));
        http.close();
        target.stop(0);
    }

    @Test
    public void customPayloadIsFormattedAndSplit() throws Exception {
        assertEquals("CONNECT h:1 HTTP/1.1\r\n", TunnelUtils.formatCustomPayload("h", 1, "CONNECT [host]:[port] [protocol][crlf]"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(TunnelUtils.injectSplitPayload("GET / HTTP/1.1\r\n[split]X: y\r\n\r\n", out));
        assertEquals("GET / HTTP/1.1\r\nX: y\r\n\r\n", out.toString());
        assertFalse(TunnelUtils.injectSplitPayload("plain", out));
    }

    /**
     * While AppLog's state is the connecting text, a "connected" output line from the native
     * runner starts PrideVexService.
     */
    @Test
    public void nativeRunnerOutputLineStartsServiceWhileEnabled() {
        AppLog.updateState("", app().getString(R.string.connectingStatus));
        new NativeProcessThread2(app(), () -> { }).handleOutputLine("connected");
        Intent started = shadowOf(PrideVexApplication.getInstance()).getNextStartedService();
        assertEquals(PrideVexService.class.getName(), started.getComponent().getClassName());
    }

    /**
     * When the runner runs as a thread and its binary cannot execute, it calls its failure
     * callback; join(5000) bounds the wait.
     */
    @Test
    public void nativeRunnerReportsFailureWhenBinaryCannotRun() throws Exception {
        AtomicReference<Boolean> failed = new AtomicReference<>(false);
        NativeProcessThread2 runner = new NativeProcessThread2(app(), () -> failed.set(true));
        runner.start();
        runner.join(5000);
        assertTrue(failed.get());
    }

    /**
     * With logging on, "ssh" as the alternate server and the connecting state, a connectivity
     * broadcast makes ReceiverCompat start PrideVexService.
     */
    @Test
    public void receiverStartsServiceInKeepAliveState() {
        VpnSettings.getInstance(app()).setLogEnabled(true);
        VpnSettings.getInstance(app()).setAltServer("ssh");
        AppLog.updateState("", app().getString(R.string.connectingStatus));
        new ReceiverCompat().onReceive(app(), new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals(PrideVexService.class.getName(), shadowOf(PrideVexApplication.getInstance()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * The controller reads its state as active when constructed. With no active network it starts
     * the service carrying stateConnectedText; once a connected Wi-Fi network is set, it sends
     * stateConnectingText.
     */
    @Test
    public void lostAndRegainedNetworkSendServiceTheirActions() {
        VpnSettings.getInstance(app()).setAltServer("ssh");
        AppLog.updateState("", app().getString(R.string.connectingStatus));
        VpnStatusController controller = new VpnStatusController(app());
        assertTrue(controller.state.isActive());
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.onStateChanged(null);
        Intent started = shadowOf(PrideVexApplication.getInstance()).getNextStartedService();
        assertEquals(app().getString(R.string.stateConnectedText), started.getStringExtra(""));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        controller.onStateChanged(null);
        started = shadowOf(PrideVexApplication.getInstance()).getNextStartedService();
        assertEquals(app().getString(R.string.stateConnectingText), started.getStringExtra(""));
    }

    /**
     * The check runs off the calling thread and reports through the callback; in this test
     * environment it reports true.
     */
    @Test
    public void roamingCheckReportsThroughCallback() throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        RoamingDetector.runCheckAsync(app(), result::set);
        assertTrue(await(() -> result.get() != null));
        assertTrue(result.get());
    }

    /**
     * encryptWithKey must change the text and decryptWithKey must restore it, while input that is
     * not cipher text decrypts to an empty string. The hex round trip keeps non-ASCII chars such
     * as é.
     */
    @Test
    public void cipherAndHexRoundTrip() {
        String secret = FileUtils.encryptWithKey("user:pass");
        assertNotEquals("user:pass", secret);
        assertEquals("user:pass", FileUtils.decryptWithKey(secret));
        assertEquals("", FileUtils.decryptWithKey("not a cipher text"));
        assertEquals("héllo", FileUtils.hexToString(FileUtils.toHex("héllo")));
    }

    /**
     * setDataPosition(0) rewinds the parcel so the copy is read from the start. The text, level
     * and timestamp all survive.
     */
    @Test
    public void logMessageSurvivesParcel() {
        LocalizedMessage message = new LocalizedMessage(AppLog.Level.ERROR, "boom");
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LocalizedMessage copy = LocalizedMessage.CREATOR.createFromParcel(parcel);
        assertEquals("boom", copy.toString());
        assertEquals(AppLog.Level.ERROR, copy.getLevel());
        assertEquals(message.getTimestamp(), copy.getTimestamp());
    }

    /**
     * Every licence and access check answers no, and native use is reported as blocked.
     * VpnSettings' validity checks throw RuntimeException, including after setAdapterName is
     * called.
     */
    @Test
    public void licenceChecksRefuse() {
        assertFalse(UrlUtils.checkLicense());
        assertFalse(PrideVexService.isLicensed());
        assertFalse(LicenseChecker.isLicensed());
        assertFalse(OpenVPNClient.isActivated());
        assertFalse(PrideVexService.isAccessGranted());
        assertTrue(PrideVexService.isNativeBlocked());
        VpnSettings settings = VpnSettings.getInstance(app());
        assertThrows(RuntimeException.class, settings::isLicenseValid);
        assertThrows(RuntimeException.class, settings::isConfigValid);
        assertThrows(RuntimeException.class, settings::isTokenValid);
        settings.setAdapterName("");
        assertThrows(RuntimeException.class, settings::isTokenValid);
    }

    /**
     * The three providers build a ViewModelProvider for the screen. Repeated get calls return one
     * StateHolder, MmkvProvider returns one instance, and ApplyConfigFlagContinuation with false
     * stores auto-start as off.
     */
    @Test
    public void kotlinProvidersGiveOneStateHolderAndStoreFlags() {
        advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
        ViewModelProvider provider = new ViewModelProvider(new ActivityViewModelStore(screen).invoke(),
                new ActivityViewModelFactory(screen).invoke(), new ViewModelCreationExtras(null, screen).invoke());
        assertSame(provider.get(StateHolder.class), provider.get(StateHolder.class));
        assertSame(MmkvProvider.INSTANCE.invoke(), MmkvProvider.INSTANCE.invoke());
        new ApplyConfigFlagContinuation(screen, false).invoke();
        assertFalse(VpnSettings.getInstance(screen).isAutoStart());
    }
}
