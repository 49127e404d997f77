/*
 * Hilt module that builds the app-wide singletons: one OkHttp client shared by the REST API and
 * the price socket, a Room cache database, a repository that combines the database and API, and
 * trading preferences. Every provider is scoped to the singleton component, so the graph creates
 * at most one instance of each, and the API and socket share one client and its connection pool.
 */
package com.briredor.mobile.di

import android.content.Context
import androidx.room.Room
import com.briredor.mobile.core.data.CachedMarketRepository
import com.briredor.mobile.core.data.MarketsDatabase
import com.briredor.mobile.core.data.TradingPreferences
import com.briredor.mobile.core.domain.MarketRepository
import com.briredor.mobile.core.network.MarketApi
import com.briredor.mobile.core.network.MarketApiFactory
import com.briredor.mobile.core.network.NetworkEndpoints
import com.briredor.mobile.core.network.PriceSocket
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * The 20 s ping interval keeps the long-lived socket checked so a dead connection is noticed,
     * and reads give up after 20 s without data.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .pingInterval(20, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    @Provides
    @Singleton
    fun provideMarketApi(client: OkHttpClient): MarketApi = MarketApiFactory.create(client = client)

    /**
     * The system property briredor.priceSocketUrl, when set, points the feed at another server,
     * such as the stand-in in stubs/price-feed.
     */
    @Provides
    @Singleton
    fun providePriceSocket(client: OkHttpClient): PriceSocket =
        PriceSocket(client, System.getProperty("briredor.priceSocketUrl") ?: NetworkEndpoints.PRICE_SOCKET_URL)

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): MarketsDatabase {
        // Room creates markets-cache.db on first open; with no migrations added, a schema version
        // change makes opening the database fail.
        return Room.databaseBuilder(context, MarketsDatabase::class.java, "markets-cache.db").build()
    }

    @Provides
    @Singleton
    fun provideMarketRepository(
        database: MarketsDatabase,
        api: MarketApi
    ): MarketRepository = CachedMarketRepository(database.marketDao(), api)

    @Provides
    @Singleton
    fun provideTradingPreferences(@ApplicationContext context: Context): TradingPreferences =
        TradingPreferences(context)
}
