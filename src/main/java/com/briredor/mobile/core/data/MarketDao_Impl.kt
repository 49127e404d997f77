/*
 * Caches market rows in the Room table markets and reads them back. The constructor builds an
 * insert adapter that binds each MarketEntity field in column order. upsertMarkets writes a whole
 * list through that adapter inside a transaction. observeOpenMarkets maps open rows back into
 * entities as a Flow. deleteExpired prunes rows by expiry time. Every method shares the single
 * RoomDatabase passed in.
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

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class MarketDao_Impl(
  __db: RoomDatabase,
) : MarketDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMarketEntity: EntityInsertAdapter<MarketEntity>
  init {
    this.__db = __db
    // Because of INSERT OR REPLACE, a row whose id already exists is replaced in full rather than
    // rejected, which is what makes upsertMarkets an upsert.
    this.__insertAdapterOfMarketEntity = object : EntityInsertAdapter<MarketEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `markets` (`id`,`asset`,`timeframe`,`strikePrice`,`expiryEpochSeconds`,`yesProbability`,`noProbability`,`volumeUsd`,`oracleName`,`isOpen`,`cachedAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indexes 1 to 11 must follow the column order in the query above. Reordering
      // either one without the other would write values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: MarketEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.asset)
        statement.bindText(3, entity.timeframe)
        statement.bindDouble(4, entity.strikePrice)
        statement.bindLong(5, entity.expiryEpochSeconds)
        statement.bindDouble(6, entity.yesProbability)
        statement.bindDouble(7, entity.noProbability)
        statement.bindDouble(8, entity.volumeUsd)
        statement.bindText(9, entity.oracleName)
        // SQLite has no boolean type, so true is stored as 1 and false as 0. observeOpenMarkets
        // relies on this when it filters on isOpen = 1.
        val _tmpIsOpen: Int = if (entity.isOpen) 1 else 0
        statement.bindLong(10, _tmpIsOpen.toLong())
        statement.bindLong(11, entity.cachedAtEpochMillis)
      }
    }
  }

  /**
   * The call runs writable (isReadOnly false) and inside a transaction, so a list is stored all or
   * nothing. An empty list inserts nothing.
   */
  public override suspend fun upsertMarkets(markets: List<MarketEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMarketEntity.insert(_connection, markets)
  }

  public override fun observeOpenMarkets(): Flow<List<MarketEntity>> {
    val _sql: String = "SELECT * FROM markets WHERE isOpen = 1 ORDER BY expiryEpochSeconds ASC"
    // The flow watches the markets table and re-runs the whole query after any change to it, such
    // as an upsert or a delete. Each emission is a complete, freshly built list sorted by soonest
    // expiry.
    return createFlow(__db, false, arrayOf("markets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SELECT * gives no fixed column order, so each index is looked up by name once per query
        // run. A missing column throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAsset: Int = getColumnIndexOrThrow(_stmt, "asset")
        val _columnIndexOfTimeframe: Int = getColumnIndexOrThrow(_stmt, "timeframe")
        val _columnIndexOfStrikePrice: Int = getColumnIndexOrThrow(_stmt, "strikePrice")
        val _columnIndexOfExpiryEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "expiryEpochSeconds")
        val _columnIndexOfYesProbability: Int = getColumnIndexOrThrow(_stmt, "yesProbability")
        val _columnIndexOfNoProbability: Int = getColumnIndexOrThrow(_stmt, "noProbability")
        val _columnIndexOfVolumeUsd: Int = getColumnIndexOrThrow(_stmt, "volumeUsd")
        val _columnIndexOfOracleName: Int = getColumnIndexOrThrow(_stmt, "oracleName")
        val _columnIndexOfIsOpen: Int = getColumnIndexOrThrow(_stmt, "isOpen")
        val _columnIndexOfCachedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt, "cachedAtEpochMillis")
        val _result: MutableList<MarketEntity> = mutableListOf()
        // step returns false once the rows run out, so an empty result gives an empty list.
        while (_stmt.step()) {
          val _item: MarketEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAsset: String
          _tmpAsset = _stmt.getText(_columnIndexOfAsset)
          val _tmpTimeframe: String
          _tmpTimeframe = _stmt.getText(_columnIndexOfTimeframe)
          val _tmpStrikePrice: Double
          _tmpStrikePrice = _stmt.getDouble(_columnIndexOfStrikePrice)
          val _tmpExpiryEpochSeconds: Long
          _tmpExpiryEpochSeconds = _stmt.getLong(_columnIndexOfExpiryEpochSeconds)
          val _tmpYesProbability: Double
          _tmpYesProbability = _stmt.getDouble(_columnIndexOfYesProbability)
          val _tmpNoProbability: Double
          _tmpNoProbability = _stmt.getDouble(_columnIndexOfNoProbability)
          val _tmpVolumeUsd: Double
          _tmpVolumeUsd = _stmt.getDouble(_columnIndexOfVolumeUsd)
          val _tmpOracleName: String
          _tmpOracleName = _stmt.getText(_columnIndexOfOracleName)
          val _tmpIsOpen: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsOpen).toInt()
          // Any nonzero stored value reads back as true, not only 1.
          _tmpIsOpen = _tmp != 0
          val _tmpCachedAtEpochMillis: Long
          _tmpCachedAtEpochMillis = _stmt.getLong(_columnIndexOfCachedAtEpochMillis)
          _item = MarketEntity(_tmpId,_tmpAsset,_tmpTimeframe,_tmpStrikePrice,_tmpExpiryEpochSeconds,_tmpYesProbability,_tmpNoProbability,_tmpVolumeUsd,_tmpOracleName,_tmpIsOpen,_tmpCachedAtEpochMillis)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even if reading a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteExpired(beforeEpochSeconds: Long) {
    // The comparison is strict. With beforeEpochSeconds 1000, a market expiring at 999 is deleted
    // and one expiring at 1000 is kept.
    val _sql: String = "DELETE FROM markets WHERE expiryEpochSeconds < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, beforeEpochSeconds)
        // A single step runs the whole DELETE. The number of removed rows is not reported.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every field binds directly as text, double or long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
