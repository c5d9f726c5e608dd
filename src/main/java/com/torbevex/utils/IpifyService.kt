package com.torbevex.utils

import retrofit2.http.GET

/**
 * The "ipify" look-up: the caller's public IP as a JSON string.
 */
interface IpifyService {
    /**
     * Resolves against the root of the base URL. The String comes through Gson, as the answer is
     * JSON.
     */
    @GET("/")
    suspend fun getIp(): String
}
