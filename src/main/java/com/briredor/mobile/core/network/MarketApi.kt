/*
 * Retrofit contract for fetching the market list over REST.
 */
package com.briredor.mobile.core.network

import retrofit2.http.GET

interface MarketApi {
    @GET("v1/markets")
    suspend fun getMarkets(): List<MarketDto>
}
