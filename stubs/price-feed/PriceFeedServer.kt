// Stand-in for the exchange's public v2 WebSocket price feed, which these machines cannot reach.
// It serves what PriceSocket uses of that protocol on 127.0.0.1: subscribe acknowledgements, a
// ticker snapshot of the last known prices, then a ticker and a trade frame for every line
// "SYMBOL LAST [CHANGE_PCT]" it is given. The line "close" drops every open connection. Every
// price comes from its input; OkHttp's mockwebserver does the WebSocket work.
package com.briredor.stubs

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import javax.net.ServerSocketFactory
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

class PriceFeedServer(private val port: Int = 0) {
    private class Quote(val last: Double, val changePct: Double?)

    private val server = MockWebServer()
    private val quotes = ConcurrentHashMap<String, Quote>()

    /** For each open socket, the symbols subscribed on each channel. */
    private val subscriptions = ConcurrentHashMap<WebSocket, MutableMap<String, Set<String>>>()

    /** Every accepted TCP connection, so that "close" can drop them. */
    private val connections = ConcurrentHashMap.newKeySet<Socket>()

    val url: String get() = "ws://127.0.0.1:${server.port}/v2"

    fun start(): PriceFeedServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().withWebSocketUpgrade(Listener())
        }
        val defaults = ServerSocketFactory.getDefault()
        server.serverSocketFactory = object : ServerSocketFactory() {
            override fun createServerSocket() = object : ServerSocket() {
                override fun accept(): Socket = super.accept().also { connections += it }
            }
            override fun createServerSocket(port: Int) = defaults.createServerSocket(port)
            override fun createServerSocket(port: Int, backlog: Int) = defaults.createServerSocket(port, backlog)
            override fun createServerSocket(port: Int, backlog: Int, address: InetAddress) = defaults.createServerSocket(port, backlog, address)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    fun shutdown() {
        close()
        server.shutdown()
    }

    /** Handles one input line: a price update, or "close". Blank lines are ignored. */
    fun handle(line: String) {
        val parts = line.trim().split(Regex("\\s+"))
        when {
            parts[0].isEmpty() -> Unit
            parts[0] == "close" -> close()
            else -> publish(parts[0], parts[1].toDouble(), parts.getOrNull(2)?.toDouble())
        }
    }

    /** Drops every open connection without a close frame, as a server going away may. */
    private fun close() {
        connections.forEach { it.close() }
        connections.clear()
        subscriptions.clear()
    }

    private fun publish(symbol: String, last: Double, changePct: Double?) {
        val quote = Quote(last, changePct)
        quotes[symbol] = quote
        subscriptions.forEach { (socket, channels) ->
            if (symbol in channels["ticker"].orEmpty()) socket.send(frame("ticker", "update", listOf(symbol to quote)))
            if (symbol in channels["trade"].orEmpty()) socket.send(frame("trade", "update", listOf(symbol to quote)))
        }
    }

    private fun frame(channel: String, type: String, items: List<Pair<String, Quote>>): String {
        val data = JSONArray()
        items.forEach { (symbol, quote) ->
            val item = JSONObject().put("symbol", symbol).put("timestamp", Instant.now().toString())
            if (channel == "ticker") {
                item.put("last", quote.last)
                quote.changePct?.let { item.put("change_pct", it) }
            } else {
                item.put("price", quote.last)
            }
            data.put(item)
        }
        return JSONObject().put("channel", channel).put("type", type).put("data", data).toString()
    }

    private inner class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            subscriptions[webSocket] = ConcurrentHashMap()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val request = JSONObject(text)
            if (request.optString("method") != "subscribe") return
            val params = request.getJSONObject("params")
            val channel = params.getString("channel")
            val symbolArray = params.getJSONArray("symbol")
            val symbols = (0 until symbolArray.length()).map { symbolArray.getString(it) }
            subscriptions[webSocket]?.set(channel, symbols.toSet())
            symbols.forEach { symbol ->
                val result = JSONObject().put("channel", channel).put("symbol", symbol)
                webSocket.send(JSONObject().put("method", "subscribe").put("result", result).put("success", true).put("req_id", request.opt("req_id")).toString())
            }
            if (channel == "ticker" && params.optBoolean("snapshot")) {
                val known = symbols.mapNotNull { symbol -> quotes[symbol]?.let { symbol to it } }
                if (known.isNotEmpty()) webSocket.send(frame("ticker", "snapshot", known))
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            subscriptions.remove(webSocket)
            webSocket.close(code, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            subscriptions.remove(webSocket)
        }
    }
}

/** Listens on 127.0.0.1 at the port given (args[0]) and reads price lines from standard input. */
fun main(args: Array<String>) {
    val server = PriceFeedServer(args.firstOrNull()?.toInt() ?: 8765).start()
    println("price feed stand-in on ${server.url}")
    generateSequence(::readLine).forEach { line ->
        runCatching { server.handle(line) }.onFailure { println("ignored \"$line\": ${it.message}") }
    }
    server.shutdown()
}
