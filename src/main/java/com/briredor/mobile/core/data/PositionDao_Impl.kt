/*
 * Implements PositionDao over a RoomDatabase. The constructor builds one insert adapter whose
 * INSERT OR REPLACE statement and bind order mirror the positions table, and upsert runs it inside
 * a suspending write. observeOpenPositions wraps a SELECT in a Flow tied to the positions table,
 * so each write through the database re-runs the query. Rows are mapped column by column back into
 * PositionEntity, with settled stored as 0 or 1.
 */
package com.briredor.mobile.core.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class PositionDao_Impl(
  __db: RoomDatabase,
) : PositionDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPositionEntity: EntityInsertAdapter<PositionEntity>
  init {
    this.__db = __db
    // Built once here and reused by every upsert call.
    this.__insertAdapterOfPositionEntity = object : EntityInsertAdapter<PositionEntity>() {
      // OR REPLACE makes an existing id overwrite the whole row, including cachedAtEpochMillis.
      // The twelve placeholders follow the listed column order.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `positions` (`id`,`marketId`,`asset`,`timeframe`,`outcomeSide`,`stakeUsd`,`shares`,`currentValueUsd`,`strikePrice`,`expiryEpochSeconds`,`settled`,`cachedAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PositionEntity) {
        // Bind indices are 1-based and must follow the column order in createQuery; reordering one
        // without the other writes values into the wrong columns.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.marketId)
        statement.bindText(3, entity.asset)
        statement.bindText(4, entity.timeframe)
        statement.bindText(5, entity.outcomeSide)
        statement.bindDouble(6, entity.stakeUsd)
        statement.bindDouble(7, entity.shares)
        statement.bindDouble(8, entity.currentValueUsd)
        statement.bindDouble(9, entity.strikePrice)
        statement.bindLong(10, entity.expiryEpochSeconds)
        // Boolean maps to 1 or 0 to match WHERE settled = 0 below; for example, settled = false
        // binds 0, so the row shows in observeOpenPositions.
        val _tmp: Int = if (entity.settled) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        statement.bindLong(12, entity.cachedAtEpochMillis)
      }
    }
  }

  /**
   * Runs on a writable connection (read-only false) inside a transaction (true), suspending the
   * caller until the insert finishes.
   */
  public override suspend fun upsert(position: PositionEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfPositionEntity.insert(_connection, position)
  }

  public override fun observeOpenPositions(): Flow<List<PositionEntity>> {
    // Must stay identical to the @Query text on PositionDao.observeOpenPositions.
    val _sql: String = "SELECT * FROM positions WHERE settled = 0 ORDER BY expiryEpochSeconds ASC"
    // Re-runs the block whenever the invalidation tracker reports a change to positions and emits
    // the full list each time; false means the read is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("positions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Looked up by name once per run because SELECT * order follows the table; a missing
        // column throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMarketId: Int = getColumnIndexOrThrow(_stmt, "marketId")
        val _columnIndexOfAsset: Int = getColumnIndexOrThrow(_stmt, "asset")
        val _columnIndexOfTimeframe: Int = getColumnIndexOrThrow(_stmt, "timeframe")
        val _columnIndexOfOutcomeSide: Int = getColumnIndexOrThrow(_stmt, "outcomeSide")
        val _columnIndexOfStakeUsd: Int = getColumnIndexOrThrow(_stmt, "stakeUsd")
        val _columnIndexOfShares: Int = getColumnIndexOrThrow(_stmt, "shares")
        val _columnIndexOfCurrentValueUsd: Int = getColumnIndexOrThrow(_stmt, "currentValueUsd")
        val _columnIndexOfStrikePrice: Int = getColumnIndexOrThrow(_stmt, "strikePrice")
        val _columnIndexOfExpiryEpochSeconds: Int = getColumnIndexOrThrow(_stmt,
            "expiryEpochSeconds")
        val _columnIndexOfSettled: Int = getColumnIndexOrThrow(_stmt, "settled")
        val _columnIndexOfCachedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "cachedAtEpochMillis")
        val _result: MutableList<PositionEntity> = mutableListOf()
        // step() returns false after the last row, so no matching rows yields an empty list.
        while (_stmt.step()) {
          val _item: PositionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpMarketId: String
          _tmpMarketId = _stmt.getText(_columnIndexOfMarketId)
          val _tmpAsset: String
          _tmpAsset = _stmt.getText(_columnIndexOfAsset)
          val _tmpTimeframe: String
          _tmpTimeframe = _stmt.getText(_columnIndexOfTimeframe)
          val _tmpOutcomeSide: String
          _tmpOutcomeSide = _stmt.getText(_columnIndexOfOutcomeSide)
          val _tmpStakeUsd: Double
          _tmpStakeUsd = _stmt.getDouble(_columnIndexOfStakeUsd)
          val _tmpShares: Double
          _tmpShares = _stmt.getDouble(_columnIndexOfShares)
          val _tmpCurrentValueUsd: Double
          _tmpCurrentValueUsd = _stmt.getDouble(_columnIndexOfCurrentValueUsd)
          val _tmpStrikePrice: Double
          _tmpStrikePrice = _stmt.getDouble(_columnIndexOfStrikePrice)
          val _tmpExpiryEpochSeconds: Long
          _tmpExpiryEpochSeconds = _stmt.getLong(_columnIndexOfExpiryEpochSeconds)
          val _tmpSettled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSettled).toInt()
          // Any nonzero stored value reads as settled.
          _tmpSettled = _tmp != 0
          val _tmpCachedAtEpochMillis: Long
          _tmpCachedAtEpochMillis = _stmt.getLong(_columnIndexOfCachedAtEpochMillis)
          // Arguments are positional and must follow PositionEntity's constructor order.
          _item =
              PositionEntity(_tmpId,_tmpMarketId,_tmpAsset,_tmpTimeframe,_tmpOutcomeSide,_tmpStakeUsd,_tmpShares,_tmpCurrentValueUsd,_tmpStrikePrice,_tmpExpiryEpochSeconds,_tmpSettled,_tmpCachedAtEpochMillis)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs even if mapping throws, so the prepared statement is always released.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * An empty list because this DAO binds only built-in types; the database reads it in
     * getRequiredTypeConverterClasses.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
