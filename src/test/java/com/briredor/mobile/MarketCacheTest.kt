/*
 * Checks the Room-backed market cache end to end. The database and repository are built through
 * AppModule, just as the app builds them, with the market API pointed at a MockWebServer. A
 * successful refresh stores only rows the app understands and returns them ordered by expiry. A
 * failed refresh leaves the stored rows untouched. The test also checks the position DAO's
 * upsert-by-id and its ordering of open positions.
 */
package com.briredor.mobile

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.briredor.mobile.core.data.PositionEntity
import com.briredor.mobile.core.domain.CryptoAsset
import com.briredor.mobile.core.domain.Market
import com.briredor.mobile.core.domain.Timeframe
import com.briredor.mobile.core.network.MarketApiFactory
import com.briredor.mobile.di.AppModule
import java.net.InetAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarketCacheTest {
    /**
     * Started at construction on a free loopback port, and shut down after each test by stop.
     */
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }

    @After
    fun stop() = server.shutdown()

    /**
     * Builds one market JSON row. Only id, asset, timeframe, expiry and the open flag vary;
     * strike, odds, volume and oracle stay fixed.
     */
    private fun row(id: String, asset: String, timeframe: String, expiry: Long, open: Boolean = true) =
        """{"id":"$id","asset":"$asset","timeframe":"$timeframe","strikePrice":64000.0,"expiryEpochSeconds":$expiry,
           "yesProbability":0.6,"noProbability":0.4,"volumeUsd":12.5,"oracleName":"Pyth","isOpen":$open}"""

    @Test
    fun refreshFillsRoomSkippingUnknownRowsAndAFailedFetchKeepsTheCache() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val database = AppModule.provideDatabase(context)
        val repository = AppModule.provideMarketRepository(database, MarketApiFactory.create(server.url("/").toString()))
        val rows = listOf(
            row("btc-15m", "btc", "15m", 2_000), row("sol-1h", "SOL", "1h", 1_000), row("eth-closed", "ETH", "5m", 500, open = false),
            row("doge", "DOGE", "5m", 700), row("btc-2h", "BTC", "2h", 800),
        )
        // A single queued response serves exactly one refresh; the 500 below is queued separately
        // for the second.
        server.enqueue(MockResponse().setBody(rows.joinToString(",", "[", "]")))
        runBlocking { repository.refreshMarkets() }
        assertEquals("/v1/markets", server.takeRequest().path)
        val markets = runBlocking { repository.observeMarkets().first() }
        // Only two rows survive: the closed ETH row, the DOGE row and the "2h" timeframe are not
        // returned. The lowercase "btc" is accepted. Ordering is by expiry ascending, so sol-1h
        // (1000) comes before btc-15m (2000).
        assertEquals(listOf("sol-1h", "btc-15m"), markets.map { it.id })
        // "btc" maps to BTC and "15m" to M15; every other field is kept as sent.
        assertEquals(Market("btc-15m", CryptoAsset.BTC, Timeframe.M15, 64000.0, 2_000, 0.6, 0.4, 12.5, "Pyth", true), markets[1])

        server.enqueue(MockResponse().setResponseCode(500))
        // A 500 response neither throws out of refreshMarkets nor clears what is already stored.
        runBlocking { repository.refreshMarkets() }
        assertEquals(markets, runBlocking { repository.observeMarkets().first() })

        val positions = database.positionDao()
        fun position(id: String, expiry: Long, settled: Boolean, value: Double = 9.6) =
            PositionEntity(id, "btc-15m", "BTC", "M15", "YES", 10.0, 16.0, value, 64000.0, expiry, settled, 0L)
        runBlocking {
            positions.upsert(position("later", 3_000, settled = false))
            positions.upsert(position("sooner", 2_000, settled = false))
            positions.upsert(position("settled", 1_000, settled = true))
            // Upserting an existing id replaces that row, so "later" ends up with a value of 12.0
            // instead of being duplicated.
            positions.upsert(position("later", 3_000, settled = false, value = 12.0))
        }
        val open = runBlocking { positions.observeOpenPositions().first() }
        // Settled positions are left out, and open ones are ordered by expiry ascending: sooner
        // (2000) comes before later (3000).
        assertEquals(listOf("sooner", "later"), open.map { it.id })
        assertEquals(12.0, open[1].currentValueUsd, 0.0)
    }
}
