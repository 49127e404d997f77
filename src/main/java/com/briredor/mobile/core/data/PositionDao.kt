/*
 * Declares position storage: upsert replaces any row with the same id, and observeOpenPositions
 * streams unsettled positions ordered by soonest expiry.
 */
package com.briredor.mobile.core.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PositionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(position: PositionEntity)

    @Query("SELECT * FROM positions WHERE settled = 0 ORDER BY expiryEpochSeconds ASC")
    fun observeOpenPositions(): Flow<List<PositionEntity>>
}
