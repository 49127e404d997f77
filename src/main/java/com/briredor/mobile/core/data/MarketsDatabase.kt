/*
 * Room database at schema version 1 with the markets and positions tables, giving one DAO for
 * each.
 */
package com.briredor.mobile.core.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [MarketEntity::class, PositionEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class MarketsDatabase : RoomDatabase() {
    abstract fun marketDao(): MarketDao
    abstract fun positionDao(): PositionDao
}
