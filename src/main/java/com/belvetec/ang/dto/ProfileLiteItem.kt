/*
 * Holds a profile's config type, subscription id, remarks, and nullable server and port.
 */
package com.belvetec.ang.dto

data class ProfileLiteItem(
    val configType: EConfigType,
    var subscriptionId: String = "",
    var remarks: String = "",
    var server: String?,
    var serverPort: Int?
)
