/*
 * Fetches a remote JSON configuration over HTTP and hands the entry for the running app's package
 * to a ResultListener. start checks for a network, then launches a coroutine on an IO scope that
 * calls fetchConfig. fetchConfig builds the request URL from a native token decoded by TokenLoader
 * and enqueues it on an OkHttp client, whose proxy is fixed when the instance is built. The
 * response body goes to parseConfig, which calls onConfig directly on the callback thread, while
 * every error is posted through postError to the main looper. The listener is read only when a
 * result arrives, so a null listener silently drops results.
 */
package app.pridevex.vpncore.toofansshvpn.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import okhttp3.Callback;
import okhttp3.Call;
import unnamed.Codec;
import unnamed.AppEnvironment;
import kotlin.io.CloseableKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import kotlin.ResultKt;
import unnamed.StringDecoder;
import kotlinx.coroutines.SupervisorKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class CheckAppRemote {
    public final Context appContext;
    public final Handler handler;
    public final CoroutineScope scope;
    public final OkHttpClient client;
    /**
     * Holds the most recently launched fetch coroutine; start overwrites it on each call, so
     * cancelJob reaches only the latest one.
     */
    public Job job;
    public ResultListener listener;

    static {
        // Runs when the class loads, before any call to the native token method below, which would
        // otherwise fail to link.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    // Token supplied by the native library.
    private static final native String getRFixTokenUK();

    /**
     * Both timeouts are 60 seconds. A SOCKS proxy is set only when enable is true and pxMode
     * equals one of two decoded mode names, giving port 10808 for the first and 1080 for the
     * second. For example, enable false, or an unmatched mode, leaves the client connecting
     * directly.
     */
    public final OkHttpClient buildClient(String pxMode, boolean enable) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS);

        Proxy proxy = null;
        if (enable) {
            if (Intrinsics.areEqual(pxMode, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Intrinsics.areEqual(pxMode, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }

        if (proxy != null) {
            builder.proxy(proxy);
        }

        return builder.build();
    }

    /**
     * Does nothing if start never launched a job. Because fetchConfig returns right after
     * enqueueing, cancelling usually does not stop an HTTP call already in flight.
     */
    public final void cancelJob() {
        if (job != null) {
            job.cancel((java.util.concurrent.CancellationException) null);
        }
    }

    public static final class TokenLoader {
        public final String getToken() {
            return CheckAppRemote.getToken();
        }

        /**
         * Decodes the native token with a key produced from hex by FileUtils.hexToString. Any
         * failure is wrapped in a RuntimeException, which start's coroutine catches and reports as
         * "Error: ...".
         */
        public final String readTokenFile() {
            try {
                return Codec.decode(getToken(), FileUtils.hexToString(Codec.ENCODED_KEY));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public TokenLoader() {
        }
    }

    /**
     * Issues a GET to the decoded URL. A malformed URL makes Request.Builder.url throw before
     * anything is enqueued, and that exception also reaches start's catch.
     */
    public final void fetchConfig() {
        String url = tokenLoader.readTokenFile();
        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Throwable failure = null;
                    try {
                        String data;
                        // A non-2xx status or a missing body reports the HTTP status message. The
                        // response is still closed on this path further down.
                        if (!response.isSuccessful() || response.body() == null) {
                            reportError(CheckAppRemote.this, "HTTP error: " + response.message());
                        } else {
                            ResponseBody body = response.body();
                            if (body != null) {
                                // closeFinally closes the body whether reading succeeds or throws;
                                // on failure the read error is rethrown, with any close error
                                // attached to it.
                                try {
                                    data = body.string();
                                } catch (Throwable readError) {
                                    try {
                                        throw readError;
                                    } finally {
                                        CloseableKt.closeFinally(body, readError);
                                    }
                                }
                                CloseableKt.closeFinally(body, null);
                            } else {
                                data = null;
                            }

                            // Guarantees parseConfig receives a non-null string.
                            if (data == null) {
                                data = StringDecoder.decode("", "");
                            }

                            // Runs on OkHttp's callback thread, so onConfig is delivered on that
                            // thread, not the main one.
                            handleResponse(CheckAppRemote.this, data);
                        }
                    } catch (Throwable error) {
                        // Any throwable closes the response with the error attached and is then
                        // rethrown to the outer catch.
                        failure = error;

                        try {
                            throw error;
                        } finally {
                            CloseableKt.closeFinally(response, failure);
                        }
                    }

                    CloseableKt.closeFinally(response, null);
                } catch (Throwable thrown) {
                    // Rethrows checked throwables unchanged, since onResponse cannot declare them.
                    throw this.<RuntimeException>sneakyThrow(thrown);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as DNS errors, refused connections or timeouts arrive
                // here and are routed to the main thread.
                reportError(CheckAppRemote.this, "Failed to fetch data: " + e.getMessage());
            }

            // Rethrows any throwable without declaring checked exceptions.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    /**
     * Expects a top-level object keyed by package name. access is read from the top level, and the
     * other six values from the package's own object, with false or "" when a key is absent. Input
     * that is not a JSON object yields "Failed to parse data: ..."; a valid object without the
     * package key posts a decoded error instead; null input posts a different decoded error.
     */
    public final void parseConfig(String data) {
        String error;
        if (data != null) {
            String pkg = appContext.getPackageName();

            try {
                JSONObject json = new JSONObject(data);
                String access = json.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

                if (json.has(pkg)) {
                    JSONObject pkgData = json.getJSONObject(pkg);
                    boolean status = pkgData.optBoolean(StringDecoder.decode("", ""), false);
                    boolean baseInfo = pkgData.optBoolean(StringDecoder.decode("", ""), false);
                    String version = pkgData.optString(StringDecoder.decode("", ""), "");
                    if (version == null) {
                        version = "";
                    }
                    String fileConfig = pkgData.optString(StringDecoder.decode("", ""), "");
                    if (fileConfig == null) {
                        fileConfig = "";
                    }
                    String params = pkgData.optString(StringDecoder.decode("", ""), "");
                    if (params == null) {
                        params = "";
                    }
                    String endpoint = pkgData.optString(StringDecoder.decode("", ""), "");
                    if (endpoint == null) {
                        endpoint = "";
                    }

                    ResultListener callback = listener;
                    if (callback != null) {
                        // Called directly rather than through the handler, unlike errors.
                        callback.onConfig(status, access, version, fileConfig, params, baseInfo, endpoint);
                    }
                    return;
                }
                // Reached when the JSON parses but has no entry for this package.
                postError(StringDecoder.decode("", ""));
                return;
            } catch (Exception e) {
                StringDecoder.decode("", "");
                error = "Failed to parse data: " + e.getMessage();
            }
        } else {
            error = StringDecoder.decode("", "");
        }
        postError(error);
    }

    /**
     * Posting defers delivery to the main looper. The listener is read at delivery time, so one
     * set after the error was posted still receives it.
     */
    public final void postError(String message) {
        handler.post(() -> deliverError(CheckAppRemote.this, message));
    }

    /**
     * checkNotNullParameter throws if either argument is null.
     */
    public static final void deliverError(CheckAppRemote remote, String message) {
        Intrinsics.checkNotNullParameter(remote, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(message, StringDecoder.decode("", ""));
        ResultListener callback = remote.listener;
        if (callback != null) {
            callback.onError(message);
        }
    }

    /**
     * Static forwarders called from the coroutine and the OkHttp callback.
     */
    public static final void fetchConfigFor(CheckAppRemote remote) {
        remote.fetchConfig();
    }

    public static final void reportError(CheckAppRemote remote, String message) {
        remote.postError(message);
    }

    public static final void handleResponse(CheckAppRemote remote, String body) {
        remote.parseConfig(body);
    }

    public static final String getToken() {
        return getRFixTokenUK();
    }

    public interface ResultListener {
        /**
         * Argument order differs from the order in which parseConfig reads the fields: baseInfo
         * comes after params.
         */
        void onConfig(boolean status, String access, String version, String fileConfig, String params, boolean baseInfo, String endpoint);

        void onError(String message);
    }

    public static final String TAG = StringDecoder.decode("", "");

    /**
     * Replaces any earlier listener; a null argument throws.
     */
    public final void setListener(ResultListener resultListener) {
        Intrinsics.checkNotNullParameter(resultListener, StringDecoder.decode("", ""));
        this.listener = resultListener;
    }

    /**
     * Without a network it posts an error and launches nothing, leaving job unchanged.
     */
    public final void start() {
        if (AppEnvironment.isNetworkAvailable(appContext)) {
            final class FetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
                public int state;

                public FetchCoroutine(Continuation continuation) {
                    super(2, continuation);
                }

                @Override
                public final Continuation create(Object obj, Continuation continuation) {
                    return new FetchCoroutine(continuation);
                }

                public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
                    return ((FetchCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
                }

                @Override
                public Object invoke(Object obj, Object continuation) {
                    return invoke((CoroutineScope) obj, (Continuation) continuation);
                }

                @Override
                public final Object invokeSuspend(Object obj) {
                    IntrinsicsKt.getCOROUTINE_SUSPENDED();
                    // The body has no suspension points, so state stays 0 and the fetch runs once
                    // per launch; any other state means an invalid resume.
                    if (state != 0) {
                        throw new IllegalStateException(StringDecoder.decode("", ""));
                    }
                    ResultKt.throwOnFailure(obj);
                    try {
                        // Exceptions thrown before the enqueue, such as a token decode or URL
                        // failure, are caught here. Failures inside the HTTP callback do not come
                        // back here.
                        CheckAppRemote.fetchConfigFor(CheckAppRemote.this);
                    } catch (Exception e) {
                        CheckAppRemote.reportError(CheckAppRemote.this, "Error: " + e.getMessage());
                    }
                    return Unit.INSTANCE;
                }
            }
            job = BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new FetchCoroutine(null));
        } else {
            postError(StringDecoder.decode("", ""));
        }
    }

    public CheckAppRemote(Context context, String pxMode, boolean allow) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(pxMode, StringDecoder.decode("", ""));
        this.appContext = context;
        this.handler = new Handler(Looper.getMainLooper());
        // The SupervisorJob keeps one failed launch from cancelling the scope, so later start
        // calls can still run. IO dispatching keeps the token decode off the main thread.
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        // The proxy choice is fixed for this instance's lifetime; a different mode needs a new
        // CheckAppRemote.
        this.client = buildClient(pxMode, allow);
    }

    /**
     * A single shared loader used by every instance's fetchConfig.
     */
    public static final TokenLoader tokenLoader = new TokenLoader();
}
