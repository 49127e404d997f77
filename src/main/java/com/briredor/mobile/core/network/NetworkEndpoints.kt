/*
 * Central base addresses for the REST and streaming price clients.
 */
package com.briredor.mobile.core.network

object NetworkEndpoints {
    const val REST_BASE_URL = "https://api.example.invalid/"
    const val PRICE_SOCKET_URL = "wss://ws.kraken.com/v2"
}
