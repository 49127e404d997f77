/*
 * Builds a Retrofit MarketApi that parses JSON with Gson.
 */
package com.briredor.mobile.core.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object MarketApiFactory {
    /**
     * Defaults to the configured REST base URL and a fresh OkHttpClient, so passing a shared
     * client lets calls reuse its connection pool.
     */
    fun create(
        baseUrl: String = NetworkEndpoints.REST_BASE_URL,
        client: OkHttpClient = OkHttpClient(),
    ): MarketApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(MarketApi::class.java)
}
