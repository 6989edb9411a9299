/*
 * Robolectric tests for the login screen and the remote update check. They run against a local
 * stub server from TestSupport or a JDK HttpServer on a random loopback port. Login tests point
 * PrefKeys.API_CONFIG at the server before the activity is built, type the credentials and click
 * the login button. Results are read from the LOGGED_IN preference, the next started activity and
 * whether the screen is finishing. Update-check tests point the pridevex.update.url system
 * property at the server instead, and the boolean from await fails an assertion when a background
 * condition never becomes true.
 */
package app.pridevex.vpncore.toofansshvpn;

import static app.pridevex.vpncore.toofansshvpn.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.pridevex.vpncore.toofansshvpn.activities.LoginActivity;
import app.pridevex.vpncore.toofansshvpn.activities.OpenVPNClient;
import app.pridevex.vpncore.toofansshvpn.utils.CheckAppRemote;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.LocalServer;
import unnamed.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    LocalServer server;

    /**
     * Closes the stub server and clears the update-URL property so that neither carries into the
     * next test.
     */
    @After
    public void stop() {
        if (server != null) server.close();
        System.clearProperty("pridevex.update.url");
    }

    /**
     * API_CONFIG must be written before the activity is built so that the login request goes to
     * this server.
     */
    LoginActivity loginWith(String account, String password) throws Exception {
        server = TestSupport.server();
        PrideVexApplication.getAppPrefs().edit().putString(PrefKeys.API_CONFIG, server.base() + "/login").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.accountInput.setText(account);
        login.passwordInput.setText(password);
        login.findViewById(R.id.LOGIN_BUTTON).performClick();
        return login;
    }

    /**
     * demo with demo123 is the account the stub accepts. Idling the main looper for three seconds
     * runs the delayed work that starts OpenVPNClient and finishes the login screen.
     */
    @Test
    public void knownAccountIsAcceptedAndOpensMainScreen() throws Exception {
        LoginActivity login = loginWith("demo", "demo123");
        assertTrue(await(() -> PrideVexApplication.getAppPrefs().getBoolean(PrefKeys.LOGGED_IN, false)));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OpenVPNClient.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /**
     * A wrong password closes the login task without setting LOGGED_IN. After the same
     * three-second idle no activity has started and the screen is still open.
     */
    @Test
    public void unknownAccountIsRefusedAndScreenStays() throws Exception {
        LoginActivity login = loginWith("demo", "wrong");
        assertTrue(await(() -> login.loginTask != null && login.loginTask.closed));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(PrideVexApplication.getAppPrefs().getBoolean(PrefKeys.LOGGED_IN, false));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void retryAskedByTheServerIsAnsweredToo() throws Exception {
        // The answers are served in order, and the first lacks the host and port that the second
        // carries. Login succeeds only after the second request, and the emptied list shows the
        // client asked twice.
        List<String> answers = new ArrayList<>(List.of("{\"status\":\"setting\",\"payload\":\"\",\"policies\":\"\"}",
                "{\"status\":\"setting\",\"payload\":\"ssh.example.test:22\",\"policies\":\"\"}"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = answers.remove(0).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        PrideVexApplication.getAppPrefs().edit().putString(PrefKeys.API_CONFIG, "http://127.0.0.1:" + http.getAddress().getPort() + "/").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.accountInput.setText("demo");
        login.passwordInput.setText("demo123");
        login.findViewById(R.id.LOGIN_BUTTON).performClick();
        assertTrue(await(() -> PrideVexApplication.getAppPrefs().getBoolean(PrefKeys.LOGGED_IN, false)));
        assertTrue(answers.isEmpty());
        http.stop(0);
    }

    @Test
    public void leavingTheScreenStopsItsPeriodicCheck() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        assertTrue(login.handler.hasCallbacks(login.statusChecker));
        screen.destroy();
        assertFalse(login.handler.hasCallbacks(login.statusChecker));
    }

    @Test
    public void emptyAccountShowsErrorAndSendsNothing() throws Exception {
        LoginActivity login = loginWith("", "demo123");
        assertNotNull(login.accountInput.getError());
        assertNull(login.loginTask);
    }

    @Test
    public void storedLoginSkipsToMainScreen() {
        PrideVexApplication.getAppPrefs().edit().putBoolean(PrefKeys.LOGGED_IN, true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(OpenVPNClient.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCheckStoresServedValuesForThisPackage() throws Exception {
        server = TestSupport.server();
        System.setProperty("pridevex.update.url", server.base() + "/config");
        Robolectric.buildActivity(LoginActivity.class).setup();
        String login = server.base() + "/login";
        assertTrue(await(() -> login.equals(PrideVexApplication.getAppPrefs().getString(PrefKeys.API_CONFIG, ""))));
        assertTrue(await(() -> login.equals(PrideVexApplication.getAppPrefs().getString(PrefKeys.DOWNLOAD_URL, ""))));
    }

    /**
     * Serves one fixed status and body, and records each listener call: "config" for onConfig and
     * the message for onError. The body's char count is sent as its byte length, so bodies must be
     * ASCII. The result of await is ignored, so if nothing arrives the returned list is empty.
     */
    List<String> checkAgainst(int status, String body) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        http.start();
        System.setProperty("pridevex.update.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        List<String> errors = new ArrayList<>();
        CheckAppRemote remote = new CheckAppRemote(PrideVexApplication.getInstance(), "", false);
        remote.setListener(new CheckAppRemote.ResultListener() {
            public void onConfig(boolean a, String b, String c, String d, String e, boolean f, String g) {
                errors.add("config");
            }

            public void onError(String message) {
                errors.add(message);
            }
        });
        remote.start();
        await(() -> !errors.isEmpty());
        http.stop(0);
        return errors;
    }

    @Test
    public void updateCheckReportsServerErrors() throws Exception {
        assertTrue(checkAgainst(500, "oops").get(0).startsWith("HTTP error: "));
        assertTrue(checkAgainst(200, "{not json").get(0).startsWith("Failed to parse data: "));
        assertEquals("", checkAgainst(200, "{\"other.package\": {}}").get(0));
    }
}
