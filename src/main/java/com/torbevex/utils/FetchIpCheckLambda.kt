/*
 * Fetches the public IP from the named service, choosing a plain-text or JSON Retrofit client by
 * that name.
 */
package com.torbevex.utils

suspend fun fetchIpCheck(service: IpService): String? {
    val retrofit = if (service.name == "checkip") {
        IpUtils.scalarRetrofitBuilder.baseUrl(service.baseUrl).build()
    } else {
        IpUtils.gsonRetrofitBuilder.baseUrl(service.baseUrl).build()
    }
    // Names other than ipify and checkip still build a client but return null.
    return when (service.name) {
        "ipify" -> retrofit.create(IpifyService::class.java).getIp()
        "checkip" -> retrofit.create(IpCheckService::class.java).getIp().trim()
        else -> null
    }
}
