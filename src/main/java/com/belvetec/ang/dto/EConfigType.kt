/*
 * Closed set of proxy protocol types that a config entry can have.
 */
package com.belvetec.ang.dto

enum class EConfigType {
    VMESS, SHADOWSOCKS, SOCKS, VLESS, TROJAN
}
