/*
 * Holds only constants: preference key strings and two index-based lookup arrays. Each KEY_
 * constant's value is its own name in lower case without the KEY_ prefix, so KEY_RETRY_INTERVAL is
 * "retry_interval". These strings are the names that values are saved under, so changing one
 * leaves any value already stored under the old name unread.
 */
package unnamed;

// Setting keys of VpnSettings and the service.
public interface EnvironmentHook {
    /**
     * Unlike the KEY_ constants, SETTING_ONE, SETTING_TWO and PREF_SERVER keep their whole name,
     * prefix included, as their value.
     */
    String SETTING_ONE = "setting_one";
    String SETTING_TWO = "setting_two";
    String PREF_SERVER = "pref_server";

    // Region and secondary DNS choices picked by index; an empty entry falls back to the stored value.
    String[] NODE_LIST = {""};
    /**
     * Same shape as NODE_LIST: a single entry, so index 0 is the only valid position.
     */
    String[] ENDPOINT_LIST = {""};

    String KEY_ALLOWED_APPS = "allowed_apps";
    String KEY_ALLOW_ROAMING = "allow_roaming";
    String KEY_AUTH_TOKEN = "auth_token";
    String KEY_AUTO_CONNECT = "auto_connect";
    String KEY_AUTO_START = "auto_start";
    String KEY_AUTO_UPDATE = "auto_update";
    String KEY_BACKGROUND_COLOR = "background_color";
    String KEY_BACKUP_SERVER = "backup_server";
    String KEY_CHECK_UPDATES = "check_updates";
    String KEY_CIPHER = "cipher";
    String KEY_COUNTRY_CODE = "country_code";
    String KEY_CUSTOM_NAME = "custom_name";
    String KEY_DARK_THEME = "dark_theme";
    String KEY_DEBUG_MODE = "debug_mode";
    String KEY_DEVICE_UUID = "device_uuid";
    String KEY_DNS_LEAK_CHECK = "dns_leak_check";
    String KEY_ENDPOINT = "endpoint";
    String KEY_ENDPOINT_INDEX = "endpoint_index";
    String KEY_IDENTITY = "identity";
    String KEY_IPV6_ENABLED = "ipv6_enabled";
    String KEY_LABEL = "label";
    String KEY_LEAK_PROTECT = "leak_protect";
    String KEY_MAX_RETRIES = "max_retries";
    String KEY_MODE = "mode";
    String KEY_MTU = "mtu";
    String KEY_MULTIPATH = "multipath";
    String KEY_NODE_INDEX = "node_index";
    String KEY_NOTICE_TEXT = "notice_text";
    String KEY_NOTIFICATION_ON = "notification_on";
    String KEY_PERSISTENT = "persistent";
    String KEY_PORT_RANGE = "port_range";
    String KEY_PREMIUM = "premium";
    String KEY_PREMIUM_EXPIRY = "premium_expiry";
    String KEY_PRIMARY_DNS = "primary_dns";
    String KEY_PROFILE_KEY = "profile_key";
    String KEY_PROTOCOL_MODE = "protocol_mode";
    String KEY_PROXY_HOST = "proxy_host";
    String KEY_REGION = "region";
    String KEY_RETRY_INTERVAL = "retry_interval";
    String KEY_ROUTE_ALL = "route_all";
    String KEY_SECONDARY_DNS = "secondary_dns";
    String KEY_SECURE_DNS = "secure_dns";
    String KEY_SERVER_ADDRESS = "server_address";
    String KEY_SERVER_CREDENTIALS = "server_credentials";
    String KEY_SERVER_HOST = "server_host";
    String KEY_SERVER_PAIR = "server_pair";
    String KEY_SHOW_LOGS = "show_logs";
    String KEY_SPLIT_TUNNEL = "split_tunnel";
    String KEY_STEALTH_MODE = "stealth_mode";
    String KEY_STORED_TOKEN = "stored_token";
    String KEY_SUBSCRIPTION_URL = "subscription_url";
    String KEY_TELEMETRY = "telemetry";
    String KEY_TLS_AUTH = "tls_auth";
    String KEY_TUNNEL_ADDRESS = "tunnel_address";
    String KEY_TUNNEL_HOST = "tunnel_host";
    String KEY_TUNNEL_NAME = "tunnel_name";
    String KEY_UPDATE_URL = "update_url";
    String KEY_USERNAME = "username";
    String KEY_USE_SSL = "use_ssl";
    String KEY_USING_MOBILE = "using_mobile";
    String KEY_USING_PROXY = "using_proxy";
    String KEY_VERBOSE = "verbose";
    String KEY_VERIFY_CERT = "verify_cert";
}
