package com.torbevex.utils

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Retrofit builders for the public-IP look-ups of IpService; the caller sets the service's base
 * URL. Each read gives a fresh builder.
 */
object IpUtils {
    /**
     * A new builder on each read, so a base URL set for one service never leaks into another.
     */
    val scalarRetrofitBuilder: Retrofit.Builder
        get() = Retrofit.Builder().addConverterFactory(ScalarsConverterFactory.create())

    /**
     * The ipify answer is a JSON string, so it needs Gson rather than the scalars converter.
     */
    val gsonRetrofitBuilder: Retrofit.Builder
        get() = Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())

    suspend fun fetchFromService(service: IpService): Any? = fetchIpCheck(service)
}
