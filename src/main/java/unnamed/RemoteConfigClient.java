/*
 * requestUpdate builds a form POST with the fields data, protocol and active, and enqueues it on
 * the shared OkHttpClient. Every outcome reaches one Callback method through deliver, which posts
 * it to the main looper: a bad URL, a transport failure, a non-2xx status and unreadable JSON
 * included. close() sets closed and cancels the call, and answers that run after that are dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

// Posts the sign-in or status data to the API and maps its JSON answer
// ({"status": "success" | "disabled" | "setting" | "error", "payload", "policies", "message"})
// to the callback on the main thread.
public class RemoteConfigClient {
    public interface Callback {
        void onSuccess();

        void onDisabled();

        void onSetting(String payload, String policies);

        void onError(String message);
    }

    /**
     * One client is shared by all instances, so its connection pool and threads are reused.
     */
    public static final OkHttpClient client = new OkHttpClient();

    public final String url;
    public final String data;
    public final String protocol;
    public final boolean active;
    public final Callback callback;
    /**
     * Bound to the main looper so every Callback method runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by requestUpdate; stays null if building the request failed, and close checks for that.
     */
    public Call call;
    public boolean closed = false;

    public RemoteConfigClient(String url, String data, String protocol, boolean active, Callback callback) {
        this.url = url;
        this.data = data;
        this.protocol = protocol;
        this.active = active;
        this.callback = callback;
    }

    public void requestUpdate() {
        try {
            Request request = new Request.Builder().url(url).post(new FormBody.Builder()
                    .add("data", data).add("protocol", String.valueOf(protocol)).add("active", String.valueOf(active)).build()).build();
            call = client.newCall(request);
        } catch (IllegalArgumentException e) {
            deliver(() -> callback.onError(e.getMessage()));
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(() -> callback.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The try-with-resources closes the response and its body on every path.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        deliver(() -> callback.onError("HTTP " + r.code()));
                        return;
                    }
                    JSONObject json = new JSONObject(r.body().string());
                    // A missing status gives an empty string, which falls to the error branch;
                    // with no message field the reported message is that empty string.
                    String status = json.optString("status");
                    if (status.equals("success")) deliver(callback::onSuccess);
                    else if (status.equals("disabled")) deliver(callback::onDisabled);
                    else if (status.equals("setting"))
                        deliver(() -> callback.onSetting(json.optString("payload"), json.optString("policies")));
                    else deliver(() -> callback.onError(json.optString("message", status)));
                } catch (Exception e) {
                    // Covers invalid JSON and failures while reading the body.
                    deliver(() -> callback.onError(e.getMessage()));
                }
            }
        });
    }

    public void deliver(Runnable answer) {
        handler.post(() -> {
            // closed is read when the runnable runs on the main thread, not when it was posted.
            if (!closed) answer.run();
        });
    }

    public void close() {
        closed = true;
        // Cancelling an enqueued call makes OkHttp report onFailure, which deliver then drops
        // because closed is already true.
        if (call != null) call.cancel();
    }
}
