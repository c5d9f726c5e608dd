/*
 * Service endpoint; fetchIpCheck picks the converter and interface by its name.
 */
package com.torbevex.utils

data class IpService(val baseUrl: String, val name: String)
