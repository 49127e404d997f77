/*
 * Streams live spot prices for a fixed set of USD pairs as a cold Flow. Each collection opens its
 * own WebSocket and subscribes to the ticker and trade channels once the socket opens.
 * parseUpdates turns each text frame into a batch of LiveSpotUpdate, and only non-empty batches
 * are emitted. A socket failure or a server close ends the flow with an exception, and cancelling
 * the collector closes the socket.
 */
package com.briredor.mobile.core.network

import java.io.IOException
import java.time.Instant
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject

class PriceSocket(
    private val client: OkHttpClient,
    private val url: String = NetworkEndpoints.PRICE_SOCKET_URL,
) {
    fun updates(): Flow<List<LiveSpotUpdate>> = callbackFlow {
        val socket = client.newWebSocket(
            Request.Builder().url(url).build(),
            object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    webSocket.send(subscription(channel = "ticker", reqId = 1, extras = mapOf("event_trigger" to "trades")))
                    webSocket.send(subscription(channel = "trade", reqId = 2))
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    // Malformed JSON or any parse exception becomes an empty list, so a bad frame
                    // is dropped without ending the flow.
                    val parsed = runCatching { parseUpdates(JSONObject(text)) }.getOrNull().orEmpty()
                    // trySend never suspends, so a batch is lost if the flow's buffer is full.
                    if (parsed.isNotEmpty()) trySend(parsed)
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    close(t)
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    // Even an orderly server close ends the flow as an error, which collectors see
                    // as an IOException.
                    close(IOException("Market feed closed ($code): $reason"))
                }
            },
        )

        // Holds the producer open until the collector cancels, then closes the socket with the
        // normal-closure code.
        awaitClose { socket.close(1000, "app backgrounded") }
    }

    internal fun subscription(
        channel: String,
        reqId: Int,
        extras: Map<String, String> = emptyMap(),
    ): String {
        val params = JSONObject()
            .put("channel", channel)
            .put("symbol", JSONArray(SYMBOLS))
            .put("snapshot", true)
        // Extras are applied last, so a key such as snapshot would overwrite the default set
        // above.
        extras.forEach { (key, value) -> params.put(key, value) }
        return JSONObject()
            .put("method", "subscribe")
            .put("params", params)
            .put("req_id", reqId)
            .toString()
    }

    internal fun parseUpdates(message: JSONObject): List<LiveSpotUpdate> {
        val channel = message.optString("channel")
        // A frame with no channel field, or any channel other than ticker or trade, yields
        // nothing.
        if (channel != "ticker" && channel != "trade") return emptyList()
        val data = message.optJSONArray("data") ?: return emptyList()
        val updates = ArrayList<LiveSpotUpdate>(data.length())
        for (index in 0 until data.length()) {
            val item = data.optJSONObject(index) ?: continue
            val symbol = item.optString("symbol").takeIf { it in SYMBOLS } ?: continue
            // Ticker items carry the price in "last" and trade items in "price". A missing or
            // non-numeric value becomes NaN and is skipped below, as are zero and negative prices.
            val price = item.optDouble(if (channel == "ticker") "last" else "price", Double.NaN)
            if (!price.isFinite() || price <= 0.0) continue
            // A missing or unparseable timestamp falls back to the device clock.
            val timestamp = parseTimestamp(item.optString("timestamp")) ?: System.currentTimeMillis()
            // Only ticker items carry a 24h change; a non-finite value becomes null.
            val change = if (channel == "ticker" && item.has("change_pct")) {
                item.optDouble("change_pct", Double.NaN).takeIf(Double::isFinite)
            } else {
                null
            }
            updates.add(LiveSpotUpdate(symbol, price, change, timestamp))
        }
        return updates
    }

    /**
     * Returns null for anything Instant.parse rejects, including the empty string optString gives
     * for a missing field.
     */
    private fun parseTimestamp(value: String): Long? = runCatching { Instant.parse(value).toEpochMilli() }.getOrNull()

    private companion object {
        val SYMBOLS = listOf("BTC/USD", "ETH/USD", "XRP/USD", "SOL/USD")
    }
}
