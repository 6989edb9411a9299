/*
 * Keeps a VPN client's options in two SharedPreferences stores and exposes them through typed
 * getters and setters, plus helpers that build the activity PendingIntent, format byte counts,
 * compare version strings and log network changes. The constructor caches both stores and their
 * editors in static fields, so every method reads and writes through the stores captured by the
 * latest construction; getInstance builds one shared instance lazily and replaces the static
 * context on each call. Many strings in the default store pass through FileUtils.decryptWithKey
 * before use, and resolveSetting routes a key to its read path, sometimes combining values through
 * getConnectionLabel. Setters use apply, so later reads see the new value at once while the disk
 * write finishes asynchronously.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import app.pridevex.vpncore.toofansshvpn.PrideVexApplication;
import app.pridevex.vpncore.toofansshvpn.activities.OpenVPNClient;
import app.pridevex.vpncore.toofansshvpn.utils.FileUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The KEY_ constants, NODE_LIST and ENDPOINT_LIST used below without a declaration here resolve
 * through the implemented EnvironmentHook, since no static imports are present and the superclass
 * is Object.
 */
public class VpnSettings implements EnvironmentHook {


    /**
     * Set once in the constructor; only logNetworkState reads it.
     */
    public final ConnectivityManager connectivityManager;
    /**
     * Replaced by the constructor and by every getInstance call, so color and string lookups use
     * whichever context was passed most recently.
     */
    public static Context context;

    /**
     * Static, so a second construction rebinds these stores and editors for every existing
     * instance as well.
     */
    public static SharedPreferences defaultPrefs;
    public static SharedPreferences appPrefs;
    /**
     * The editors are kept and reused; each setter puts a single value and applies it at once, so
     * no batched edits are pending between calls.
     */
    public static SharedPreferences.Editor defaultEditor;
    public static SharedPreferences.Editor appEditor;

    /**
     * Static, so change detection in logNetworkState spans instances; it starts null, so the first
     * computed state counts as changed.
     */
    public static String lastNetworkState;
    /**
     * Stays null until setActivityClass runs, and while null buildActivityIntent returns null and
     * the fallback intent is used.
     */
    public static Class activityClass;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static VpnSettings instance;

    /**
     * The stores come from the application class before the editors are taken from them, and the
     * connectivity manager is looked up through the given context by a service name from
     * StringDecoder.
     */
    public VpnSettings(Context context) {
        VpnSettings.context = context;
        defaultPrefs = PrideVexApplication.getDefaultPrefs();
        appPrefs = PrideVexApplication.getAppPrefs();
        defaultEditor = defaultPrefs.edit();
        appEditor = appPrefs.edit();

        connectivityManager = (ConnectivityManager) context.getSystemService(
                StringDecoder.decode("", "")
        );
    }

    /**
     * Prefers an intent for the registered activity class and uses the component-name fallback
     * when activityClass is unset or building it threw.
     */
    public static PendingIntent getActivityPendingIntent(Context context) {
        PendingIntent pendingIntent = buildActivityIntent(context);
        return pendingIntent != null ? pendingIntent : buildFallbackIntent(context);
    }

    /**
     * Must be called before getActivityPendingIntent for the registered activity to be targeted.
     */
    public static void setActivityClass(Class cls) {
        activityClass = cls;
    }

    /**
     * Reads two public static fields of activityClass by reflection: the first value names an
     * intent extra and the second, parsed as an int, is its value. If either field is missing,
     * null or not numeric, the inner catch drops only the extra and the intent is still built.
     * Returns null when activityClass is unset or PendingIntent creation throws.
     */
    public static PendingIntent buildActivityIntent(Context context) {
        try {
            if (activityClass != null) {

                Intent intent = new Intent(context, activityClass);
                try {
                    // objectToString throws NullPointerException for a null field value, which
                    // lands in the inner catch with the other reflection failures.
                    String keyExtra = objectToString(activityClass.getField(StringDecoder.decode("", "")).get(null));
                    String valueExtra = objectToString(activityClass.getField(StringDecoder.decode("", "")).get(null));
                    // A non-numeric value makes parseInt throw NumberFormatException, so the extra
                    // is skipped rather than stored as a string.
                    intent.putExtra(keyExtra, Integer.parseInt(valueExtra));
                } catch (Exception ignored) {
                }

                // NEW_TASK lets the activity start from a non-activity context such as a service
                // or notification; SINGLE_TOP reuses an instance already on top instead of
                // stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT means a later call with an equal intent
                // replaces the extras of the existing PendingIntent; FLAG_IMMUTABLE is added from
                // API 23 because newer platforms require a mutability flag.
                return PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT);

            }
        } catch (Exception ex) {
            // The message is prefixed with the caller context's canonical class name, and the
            // method then falls through to return null.
            AppLog.error(context.getClass().getCanonicalName() + StringDecoder.decode("", "") + ex.getMessage());
        }
        return null;
    }

    /**
     * Targets an activity by class-name string within the caller's package and adds one string
     * extra, so it works without activityClass being registered.
     */
    public static PendingIntent buildFallbackIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, StringDecoder.decode("", "")));
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // No FLAG_UPDATE_CURRENT here, so if a matching PendingIntent with request code 0 already
        // exists, its original extras are kept.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_IMMUTABLE
                        : 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return pendingIntent;
    }

    /**
     * In SI mode the count is multiplied by 8 and scaled by 1000; otherwise it is scaled by 1024.
     * The exponent picks a unit letter at position exponent-1 from a suffix string. Example:
     * 1,500,000 in binary mode gives ln(1.5e6)/ln(1024) ≈ 2.05, so exponent 2, value 1.5e6/1048576
     * ≈ 1.43 and suffix index 1; 1500 in SI mode becomes 12000, exponent 1, value 12.0 and suffix
     * index 0.
     */
    public static String formatByteCount(long byteCount, boolean isSi) {
        if (isSi) {
            // Counts above Long.MAX_VALUE / 8 overflow to a negative number here, which then takes
            // the below-one-unit branch.
            byteCount *= 8;
        }
        int unitFactor = isSi ? 1000 : 1024;

        // Values below one unit, including zero and negatives, return the raw count with a plain
        // suffix and skip the logarithm, which would be undefined for them.
        if (byteCount < unitFactor) {
            return byteCount + (isSi
                    ? StringDecoder.decode("", "")
                    : StringDecoder.decode("", ""));
        }

        double dividedValue = byteCount;
        // The cast truncates toward zero, so the exponent is the largest whole power of the base
        // not above the count; it must stay within the suffix string's length or charAt throws.
        int exponent = (int) (Math.log(dividedValue) / Math.log(unitFactor));
        String unitSuffix = (isSi
                ? StringDecoder.decode("", "")
                : StringDecoder.decode("", ""))
                .charAt(exponent - 1) + "";

        // Both branches pass the scaled double and the unit letter to their own format string;
        // Locale.getDefault decides the decimal separator.
        return isSi
                ? String.format(
                Locale.getDefault(),
                StringDecoder.decode("", ""), dividedValue / Math.pow(unitFactor, exponent), unitSuffix)
                : String.format(Locale.getDefault(), StringDecoder.decode("", ""), dividedValue / Math.pow(unitFactor, exponent), unitSuffix);
    }

    /**
     * Throws NullPointerException on null rather than returning a placeholder, which
     * buildActivityIntent relies on to skip the extra.
     */
    private static String objectToString(Object object) {
        return Objects.requireNonNull(object).toString();
    }

    /**
     * Later calls reuse the first instance and do not re-read the stores; they only replace the
     * static context used for resources.
     */
    public static VpnSettings getInstance(Context context) {
        if (instance == null)
            instance = new VpnSettings(context);

        VpnSettings.context = context;
        return instance;
    }

    /**
     * Written by setUseDhcp, which stores under KEY_SHOW_LOGS.
     */
    public boolean isShowLogs() {
        return appPrefs.getBoolean(KEY_SHOW_LOGS, false);
    }

    /**
     * Stored under KEY_NOTIFICATION_ON, the key isNotificationOn reads with a default of true.
     */
    public void setUseIpv6(boolean value){
        appEditor.putBoolean(KEY_NOTIFICATION_ON,value).apply();
    }

    /**
     * Stored under KEY_DNS_LEAK_CHECK, the key read by isDnsLeakCheck.
     */
    public void setAutoReconnect(boolean value){
        appEditor.putBoolean(KEY_DNS_LEAK_CHECK,value).apply();
    }

    public boolean isKeepAlive() {
        return appPrefs.getBoolean(StringDecoder.decode("", ""), true);
    }

    /**
     * Stored under KEY_AUTO_CONNECT, the key read by isAutoConnect.
     */
    public void setCompressData(boolean value){
        appEditor.putBoolean(KEY_AUTO_CONNECT,value).apply();
    }

    /**
     * Stored under KEY_SPLIT_TUNNEL, the key read by isSplitTunnel.
     */
    public void setDnsOverride(boolean value){
        appEditor.putBoolean(KEY_SPLIT_TUNNEL,value).apply();
    }

    /**
     * Written by setCustomFlag.
     */
    public boolean isRouteAll() {
        return appPrefs.getBoolean(KEY_ROUTE_ALL, false);
    }

    /**
     * Stored as an int under KEY_BACKGROUND_COLOR, which getBackgroundColor returns.
     */
    public void setRetryCount(int value){
        appEditor.putInt(KEY_BACKGROUND_COLOR,value).apply();
    }

    public void setProfileName(String value){
        defaultEditor.putString(StringDecoder.decode("", ""),value).apply();
    }


    /**
     * Written by setSessionName.
     */
    public String getServerAddress() {
        return appPrefs.getString(KEY_SERVER_ADDRESS, StringDecoder.decode("", ""));
    }

    /**
     * Stored under KEY_TLS_AUTH, the key read by isTlsAuth.
     */
    public void setUseTcp(boolean value){
        appEditor.putBoolean(KEY_TLS_AUTH,value).apply();
    }

    /**
     * Stored as given; resolveSetting returns this key without decryption.
     */
    public void setServerHost(String value){
        defaultEditor.putString(KEY_SERVER_HOST,value).apply();
    }

    /**
     * Chooses the dark or light resource by isDarkTheme and resolves it through the static
     * context, so getInstance must have supplied a context first.
     */
    public int getPrimaryThemeColor() {
        return isDarkTheme()
                ? context.getResources().getColor(TextColors.primaryDark)
                : context.getResources().getColor(TextColors.primaryLight);
    }

    /**
     * Stored under KEY_STEALTH_MODE, the key read by isStealthMode.
     */
    public void setShowStatus(boolean value){
        appEditor.putBoolean(KEY_STEALTH_MODE,value).apply();
    }

    /**
     * Stored under KEY_DEVICE_UUID, which getDeviceUuid passes through decryptWithKey on read.
     */
    public void setLastUser(String value){
        defaultEditor.putString(KEY_DEVICE_UUID,value).apply();
    }

    /**
     * Defaults to true; written by setCheckRoot and consulted by isAnyFeatureEnabled and
     * hasAnyVpnFeature.
     */
    public boolean isAutoStart() {
        return appPrefs.getBoolean(KEY_AUTO_START, true);
    }

    /**
     * Stored as given; resolveSetting returns KEY_CIPHER and KEY_AUTH_TOKEN without decryption.
     */
    public void setCipher(String value){
        defaultEditor.putString(KEY_CIPHER,value).apply();
    }

    public void setAuthToken(String value){
        defaultEditor.putString(KEY_AUTH_TOKEN,value).apply();
    }

    /**
     * Decrypts one stored string; if it contains a StringDecoder substring it is returned alone,
     * otherwise a separator, the country code, a space, the region and a newline are appended. The
     * country code and often the region come through getConnectionLabel, and
     * buildConnectionSummary and shouldShowWarning test this result for a substring.
     */
    public String getDeviceInfo() {

        if (FileUtils.decryptWithKey(defaultPrefs.getString(StringDecoder.decode("", ""), "")).contains(StringDecoder.decode("", ""))) {
            return FileUtils.decryptWithKey(defaultPrefs.getString(StringDecoder.decode("", ""), ""));
        }

        return FileUtils.decryptWithKey(defaultPrefs.getString(StringDecoder.decode("", ""), ""))
                + StringDecoder.decode("", "") + resolveSetting(KEY_COUNTRY_CODE) + " " + resolveSetting(KEY_REGION) + "\n";
    }


    public void setProxyHost(String value){
        defaultEditor.putString(KEY_PROXY_HOST,value).apply();
    }

    /**
     * Stored under KEY_VERIFY_CERT, the key read by isVerifyCert.
     */
    public void setAllowLan(boolean value){
        appEditor.putBoolean(KEY_VERIFY_CERT,value).apply();
    }
    /**
     * Returns a boxed Boolean; written by setConnectedFlag.
     */
    public Boolean getTelemetryFlag() {
        return defaultPrefs.getBoolean(KEY_TELEMETRY, false);
    }

    /**
     * resolveSetting(KEY_MTU) decrypts this value on read.
     */
    public void setMtu(String value){
        defaultEditor.putString(KEY_MTU,value).apply();
    }

    /**
     * A value of nine characters or fewer, including an empty one, is replaced by a default before
     * storing: a 9-character input is discarded while a 10-character input is kept as given.
     */
    public void setPortValue(String value) {
        if (value.length() <= 9)
            value = StringDecoder.decode("", "");

        appEditor.putString(KEY_SERVER_PAIR, value).apply();
    }


    /**
     * Returns the store's own set, which SharedPreferences requires callers not to modify; replace
     * it through setAllowedApps instead.
     */
    public Set getAllowedApps() {
        return appPrefs.getStringSet(KEY_ALLOWED_APPS, new HashSet<>());
    }
    /**
     * resolveSetting(KEY_USERNAME) decrypts this value and removes a StringDecoder substring from
     * it.
     */
    public void setUsername(String value) {
        defaultEditor.putString(KEY_USERNAME, value).apply();
    }

    /**
     * Stored under KEY_CHECK_UPDATES, the key read by isCheckUpdates.
     */
    public void setBlockIpv6(boolean value) {
        appEditor.putBoolean(KEY_CHECK_UPDATES, value).apply();
    }

    public String getCountry() {
        return appPrefs.getString(StringDecoder.decode("", ""), "");
    }

    /**
     * Stored under KEY_PERSISTENT, the key read by isPersistent.
     */
    public void setUseCompression(boolean value){
        appEditor.putBoolean(KEY_PERSISTENT,value).apply();
    }

    /**
     * Stored under KEY_PORT_RANGE, the key read by getPortRange.
     */
    public void setCertPath(String value) {
        appEditor.putString(KEY_PORT_RANGE,value).apply();
    }

    /**
     * Defaults to 1, which shouldShowWarning treats as no warning; written by setMtuSize.
     */
    public int getProtocolMode() {
        return appPrefs.getInt(KEY_PROTOCOL_MODE, 1);
    }

    /**
     * Stored under KEY_STORED_TOKEN, which getStoredToken and isTokenValid read.
     */
    public void setAdapterName(String value) {
        appEditor.putString(KEY_STORED_TOKEN, value).apply();
    }

    /**
     * Stored under KEY_SERVER_CREDENTIALS, which getServerCredentials, isLicenseValid and
     * isConfigValid read.
     */
    public void setKeyPath(String value) {
        appEditor.putString(KEY_SERVER_CREDENTIALS, value).apply();
    }

    public String getLanguage() {
        return appPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setDnsServer(String dnsIp) {
        appEditor.putString(StringDecoder.decode("", ""), dnsIp).apply();
    }

    /**
     * Defaults to 3; written by setPortNumber.
     */
    public int getMaxRetries() {
        return appPrefs.getInt(KEY_MAX_RETRIES,3);
    }

    /**
     * getConnectionLabel decrypts this value and uses it when no identity is stored.
     */
    public void setTunnelName(String value){
        defaultEditor.putString(KEY_TUNNEL_NAME,value).apply();
    }

    /**
     * Written by setLogEnabled.
     */
    public boolean isUsingProxy() {
        return appPrefs.getBoolean(KEY_USING_PROXY, false);
    }

    public void setVerbose(boolean value){
        appEditor.putBoolean(KEY_VERBOSE,value).apply();
    }

    /**
     * Same dark/light selection as getPrimaryThemeColor, with the secondary color pair.
     */
    public int getSecondaryThemeColor() {
        return isDarkTheme()
                ? context.getResources().getColor(TextColors.secondaryDark)
                : context.getResources().getColor(TextColors.secondaryLight);
    }

    /**
     * Read by isFullAccess with a default of true.
     */
    public void setAutoUpdate(boolean value){
        appEditor.putBoolean(KEY_AUTO_UPDATE,value).apply();
    }

    /**
     * Written by setTokenValue; buildConnectionSummary splits it and needs at least two parts.
     */
    public String getUpdateUrl() {
        return appPrefs.getString(KEY_UPDATE_URL, StringDecoder.decode("", ""));
    }

    /**
     * Stored under KEY_USING_MOBILE, the key read by isUsingMobile.
     */
    public void setNotifyOnChange(boolean value){
        appEditor.putBoolean(KEY_USING_MOBILE,value).apply();
    }

    /**
     * Returns an empty string when getDeviceInfo contains a StringDecoder substring. Otherwise, if
     * the resolved endpoint contains another substring, it formats the primary and secondary DNS
     * followed by the endpoint; if not, it formats the first two parts of the split update URL.
     * The result always ends with a newline.
     */
    public String buildConnectionSummary() {
        if (getDeviceInfo().contains(StringDecoder.decode("", "")))
            return "";

        String endpoint = resolveSetting(KEY_ENDPOINT), urlStatus;
        // String.split treats its argument as a regex and drops trailing empty parts, so a URL
        // yielding one part makes parts[1] throw ArrayIndexOutOfBoundsException in the else
        // branch.
        String[] parts = getUpdateUrl().split(StringDecoder.decode("", ""));

        if (endpoint.contains(StringDecoder.decode("", "")))
            urlStatus = String.format(StringDecoder.decode("", ""), resolveSetting(KEY_PRIMARY_DNS), resolveSetting(KEY_SECONDARY_DNS))
                    + "\n" + endpoint;
        else
            urlStatus = String.format(StringDecoder.decode("", ""), parts[0], parts[1]);

        return urlStatus + "\n";
    }

    /**
     * Stored under KEY_SHOW_LOGS, the key read by isShowLogs.
     */
    public void setUseDhcp(boolean value){
        appEditor.putBoolean(KEY_SHOW_LOGS,value).apply();
    }

    /**
     * When roaming is allowed, a stored identity wins, giving country code, identity and
     * StringDecoder pieces; failing that, a stored tunnel name gives tunnel name and country code.
     * Otherwise the label is the country code and the region. resolveSetting splits this label and
     * takes element 0 or 1, so its layout decides what several keys return.
     */
    public String getConnectionLabel() {

        if (isRoamingAllowed()) {
            if (!FileUtils.decryptWithKey(defaultPrefs.getString(KEY_IDENTITY,"")).isEmpty()) {
                return FileUtils.decryptWithKey(defaultPrefs.getString(KEY_COUNTRY_CODE,"")) + StringDecoder.decode("", "") + FileUtils.decryptWithKey(defaultPrefs.getString(KEY_IDENTITY,"")) + StringDecoder.decode("", "");
            } else if (!FileUtils.decryptWithKey(defaultPrefs.getString(KEY_TUNNEL_NAME,"")).isEmpty()) {
                return FileUtils.decryptWithKey(defaultPrefs.getString(KEY_TUNNEL_NAME,"")) + StringDecoder.decode("", "") + FileUtils.decryptWithKey(defaultPrefs.getString(KEY_COUNTRY_CODE,"")) + StringDecoder.decode("", "");
            }

        }

        // Unlike the other parts, the region is read raw with a StringDecoder default and is not
        // decrypted.
        return FileUtils.decryptWithKey(defaultPrefs.getString(KEY_COUNTRY_CODE,"")) + StringDecoder.decode("", "") + (defaultPrefs.getString(KEY_REGION,StringDecoder.decode("", "")));

    }

    /**
     * Selects which branch getConnectionLabel takes.
     */
    public void setAllowRoaming(boolean value){
        appEditor.putBoolean(KEY_ALLOW_ROAMING,value).apply();
    }

    /**
     * Defaults to 5; written by setRetryLimit.
     */
    public int getRetryInterval() {
        return appPrefs.getInt(KEY_RETRY_INTERVAL, 5);
    }

    public void setStartOnBoot(boolean value){
        appEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    /**
     * Written by setPremiumActive.
     */
    public Boolean getPremiumFlag() {
        return defaultPrefs.getBoolean(KEY_PREMIUM,false);
    }

    /**
     * Stored under KEY_SERVER_ADDRESS, the key read by getServerAddress.
     */
    public void setSessionName(String value){
        appEditor.putString(KEY_SERVER_ADDRESS,value).apply();
    }

    public String getLastServer() {
        return appPrefs.getString(StringDecoder.decode("", ""), "");
    }



    /**
     * Dispatches on key equality in a fixed order where the first match wins; unknown keys fall
     * back to the raw default-store string with an empty default. A null key throws
     * NullPointerException at the first equals.
     */
    public String resolveSetting(String key) {
        // Country code, label, and endpoint or primary DNS in custom mode come from splitting
        // getConnectionLabel, which does not call back into this method, so there is no recursion
        // loop; cipher, server host and auth token are returned undecrypted.
        if (key.equals(KEY_COUNTRY_CODE))
            return getConnectionLabel().split(StringDecoder.decode("", ""))[0];
        else if (key.equals(KEY_TUNNEL_HOST))
            return FileUtils.decryptWithKey(defaultPrefs.getString(KEY_TUNNEL_HOST, ""));
        else if (key.equals(KEY_TUNNEL_ADDRESS))
            return FileUtils.decryptWithKey(defaultPrefs.getString(KEY_TUNNEL_ADDRESS, ""));
        else if (key.equals(KEY_ENDPOINT))
            return isCustomMode()
                    ? FileUtils.decryptWithKey(defaultPrefs.getString(KEY_ENDPOINT, "")).replace(StringDecoder.decode("", ""), FileUtils.decryptWithKey(defaultPrefs.getString(KEY_PRIMARY_DNS, ""))).replace(StringDecoder.decode("", ""), FileUtils.decryptWithKey(defaultPrefs.getString(KEY_PRIMARY_DNS, ""))
            )
                    : FileUtils.decryptWithKey(defaultPrefs.getString(KEY_ENDPOINT, "")).replace(StringDecoder.decode("", ""), getConnectionLabel().split(StringDecoder.decode("", ""))[0]
            ).replace(StringDecoder.decode("", ""), getConnectionLabel().split(StringDecoder.decode("", ""))[0]
            );

        else if (key.equals(KEY_LABEL))
            return FileUtils.decryptWithKey(defaultPrefs.getString(KEY_LABEL, "")).replace(StringDecoder.decode("", ""), getConnectionLabel().split(StringDecoder.decode("", ""))[0])
                    .replace(StringDecoder.decode("", ""), getConnectionLabel().split(StringDecoder.decode("", ""))[0]
                    );
        else if (key.equals(KEY_PRIMARY_DNS))
            return isCustomMode() ? getConnectionLabel().split(StringDecoder.decode("", ""))[0] : FileUtils.decryptWithKey(defaultPrefs.getString(KEY_PRIMARY_DNS, ""));
        else if (key.equals(KEY_MTU))
            return FileUtils.decryptWithKey(defaultPrefs.getString(KEY_MTU, ""));
        else if (key.equals(KEY_PROXY_HOST))
            return FileUtils.decryptWithKey(defaultPrefs.getString(KEY_PROXY_HOST, ""));
        else if (key.equals(KEY_TUNNEL_NAME))
            return FileUtils.decryptWithKey(defaultPrefs.getString(KEY_TUNNEL_NAME, ""));
        else if (key.equals(KEY_IDENTITY))
            return FileUtils.decryptWithKey(defaultPrefs.getString(KEY_IDENTITY, ""));
        else if (key.equals(KEY_USERNAME)) {
            // The username is decrypted first, so the substring test and removal work on plain
            // text.
            String usernameValue = FileUtils.decryptWithKey(defaultPrefs.getString(KEY_USERNAME, ""));

            if (usernameValue.contains(StringDecoder.decode("", "")))
                return usernameValue.replace(StringDecoder.decode("", ""), "");
            return usernameValue;

        } else if (key.equals(KEY_CIPHER))
            return defaultPrefs.getString(KEY_CIPHER, "");

        else if (key.equals(KEY_SERVER_HOST))
            return defaultPrefs.getString(KEY_SERVER_HOST, "");
        else if (key.equals(KEY_AUTH_TOKEN))
            return defaultPrefs.getString(KEY_AUTH_TOKEN, "");
        else if (key.equals(KEY_REGION)) {

            // The region comes from NODE_LIST at the stored KEY_NODE_INDEX, defaulting to 0; an
            // index outside the array throws ArrayIndexOutOfBoundsException.
            String[] nodeList = NODE_LIST;

            // For example, index 2 selects NODE_LIST[2]; when that entry equals a StringDecoder
            // value, the region is taken from the label instead.
            if (nodeList[defaultPrefs.getInt(KEY_NODE_INDEX, 0)].equals(StringDecoder.decode("", ""))) {

                // Element 1 of the label only exists when the separator occurs in it; otherwise
                // this index throws.
                return getConnectionLabel().split(StringDecoder.decode("", ""))[1];
            }
            return nodeList[defaultPrefs.getInt(KEY_NODE_INDEX, 0)];
        } else if (key.equals(KEY_SECONDARY_DNS)) {

            // Same scheme as the region, with ENDPOINT_LIST indexed by KEY_ENDPOINT_INDEX.
            String[] endpointList = ENDPOINT_LIST;

            if (endpointList[defaultPrefs.getInt(KEY_ENDPOINT_INDEX, 0)].equals(StringDecoder.decode("", ""))) {
                // When the selected entry equals the StringDecoder value, the stored secondary DNS
                // is returned raw, with a StringDecoder default.
                return defaultPrefs.getString(KEY_SECONDARY_DNS, StringDecoder.decode("", ""));
            }
            return endpointList[defaultPrefs.getInt(KEY_ENDPOINT_INDEX, 0)];

        } else
            return defaultPrefs.getString(key, "");
    }

    public void setHostName(String hostName) {
        defaultEditor.putString(StringDecoder.decode("", ""), hostName).apply();
    }


    public String getPassphrase() {
        return appPrefs.getString(StringDecoder.decode("", ""), "");
    }

    /**
     * Stored under KEY_TELEMETRY, the key read by getTelemetryFlag.
     */
    public void setConnectedFlag(Boolean value){
        defaultEditor.putBoolean(KEY_TELEMETRY,value).apply();
    }

    /**
     * Written by setAltServer; isCustomMode and showNotice compare it against StringDecoder
     * values.
     */
    public String getMode() {
        return appPrefs.getString(KEY_MODE, StringDecoder.decode("", ""));
    }

    public void setNoticeText(String value){
        defaultEditor.putString(KEY_NOTICE_TEXT,value).apply();
    }

    /**
     * Defaults to true; written by setAutoRetry.
     */
    public boolean isSecureDns() {
        return appPrefs.getBoolean(KEY_SECURE_DNS, true);
    }

    public void setAllowedApps(Set value){
        appEditor.putStringSet(KEY_ALLOWED_APPS,value).apply();
    }

    /**
     * Returns the AnimIds values as they are, without the Resources lookup used by the
     * TextColors-based getters.
     */
    public int getAccentColor() {
        return isDarkTheme() ? AnimIds.accentDark : AnimIds.accentLight;
    }

    /**
     * True if any of the SSL flag, auto start or notification flag is on; each defaults to true,
     * so it is false only when all three have been stored false.
     */
    public boolean isAnyFeatureEnabled() {

        if(appPrefs.getBoolean(KEY_USE_SSL,true) || appPrefs.getBoolean(KEY_AUTO_START,true) || isNotificationOn())
            return true;
        return false;
    }

    /**
     * resolveSetting(KEY_ENDPOINT) decrypts this value and substitutes parts into it.
     */
    public void setEndpoint(String value){
        defaultEditor.putString(KEY_ENDPOINT,value).apply();
    }

    /**
     * Written by setAllowAll.
     */
    public boolean isDebugMode() {
        return appPrefs.getBoolean(KEY_DEBUG_MODE, false);
    }

    /**
     * Written by setHostAddress.
     */
    public String getSubscriptionUrl() {
        return appPrefs.getString(KEY_SUBSCRIPTION_URL, StringDecoder.decode("", ""));
    }

    public void setRemoteAddress(String value){
        appEditor.putString(StringDecoder.decode("", ""), value).apply();
    }


    public int getHighlightColor() {
        return isDarkTheme() ? AnimIds.highlightDark : AnimIds.highlightLight;
    }

    /**
     * Written by setAlwaysOn; unboxed in the hasAnyVpnFeature chain.
     */
    public Boolean getPremiumExpiry() {
        return defaultPrefs.getBoolean(KEY_PREMIUM_EXPIRY, false);
    }

    /**
     * Stored under KEY_PROTOCOL_MODE, the key read by getProtocolMode and shouldShowWarning.
     */
    public void setMtuSize(int value){
        appEditor.putInt(KEY_PROTOCOL_MODE,value).apply();
    }

    /**
     * Written by setDebugFlag; drives every color getter.
     */
    public boolean isDarkTheme() {
        return appPrefs.getBoolean(KEY_DARK_THEME, false);
    }

    /**
     * Treats the decrypted backup-server value as JSON and formats selected fields into a profile
     * string. Any failure, such as invalid JSON, a missing key, a wrong type or a format mismatch,
     * falls to the catch and returns the decrypted string unchanged.
     */
    public String buildProfileString() {

        String profileHost = FileUtils.decryptWithKey(defaultPrefs.getString(KEY_BACKUP_SERVER, ""));
        // The name passes through decryptWithKey, then cipherEncrypt, then decodeIdValue; an empty
        // result lets the JSON supply the name.
        String profileName = FileUtils.decodeIdValue(FileUtils.cipherEncrypt(FileUtils.decryptWithKey(defaultPrefs.getString(KEY_PROFILE_KEY, ""))));

        try {

            JSONObject profileJson = new JSONObject(profileHost);

            // A non-empty name from the profile key overrides the name inside the JSON.
            String configName = profileName.isEmpty() ? profileJson.getString(StringDecoder.decode("", "")) : profileName;

            // When the endpoint field equals a StringDecoder value, the label is built from the
            // resolved tunnel host and tunnel address joined by a separator.
            String configHost = profileJson.getString(StringDecoder.decode("", "")),

                    endpointLabel = profileJson.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))
                            ? resolveSetting(KEY_TUNNEL_HOST) + StringDecoder.decode("", "") + resolveSetting(KEY_TUNNEL_ADDRESS)
                            : profileJson.getString(StringDecoder.decode("", ""));

            // getInt throws JSONException when a key is absent or not numeric, which ends parsing
            // at the catch.
            int portNumber = profileJson.getInt(StringDecoder.decode("", "")),
                    connectTimeout = profileJson.getInt(StringDecoder.decode("", "")),
                    retryDelay = profileJson.getInt(StringDecoder.decode("", "")),
                    readTimeout = profileJson.getInt(StringDecoder.decode("", ""));

            // The nested object is looked up twice, once for each of its two string fields.
            String groupName = profileJson.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", "")),
                    groupValue = profileJson.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));

            boolean tlsEnabled = profileJson.getBoolean(StringDecoder.decode("", "")),
                    encryptionEnabled = profileJson.getBoolean(StringDecoder.decode("", ""));

            String authorizedBy = profileJson.getString(StringDecoder.decode("", ""));

            int autoConnectOnline = profileJson.getInt(StringDecoder.decode("", "")),
                    autoConnectOffline = profileJson.getInt(StringDecoder.decode("", ""));

            // The fourteen arguments are consumed in this order, so the template's placeholders
            // must match their count and types.
            return String.format(
                    StringDecoder.decode("", ""),
                    configHost, configName, endpointLabel, portNumber, connectTimeout,
                    retryDelay, readTimeout, groupName, groupValue, tlsEnabled,
                    encryptionEnabled, authorizedBy, autoConnectOnline, autoConnectOffline);


        } catch (Exception ignored) {
        }
        // Reached only when parsing or formatting threw.
        return profileHost;

    }

    public void setDeviceId(String deviceId) {
        appEditor.putString(
                StringDecoder.decode("", ""), deviceId).apply();
    }


    /**
     * Defaults to true; written by setEnableFeature.
     */
    public boolean isIpv6Enabled() {
        return appPrefs.getBoolean(KEY_IPV6_ENABLED, true);
    }


    /**
     * The default is computed on every call even when a value is stored, so a failure in
     * UrlUtils.resolve or hexToString surfaces as a RuntimeException either way.
     */
    public String getServerCredentials() {

        try {
            return appPrefs.getString(KEY_SERVER_CREDENTIALS, UrlUtils.resolve(
                    StringDecoder.decode("", ""),
                    FileUtils.hexToString(UrlUtils.hexData)));

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Stored under KEY_MAX_RETRIES, the key read by getMaxRetries.
     */
    public void setPortNumber(int value){
        appEditor.putInt(KEY_MAX_RETRIES,value).apply();
    }

    /**
     * False unless the mode equals one of two StringDecoder values; in those modes
     * KEY_LEAK_PROTECT, default false and written by setLeakProtect, decides.
     */
    public boolean isCustomMode() {
        if (!getMode().equals(StringDecoder.decode("", "")) && !getMode().equals(StringDecoder.decode("", ""))) {
            return false;
        }

        return appPrefs.getBoolean(KEY_LEAK_PROTECT, false);
    }

    /**
     * With no stored value, a new random UUID is generated on each call and passed to
     * decryptWithKey without being saved.
     */
    public String getDeviceUuid() {
        return FileUtils.decryptWithKey(defaultPrefs.getString(KEY_DEVICE_UUID, UUID.randomUUID().toString()));
    }

    /**
     * Stored under KEY_USING_PROXY, the key read by isUsingProxy.
     */
    public void setLogEnabled(boolean value){
        appEditor.putBoolean(KEY_USING_PROXY,value).apply();
    }

    /**
     * Defaults to true; written by setUseIpv6 and used by isAnyFeatureEnabled and isFullAccess.
     */
    public boolean isNotificationOn() {
        return appPrefs.getBoolean(KEY_NOTIFICATION_ON, true);
    }

    public boolean isDnsLeakCheck() {
        return appPrefs.getBoolean(KEY_DNS_LEAK_CHECK, true);
    }

    /**
     * Stored under KEY_UPDATE_URL, the key read by getUpdateUrl.
     */
    public void setTokenValue(String value){
        appEditor.putString(KEY_UPDATE_URL,value).apply();
    }

    public boolean isAutoConnect() {
        return appPrefs.getBoolean(KEY_AUTO_CONNECT, true);
    }

    public boolean isSplitTunnel() {
        return appPrefs.getBoolean(KEY_SPLIT_TUNNEL, true);
    }

    public void setPrimaryDns(String value){
        defaultEditor.putString(KEY_PRIMARY_DNS,value).apply();
    }

    /**
     * Falls back to a resource color through the static context when setRetryCount has never
     * stored one.
     */
    public int getBackgroundColor() {
        return appPrefs.getInt(KEY_BACKGROUND_COLOR, context.getResources().getColor(TextColors.backgroundDefault));
    }

    public String getLocalIp() {
        return defaultPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Stored raw; resolveSetting returns it without decryption when the endpoint list entry
     * matches.
     */
    public void setSecondaryDns(String value){
        defaultEditor.putString(KEY_SECONDARY_DNS,value).apply();
    }

    public boolean isTlsAuth() {
        return appPrefs.getBoolean(KEY_TLS_AUTH, true);
    }

    /**
     * Skips equal leading parts and compares the first differing part numerically, returning true
     * only when currentVersion is the greater; with all shared parts equal, the longer one wins.
     * Example: [1,2,10] against [1,2,9] stops at index 2 and gives true; [1,2] against [1,2,0]
     * gives false; equal inputs give false.
     */
    public boolean isNewerVersion(String currentVersion, String newVersion) {
        String[] currentParts = currentVersion.split(StringDecoder.decode("", ""));
        String[] newParts = newVersion.split(StringDecoder.decode("", ""));


        int i = 0;

        while (i < currentParts.length && i < newParts.length) {
            if (!currentParts[i].equals(newParts[i]))
                break;
            i++;
        }


        if (i < currentParts.length && i < newParts.length) {
            // Parts that differ as text but not as numbers, such as 01 and 1, compare equal here
            // and yield false without examining later parts; non-numeric parts throw
            // NumberFormatException.
            return Integer.signum(Integer.valueOf(currentParts[i]).compareTo(Integer.valueOf(newParts[i]))) > 0;
        }
        return Integer.signum(currentParts.length - newParts.length) > 0;
    }

    /**
     * Stored under KEY_RETRY_INTERVAL, the key read by getRetryInterval.
     */
    public void setRetryLimit(int value){
        appEditor.putInt(KEY_RETRY_INTERVAL,value).apply();
    }

    public boolean isStealthMode() {
        return appPrefs.getBoolean(KEY_STEALTH_MODE, false);
    }

    public boolean isVerifyCert() {
        return appPrefs.getBoolean(KEY_VERIFY_CERT, false);
    }

    /**
     * Stored under KEY_PREMIUM, the key read by getPremiumFlag.
     */
    public void setPremiumActive(Boolean value){
        defaultEditor.putBoolean(KEY_PREMIUM,value).apply();
    }

    /**
     * An empty name is returned empty; otherwise a StringDecoder prefix is added unless the name
     * already starts with it.
     */
    public String getCustomName() {
        String customName = defaultPrefs.getString(KEY_CUSTOM_NAME, "");

        if (customName.isEmpty())
            return customName;

        if (customName.startsWith(StringDecoder.decode("", "")))
            return customName;

        return StringDecoder.decode("", "") + customName;
    }

    /**
     * Splits the stored pair and returns a fixed default pair when Arrays.toString of the parts is
     * nine characters or fewer; that text adds brackets and a comma with a space between elements,
     * so a single 7-character part gives 9 characters and the default. A longer single part passes
     * the check and then serverPair[1] throws.
     */
    public String[] getServerPair() {
        String[] serverPair = appPrefs.getString(KEY_SERVER_PAIR,
                StringDecoder.decode("", "")).split(StringDecoder.decode("", ""));

        if (Arrays.toString(serverPair).length() <= 9) {
            return new String[]{
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            };
        }

        return new String[]{serverPair[0], serverPair[1]};
    }

    /**
     * Read by isAnyFeatureEnabled with a default of true.
     */
    public void setUseSsl(boolean value) {
        appEditor.putBoolean(KEY_USE_SSL, value).apply();
    }

    /**
     * Written by setBlockIpv6.
     */
    public boolean isCheckUpdates() {
        return appPrefs.getBoolean(KEY_CHECK_UPDATES, true);
    }

    /**
     * getConnectionLabel decrypts this value and uses it in every branch.
     */
    public void setCountryCode(String countryCode) {
        defaultEditor.putString(KEY_COUNTRY_CODE, countryCode).apply();
    }

    /**
     * Transforms the stored credentials with the client activity's transformToken and compares the
     * result with the same resolved default getServerCredentials falls back to; any failure is
     * rethrown unchecked.
     */
    public boolean isLicenseValid() {
        try {

            return OpenVPNClient.transformToken(getServerCredentials()).equals(
                    UrlUtils.resolve(
                            StringDecoder.decode("", ""),
                            FileUtils.hexToString(UrlUtils.hexData)
                    )
            );

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Written by setCertPath.
     */
    public String getPortRange() {
        return appPrefs.getString(KEY_PORT_RANGE, StringDecoder.decode("", ""));
    }

    public void setCity(String city) {
        appEditor.putString(StringDecoder.decode("", ""), city).apply();
    }

    /**
     * Short-circuit OR, so isLicenseValid, which can throw RuntimeException, is evaluated only
     * when the first three checks are false.
     */
    public boolean hasAnyVpnFeature() {
        return OpenVPNClient.isActivated() || LicenseChecker.isLicensed() || getPremiumExpiry() || isLicenseValid() || isAutoStart();
    }

    public int getTextColor() {
        return isDarkTheme()
                ? context.getResources().getColor(TextColors.textDark)
                : context.getResources().getColor(TextColors.textLight);
    }

    /**
     * Read raw, without decryption, by getConnectionLabel.
     */
    public void setRegion(String region) {
        defaultEditor.putString(KEY_REGION, region).apply();
    }

    /**
     * As with getServerCredentials, the default is built on every call and any resolve failure is
     * rethrown unchecked.
     */
    public String getStoredToken() {

        try {

            return appPrefs.getString(KEY_STORED_TOKEN, UrlUtils.resolve(
                    StringDecoder.decode("", ""),
                    FileUtils.hexToString(UrlUtils.hexData)));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }


    /**
     * Always records the notice message through AppLog.updateState, and also logs it with the
     * current mode when the mode differs from a StringDecoder value.
     */
    public void showNotice() {

        AppLog.updateState(
                StringDecoder.decode("", ""), context.getResources().getString(StringIds.noticeMessage)
        );


        if (!getMode().equals(StringDecoder.decode("", "")))
            AppLog.info(String.format(StringDecoder.decode("", ""), getMode(), context.getResources().getString(StringIds.noticeMessage)));

    }

    /**
     * Stored under KEY_MODE, the key read by getMode.
     */
    public void setAltServer(String mode) {
        appEditor.putString(KEY_MODE, mode).apply();
    }

    /**
     * Compares the stored token directly, without transformToken, with the resolved value
     * getStoredToken also uses as its default.
     */
    public boolean isTokenValid() {

        try {

            return getStoredToken().equals(UrlUtils.resolve(
                    StringDecoder.decode("", ""),
                    FileUtils.hexToString(UrlUtils.hexData)));

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    public boolean isRoamingAllowed() {
        return appPrefs.getBoolean(KEY_ALLOW_ROAMING, false);
    }

    /**
     * Stored under KEY_SECURE_DNS, the key read by isSecureDns.
     */
    public void setAutoRetry(boolean enabled) {
        appEditor.putBoolean(KEY_SECURE_DNS, enabled).apply();
    }

    public String getRawSession() {

        try {
            return appPrefs.getString(
                    StringDecoder.decode("", ""),"");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Checked in order: protocol modes 1 and 8 give false, a device-info substring gives false,
     * mode 4 gives true; every other mode returns true when the resolved endpoint lacks a
     * StringDecoder substring.
     */
    public boolean shouldShowWarning() {

        if (getProtocolMode() == 1)
            return false;
        else if (getProtocolMode() == 8)
            return false;
        if (getDeviceInfo().contains(StringDecoder.decode("", "")))
            return false;
        else if (getProtocolMode() == 4)
            return true;

        boolean showWarning = !resolveSetting(KEY_ENDPOINT).contains(StringDecoder.decode("", ""));

        if (getProtocolMode() == 5)
            return showWarning;
        getProtocolMode();
        return showWarning;
    }

    public void setUseMultipath(boolean value) {
        appEditor.putBoolean(KEY_MULTIPATH, value).apply();
    }

    public int getAlertColor() {
        return isDarkTheme() ? AnimIds.alertDark : AnimIds.alertLight;
    }


    /**
     * Describes the active network as its type, detailed state, extra info and subtype, using a
     * fixed string when no network is active and the exception message when the lookup throws. The
     * description is logged only when it changed since the last call or alwaysLog is set.
     */
    public void logNetworkState(boolean alwaysLog) {
        String networkState;

        try {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            if (activeNetwork == null) {
                networkState = StringDecoder.decode("", "");
            } else {
                String subtypeName = activeNetwork.getSubtypeName();
                // Null subtype and extra info become empty strings so the format call never prints
                // null for them.
                if (subtypeName == null)
                    subtypeName = "";

                String extraInfo = activeNetwork.getExtraInfo();

                if (extraInfo == null)
                    extraInfo = "";

                networkState = String.format(StringDecoder.decode("", ""),
                        activeNetwork.getTypeName(), activeNetwork.getDetailedState(), extraInfo, subtypeName);
            }
        } catch (Exception ex) {
            networkState = ex.getMessage();
        }

        // Passing alwaysLog logs the state even when it is unchanged.
        if (alwaysLog || !networkState.equals(lastNetworkState))
            AppLog.info(networkState);

        lastNetworkState = networkState;
    }

    /**
     * resolveSetting(KEY_LABEL) decrypts this value and substitutes the label's first part.
     */
    public void setLabel(String value){
        defaultEditor.putString(KEY_LABEL,value).apply();
    }

    /**
     * Stored under KEY_SUBSCRIPTION_URL, the key read by getSubscriptionUrl.
     */
    public void setHostAddress(String url) {
        appEditor.putString(KEY_SUBSCRIPTION_URL, url).apply();
    }

    @Override
    public String toString() {
        return super.toString();
    }


    /**
     * True unless both the auto-update flag and the notification flag, each defaulting to true,
     * have been stored false.
     */
    public boolean isFullAccess() {

        if(appPrefs.getBoolean(KEY_AUTO_UPDATE,true)|| isNotificationOn())
            return true;
        return false;
    }


    /**
     * Stored under KEY_DEBUG_MODE, the key read by isDebugMode.
     */
    public void setAllowAll(boolean value){
        appEditor.putBoolean(KEY_DEBUG_MODE,value).apply();
    }

    /**
     * Stored under KEY_PREMIUM_EXPIRY, the key read by getPremiumExpiry.
     */
    public void setAlwaysOn(Boolean value){
        defaultEditor.putBoolean(KEY_PREMIUM_EXPIRY,value).apply();
    }


    public int getSurfaceColor() {
        return isDarkTheme()
                ? context.getResources().getColor(TextColors.surfaceDark)
                : context.getResources().getColor(TextColors.surfaceLight);
    }

    /**
     * Stored under KEY_AUTO_START, the key read by isAutoStart.
     */
    public void setCheckRoot(boolean value){
        appEditor.putBoolean(KEY_AUTO_START,value).apply();
    }

    /**
     * Stored under KEY_ROUTE_ALL, the key read by isRouteAll.
     */
    public void setCustomFlag(boolean value){
        appEditor.putBoolean(KEY_ROUTE_ALL,value).apply();
    }

    /**
     * Performs the same comparison as isLicenseValid.
     */
    public boolean isConfigValid() {

        try {
            return OpenVPNClient.transformToken(getServerCredentials()).equals(
                    UrlUtils.resolve(
                            StringDecoder.decode("", ""),
                            FileUtils.hexToString(UrlUtils.hexData)
                    )
            );
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Stored under KEY_DARK_THEME, so it switches every color getter between palettes.
     */
    public void setDebugFlag(boolean value) {
        appEditor.putBoolean(KEY_DARK_THEME,value).apply();
    }

    /**
     * buildProfileString decrypts and parses this value as JSON.
     */
    public void setBackupServer(String value){
        defaultEditor.putString(KEY_BACKUP_SERVER,value).apply();
    }

    /**
     * Stored under KEY_IPV6_ENABLED, the key read by isIpv6Enabled.
     */
    public void setEnableFeature(boolean value) {
        appEditor.putBoolean(KEY_IPV6_ENABLED,value).apply();
    }

    /**
     * buildProfileString derives the profile name from this value.
     */
    public void setProfileKey(String value){
        defaultEditor.putString(KEY_PROFILE_KEY,value).apply();
    }

    public boolean isPersistent() {
        return appPrefs.getBoolean(KEY_PERSISTENT, true);
    }

    public void setLeakProtect(boolean value){
        appEditor.putBoolean(KEY_LEAK_PROTECT,value).apply();
    }

    public void setTunnelHost(String value){
        defaultEditor.putString(KEY_TUNNEL_HOST,value).apply();
    }

    public boolean isUsingMobile() {
        return appPrefs.getBoolean(KEY_USING_MOBILE, false);
    }

    /**
     * getConnectionLabel prefers this decrypted identity when roaming is allowed.
     */
    public void setIdentity(String value){
        defaultEditor.putString(KEY_IDENTITY,value).apply();
    }

    public void setTunnelAddress(String value){
        defaultEditor.putString(KEY_TUNNEL_ADDRESS,value).apply();
    }

    // Advanced settings
    public static final String KEY_OPTION = "option_";
    /**
     * These keys, unlike the KEY_ names above, are literal strings declared here and live only in
     * the app store.
     */
    public static final String KEY_CONFIG_NAME = "config_name";
    public static final String KEY_HOST_PORT = "host_port";
    public static final String KEY_RAW_PROFILE = "raw_profile";
    public static final String KEY_BUFFER_SIZE = "buffer_size";
    public static final String KEY_VPN_DNS = "vpn_dns";
    public static final String KEY_TEST_URL = "connectivity_test_url";
    public static final String KEY_PAYLOAD_SIZE = "payload_size";

    /**
     * The int is concatenated into the prefix, so the seven flags use keys option_1 through
     * option_7, each defaulting to false.
     */
    public void setOption1Enabled(boolean value) {
        appEditor.putBoolean(KEY_OPTION + 1, value).apply();
    }

    public boolean isOption1Enabled() {
        return appPrefs.getBoolean(KEY_OPTION + 1, false);
    }

    public void setOption2Enabled(boolean value) {
        appEditor.putBoolean(KEY_OPTION + 2, value).apply();
    }

    public boolean isOption2Enabled() {
        return appPrefs.getBoolean(KEY_OPTION + 2, false);
    }

    public void setOption3Enabled(boolean value) {
        appEditor.putBoolean(KEY_OPTION + 3, value).apply();
    }

    public boolean isOption3Enabled() {
        return appPrefs.getBoolean(KEY_OPTION + 3, false);
    }

    public void setOption4Enabled(boolean value) {
        appEditor.putBoolean(KEY_OPTION + 4, value).apply();
    }

    public boolean isOption4Enabled() {
        return appPrefs.getBoolean(KEY_OPTION + 4, false);
    }

    public void setOption5Enabled(boolean value) {
        appEditor.putBoolean(KEY_OPTION + 5, value).apply();
    }

    public boolean isOption5Enabled() {
        return appPrefs.getBoolean(KEY_OPTION + 5, false);
    }

    public void setOption6Enabled(boolean value) {
        appEditor.putBoolean(KEY_OPTION + 6, value).apply();
    }

    public boolean isOption6Enabled() {
        return appPrefs.getBoolean(KEY_OPTION + 6, false);
    }

    public void setOption7Enabled(boolean value) {
        appEditor.putBoolean(KEY_OPTION + 7, value).apply();
    }

    public boolean isOption7Enabled() {
        return appPrefs.getBoolean(KEY_OPTION + 7, false);
    }

    public void setConfigName(String value) {
        appEditor.putString(KEY_CONFIG_NAME, value).apply();
    }

    public String getConfigName() {
        return appPrefs.getString(KEY_CONFIG_NAME, "");
    }

    public void setHostPort(String value) {
        appEditor.putString(KEY_HOST_PORT, value).apply();
    }

    // The stored host:port, split at its last colon; the port is empty when there is none.
    public String[] getHostPortParts() {
        String value = appPrefs.getString(KEY_HOST_PORT, "");
        // Example: a:b:c splits into a:b and c, a value without a colon keeps the whole value as
        // host, and a trailing colon gives an empty port.
        int colon = value.lastIndexOf(':');
        return colon < 0 ? new String[]{value, ""} : new String[]{value.substring(0, colon), value.substring(colon + 1)};
    }

    public void setRawProfile(String value) {
        appEditor.putString(KEY_RAW_PROFILE, value).apply();
    }

    public String getRawProfile() {
        return appPrefs.getString(KEY_RAW_PROFILE, "");
    }

    public void setBufferSize(int value) {
        appEditor.putInt(KEY_BUFFER_SIZE, value).apply();
    }

    /**
     * Zero means never set, since no other default is applied.
     */
    public int getBufferSize() {
        return appPrefs.getInt(KEY_BUFFER_SIZE, 0);
    }

    public void setVpnDns(String value) {
        appEditor.putString(KEY_VPN_DNS, value).apply();
    }

    public String getVpnDns() {
        return appPrefs.getString(KEY_VPN_DNS, "");
    }

    public void setConnectivityTestUrl(String value) {
        appEditor.putString(KEY_TEST_URL, value).apply();
    }

    public String getConnectivityTestUrl() {
        return appPrefs.getString(KEY_TEST_URL, "");
    }

    public void setPayloadSize(int value) {
        appEditor.putInt(KEY_PAYLOAD_SIZE, value).apply();
    }

    /**
     * Zero means never set, as with the buffer size.
     */
    public int getPayloadSize() {
        return appPrefs.getInt(KEY_PAYLOAD_SIZE, 0);
    }
}
