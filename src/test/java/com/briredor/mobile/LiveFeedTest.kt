/*
 * Checks the live price path from start to finish. Lines given to the feed server reach the view
 * model's uiState over the socket. The feed status moves through CONNECTING, LIVE, RECONNECTING
 * and OFFLINE, and market strikes and odds follow spot. One test drives a bare AppViewModel
 * against a server that answers every upgrade with 503, and measures the retry gaps on
 * Robolectric's main-looper clock. The last test calls PriceSocket.parseUpdates directly on JSON
 * frames. Results that arrive asynchronously are polled with waitUntil rather than read once.
 */
package com.briredor.mobile

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.briredor.mobile.core.data.TradingPreferences
import com.briredor.mobile.core.domain.CryptoAsset.BTC
import com.briredor.mobile.core.domain.CryptoAsset.ETH
import com.briredor.mobile.core.domain.MarketFeedStatus
import com.briredor.mobile.core.domain.OutcomeSide
import com.briredor.mobile.core.domain.Timeframe
import com.briredor.mobile.core.network.PriceSocket
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LiveFeedTest : FeedTest() {
    @Test
    fun feedGoesLiveReconnectsAfterADropAndGoesOfflineWhenStopped() {
        val app = AppHarness(feed.url)
        // A lambda rather than a value, so each call reads the StateFlow's current state instead
        // of a copy taken here.
        val state = { app.viewModel.uiState.value }
        assertEquals(MarketFeedStatus.CONNECTING, state().feedStatus)
        feed.handle("BTC/USD 64123.4 1.8")
        app.waitUntil(what = "LIVE") { state().feedStatus == MarketFeedStatus.LIVE }
        // The price, the 24h change and the newest history point all come from the single line:
        // "BTC/USD 64123.4 1.8" gives a last price of 64123.4 and a change of 1.8.
        assertEquals(64123.4, state().prices[BTC]!!, 0.0)
        assertEquals(1.8, state().priceChanges24h[BTC]!!, 0.0)
        assertEquals(64123.4, state().priceHistory[BTC]!!.last().price, 0.0)
        // The header with the feed badge and the spot ticker stands above the other tabs.
        app.click("Portfolio")
        // The header shows BTC in whole dollars with grouping (64123.4 becomes "$64,123") and the
        // change signed with two decimals (1.8 becomes "+1.80%").
        app.waitUntil(what = "header ticker") { app.shows("BTC $64,123") && app.shows("+1.80%") && app.shows("LIVE") }

        // Dropping the connection must move the status to RECONNECTING rather than OFFLINE.
        feed.handle("close")
        app.waitUntil(what = "RECONNECTING") { state().feedStatus == MarketFeedStatus.RECONNECTING }
        // No socket is subscribed when this is sent, so 64200 can only reach the app after it
        // subscribes again.
        feed.handle("BTC/USD 64200 2.1")
        // After the one-second backoff the app subscribes again and the snapshot brings it back.
        app.waitUntil(what = "LIVE again") { state().feedStatus == MarketFeedStatus.LIVE && state().prices[BTC] == 64200.0 }

        // The status is asserted without waiting, so stopping the activity must set OFFLINE
        // synchronously.
        app.controller.pause().stop()
        assertEquals(MarketFeedStatus.OFFLINE, state().feedStatus)
    }

    @Test
    fun marketsAreThreeStrikesAroundSpotRefreshedAndReplacedAfterExpiry() {
        val app = AppHarness(feed.url)
        val state = { app.viewModel.uiState.value }
        feed.handle("ETH/USD 3500.04")
        // With only ETH priced, 15 markets means three strikes for each of five timeframes, as the
        // per-timeframe count below also requires.
        app.waitUntil(what = "ETH markets") { state().markets.size == 15 }
        val m5 = state().markets.filter { it.asset == ETH && it.timeframe == Timeframe.M5 }
        // Band 0.001 around 3500.04, rounded to ETH's 0.1 tick.
        assertEquals(listOf(3496.5, 3500.0, 3503.5), m5.map { it.strikePrice })
        // M5 expiries sit on 300-second boundaries and lie in the future.
        assertTrue(m5.all { it.expiryEpochSeconds % 300 == 0L && it.expiryEpochSeconds > System.currentTimeMillis() / 1000 })
        Timeframe.entries.forEach { tf -> assertEquals(3, state().markets.count { it.timeframe == tf }) }

        // The middle strike, 3500.0, is the at-spot one.
        val atSpot = m5[1]
        runBlocking { app.viewModel.placePaperTrade(atSpot, OutcomeSide.YES, 10.0) }
        feed.handle("ETH/USD 3520")
        // Spot moving above the 3500 strike must raise YES odds. The market is looked up by id, so
        // the refresh must keep the id of a market that has not expired.
        app.waitUntil(what = "odds refreshed") { state().markets.first { it.id == atSpot.id }.yesProbability > atSpot.yesProbability }
        val position = state().positions.single()
        // A position's value is its shares times its market's current YES probability, so it
        // follows the refreshed odds.
        assertEquals(position.shares * position.market.yesProbability, position.currentValueUsd, 1e-9)

        // Calls the rule with a clock one second past expiry, converted to milliseconds, instead
        // of waiting in real time.
        val afterExpiry = Rules.refreshLiveMarkets(state(), (atSpot.expiryEpochSeconds + 1) * 1000)
        val replaced = afterExpiry.markets.filter { it.asset == ETH && it.timeframe == Timeframe.M5 }
        assertEquals(3, replaced.size)
        assertTrue(replaced.none { it.id == atSpot.id })
        // The replacement expires one 300-second period later.
        assertEquals(atSpot.expiryEpochSeconds + 300, replaced[0].expiryEpochSeconds)
        // The middle strike re-centres on the new spot of 3520.
        assertEquals(3520.0, replaced[1].strikePrice, 0.0)
    }

    @Test
    fun failedConnectionsRetryWithADoublingBackoffCappedAtThirtySecondsUntilStopped() {
        val refusing = MockWebServer()
        refusing.dispatcher = object : Dispatcher() {
            // Refused slowly, so each attempt shows CONNECTING before its failure comes back.
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(503).setHeadersDelay(300, TimeUnit.MILLISECONDS)
        }
        // Port 0 lets the system pick a free loopback port.
        refusing.start(InetAddress.getByName("127.0.0.1"), 0)
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Only the view model and its socket are built, with no activity, so nothing but the test
        // drives startLiveFeed and stopLiveFeed.
        val vm = AppViewModel(TradingPreferences(context), PriceSocket(OkHttpClient(), "ws://127.0.0.1:${refusing.port}/v2"))
        // The shadowed main looper runs the view model's delayed retries in virtual time that only
        // the test advances.
        val looper = shadowOf(Looper.getMainLooper())
        val status = { vm.uiState.value.feedStatus }
        vm.startLiveFeed()
        assertEquals(MarketFeedStatus.CONNECTING, status())
        val gaps = (1..7).map {
            val deadline = System.nanoTime() + 5_000_000_000L
            // Runs queued tasks until the slow 503 comes back on the network side. The real-time
            // deadline of 5 seconds keeps a missing failure from spinning forever.
            while (status() != MarketFeedStatus.RECONNECTING && System.nanoTime() < deadline) looper.idle()
            // SystemClock.uptimeMillis is Robolectric's virtual clock, so the measured gap is the
            // scheduled backoff and not the real elapsed time.
            val failedAt = SystemClock.uptimeMillis()
            // Steps virtual time in 100 ms slices until the retry starts, so each gap is measured
            // to that resolution before it is divided down to whole seconds.
            while (status() != MarketFeedStatus.CONNECTING) looper.idleFor(Duration.ofMillis(100))
            (SystemClock.uptimeMillis() - failedAt) / 1_000
        }
        // The gap doubles from one second, 1, 2, 4, 8 and 16, and the next step, 32, is capped at
        // 30 and stays there.
        assertEquals(listOf(1L, 2L, 4L, 8L, 16L, 30L, 30L), gaps)
        vm.stopLiveFeed()
        val attempts = refusing.requestCount
        // Sixty virtual seconds, twice the cap, would cover any pending retry, so an unchanged
        // request count shows that stopping cancelled it.
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals(MarketFeedStatus.OFFLINE, status())
        assertEquals(attempts, refusing.requestCount)
        refusing.shutdown()
    }

    @Test
    fun parseUpdatesKeepsOnlyWellFormedTickerAndTradeItems() {
        // parseUpdates works on a JSONObject alone, so the socket is never connected here.
        val socket = PriceSocket(OkHttpClient(), feed.url)
        fun parse(json: String) = socket.parseUpdates(JSONObject(json))
        val ticker = parse(
            """{"channel":"ticker","data":[
              {"symbol":"BTC/USD","last":100.5,"change_pct":2.5,"timestamp":"2026-01-02T03:04:05.678Z"},
              {"symbol":"DOGE/USD","last":1.0},
              {"symbol":"ETH/USD"},
              {"symbol":"ETH/USD","last":"abc"},
              {"symbol":"ETH/USD","last":-3},
              {"symbol":"SOL/USD","last":150,"change_pct":"NaN","timestamp":"yesterday"}]}""",
        )
        // Of the six ticker items only BTC and SOL remain: the DOGE row, the ETH row without a
        // last price, the one with a non-numeric last and the one with a negative last are all
        // dropped. SOL stays even though its change and timestamp are unreadable.
        assertEquals(listOf("BTC/USD", "SOL/USD"), ticker.map { it.symbol })
        // The ISO-8601 timestamp becomes epoch milliseconds, keeping its fraction of a second.
        assertEquals(1_767_323_045_678L, ticker[0].observedAtEpochMillis)
        assertEquals(2.5, ticker[0].change24hPercent!!, 0.0)
        // A change_pct of "NaN" becomes null, not a NaN value.
        assertNull(ticker[1].change24hPercent)
        // An unreadable timestamp falls back to the time of parsing.
        assertTrue(System.currentTimeMillis() - ticker[1].observedAtEpochMillis < 5_000)
        // Trade items take their price from "price", and their change_pct is ignored.
        val trade = parse("""{"channel":"trade","data":[{"symbol":"XRP/USD","price":0.61,"change_pct":4}]}""")
        assertEquals(0.61, trade.single().price, 0.0)
        assertNull(trade.single().change24hPercent)
        // Frames without a data array, such as a heartbeat or a subscribe acknowledgement, give an
        // empty list.
        assertEquals(emptyList<Any>(), parse("""{"channel":"heartbeat"}"""))
        assertEquals(emptyList<Any>(), parse("""{"method":"subscribe","success":true,"req_id":1}"""))
        // Subscription messages must differ by channel or request id.
        assertNotEquals(socket.subscription("ticker", 1), socket.subscription("trade", 2))
    }
}
