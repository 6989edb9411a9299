/*
 * Decides on a background thread whether the device counts as roaming, from the operator code and
 * name reported by TelephonyManager. runCheckAsync creates a one-thread executor. runCheck
 * computes the result, passes it to the callback on that thread and shuts the executor down. The
 * result is true when the first three digits of the operator code match one of four decoded
 * values. It is also true when the operator name is empty or equals a decoded value and
 * PrideVexService.isNativeBlocked() returns true.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.pridevex.vpncore.toofansshvpn.service.PrideVexService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RoamingDetector {
    public interface ResultCallback {
        void onResult(boolean isRoaming);
    }

    public static void runCheckAsync(final Context context, final ResultCallback callback) {
        // A fresh executor is created for each call; runCheck shuts it down after one check.
        final ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.submit(() -> runCheck(context, callback, executor));
    }

    public static void runCheck(Context context, ResultCallback callback, final ExecutorService executor) {
        boolean isRoaming;

        try {
            isRoaming = hasMatchingOperator(context) || isUnknownOperator(context);
        } catch (Exception e) {
            // The exception is thrown inside the submitted task and the Future is discarded, so
            // the callback is not called and shutdown is not reached.
            throw new RuntimeException(e);
        }

        if (callback != null) {
            callback.onResult(isRoaming);
        }

        executor.shutdown();
    }

    public static boolean hasMatchingOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decode("", ""));

        boolean result = false;

        if (tm != null) {
            String operator = tm.getNetworkOperator();

            // Codes shorter than three characters, and a null code, count as no match.
            if ((operator != null) && (operator.length() >= 3)) {
                // The first three digits of the operator code
                String countryCode = operator.substring(0, 3);

                result =
                    countryCode.equals(StringDecoder.decode("", "")) || countryCode.equals(StringDecoder.decode("", ""))
                    || countryCode.equals(StringDecoder.decode("", "")) || countryCode.equals(StringDecoder.decode("", ""));
            }
        }

        return result;
    }

    public static boolean isUnknownOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decode("", ""));

        String operator = ((tm != null) ? tm.getNetworkOperatorName() : "");

        // A missing TelephonyManager yields an empty name, which also takes this branch.
        if (StringDecoder.decode("", "").equals(operator) || operator.isEmpty()) {
            return PrideVexService.isNativeBlocked();
        }

        return false;
    }
}
