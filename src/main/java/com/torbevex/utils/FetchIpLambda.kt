/*
 * Suspending pass-through to IpUtils.fetchFromService for one service.
 */
package com.torbevex.utils

suspend fun fetchIp(service: IpService): Any? {
    return IpUtils.fetchFromService(service)
}
