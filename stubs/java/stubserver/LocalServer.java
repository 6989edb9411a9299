// Stand-in for the update-check server and the sign-in/API server, which are not part of this
// project: a small HTTP server on 127.0.0.1 answering from the data files in stubs/data.
//   GET  /config  the config JSON keyed by package name ({base} becomes this server's address)
//   POST /login   the sign-in and status check: the form field "data" starts with an account's
//                 name and password; the answer is RemoteConfigClient's JSON
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalServer implements AutoCloseable {
    public final Path dataDir;
    public final HttpServer server;

    public LocalServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", this::config);
        server.createContext("/login", this::login);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void config(HttpExchange exchange) throws IOException {
        String json = new String(Files.readAllBytes(dataDir.resolve("config.json")), StandardCharsets.UTF_8);
        reply(exchange, json.replace("{base}", base()));
    }

    public void login(HttpExchange exchange) throws IOException {
        String data = "";
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
            if (field.startsWith("data=")) data = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
        try {
            reply(exchange, answerFor(data, new JSONArray(new String(Files.readAllBytes(dataDir.resolve("accounts.json")), StandardCharsets.UTF_8))).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static JSONObject answerFor(String data, JSONArray accounts) throws JSONException {
        JSONObject answer = new JSONObject().put("status", "error").put("message", "unknown account");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (!data.startsWith(account.getString("user") + account.getString("password"))) continue;
            answer = account.optBoolean("disabled")
                    ? new JSONObject().put("status", "disabled")
                    : new JSONObject().put("status", "setting").put("payload", account.getString("payload")).put("policies", "");
            break;
        }
        return answer;
    }

    public static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
