package com.torbevex.utils

import retrofit2.http.GET

/**
 * The "checkip" look-up: the caller's public IP as plain text with a trailing newline.
 */
interface IpCheckService {
    /**
     * Resolves against the root of the base URL's host. The answer ends with a newline, so callers
     * trim it before use.
     */
    @GET("/")
    suspend fun getIp(): String
}
