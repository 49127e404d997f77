/*
 * Defines the Room database that holds two tables, markets and positions, at schema version 1. On
 * a fresh file the open delegate creates both tables plus Room's master table. On later opens,
 * onValidateSchema compares each live table with its expected column list and fails on the first
 * mismatch. onOpen starts the invalidation tracker that createInvalidationTracker builds over both
 * tables, which lets DAO flows refresh after writes. Both DAOs are built lazily from this instance
 * and shared across calls.
 */
package com.briredor.mobile.core.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class MarketsDatabase_Impl : MarketsDatabase() {
  /**
   * Built on first marketDao() call with this database; Kotlin's default lazy is synchronized, so
   * every caller gets one shared instance.
   */
  private val _marketDao: Lazy<MarketDao> = lazy {
    MarketDao_Impl(this)
  }

  private val _positionDao: Lazy<PositionDao> = lazy {
    PositionDao_Impl(this)
  }

  /**
   * Room drives this delegate: createAllTables runs on an empty file, onValidateSchema checks an
   * existing one, and onOpen runs once the connection is ready.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegateLocal4401b98987738af2d008411d173102e6: RoomOpenDelegate = object :
        RoomOpenDelegate(1, "1e274794fc9469204540ee5063894cb7", "b3a5f7b473210a2b02453832ddb59a2a") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column is NOT NULL and isOpen is a Boolean stored as INTEGER; any change here must
        // be mirrored in onValidateSchema, or opening fails validation.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `markets` (`id` TEXT NOT NULL, `asset` TEXT NOT NULL, `timeframe` TEXT NOT NULL, `strikePrice` REAL NOT NULL, `expiryEpochSeconds` INTEGER NOT NULL, `yesProbability` REAL NOT NULL, `noProbability` REAL NOT NULL, `volumeUsd` REAL NOT NULL, `oracleName` TEXT NOT NULL, `isOpen` INTEGER NOT NULL, `cachedAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `positions` (`id` TEXT NOT NULL, `marketId` TEXT NOT NULL, `asset` TEXT NOT NULL, `timeframe` TEXT NOT NULL, `outcomeSide` TEXT NOT NULL, `stakeUsd` REAL NOT NULL, `shares` REAL NOT NULL, `currentValueUsd` REAL NOT NULL, `strikePrice` REAL NOT NULL, `expiryEpochSeconds` INTEGER NOT NULL, `settled` INTEGER NOT NULL, `cachedAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single identity row instead of adding one per
        // call.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1e274794fc9469204540ee5063894cb7')")
      }

      // Only the two entity tables are dropped; room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `markets`")
        connection.execSQL("DROP TABLE IF EXISTS `positions`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Without this, writes would not notify observers, and flows such as observeOpenPositions
        // would never re-emit.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before any migration step so that its schema changes do not collide with triggers
        // from earlier versions.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Each expected TableInfo is compared with read(connection, name), which describes the live
      // table. Markets is checked first, so a positions mismatch is only reported once markets
      // matches.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsMarkets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, SQL type, notNull, primary-key position and default. id gets
        // position 1 as the sole key column; every other column gets 0.
        _columnsMarkets.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMarkets.put("asset", TableInfo.Column("asset", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMarkets.put("timeframe", TableInfo.Column("timeframe", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMarkets.put("strikePrice", TableInfo.Column("strikePrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMarkets.put("expiryEpochSeconds", TableInfo.Column("expiryEpochSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMarkets.put("yesProbability", TableInfo.Column("yesProbability", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMarkets.put("noProbability", TableInfo.Column("noProbability", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMarkets.put("volumeUsd", TableInfo.Column("volumeUsd", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMarkets.put("oracleName", TableInfo.Column("oracleName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMarkets.put("isOpen", TableInfo.Column("isOpen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMarkets.put("cachedAtEpochMillis", TableInfo.Column("cachedAtEpochMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean the table must have no foreign keys or indices; adding an index to the
        // table alone makes validation fail.
        val _foreignKeysMarkets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMarkets: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMarkets: TableInfo = TableInfo("markets", _columnsMarkets, _foreignKeysMarkets, _indicesMarkets)
        val _existingMarkets: TableInfo = read(connection, "markets")
        if (!_infoMarkets.equals(_existingMarkets)) {
          // The message lists the expected table description and then the one found, so a failed
          // open shows the exact difference.
          return RoomOpenDelegate.ValidationResult(false, """
              |markets(com.briredor.mobile.core.data.MarketEntity).
              | Expected:
              |""".trimMargin() + _infoMarkets + """
              |
              | Found:
              |""".trimMargin() + _existingMarkets)
        }
        val _columnsPositions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPositions.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("marketId", TableInfo.Column("marketId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("asset", TableInfo.Column("asset", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("timeframe", TableInfo.Column("timeframe", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("outcomeSide", TableInfo.Column("outcomeSide", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("stakeUsd", TableInfo.Column("stakeUsd", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("shares", TableInfo.Column("shares", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("currentValueUsd", TableInfo.Column("currentValueUsd", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("strikePrice", TableInfo.Column("strikePrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("expiryEpochSeconds", TableInfo.Column("expiryEpochSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("settled", TableInfo.Column("settled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("cachedAtEpochMillis", TableInfo.Column("cachedAtEpochMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPositions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPositions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPositions: TableInfo = TableInfo("positions", _columnsPositions, _foreignKeysPositions, _indicesPositions)
        val _existingPositions: TableInfo = read(connection, "positions")
        if (!_infoPositions.equals(_existingPositions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |positions(com.briredor.mobile.core.data.PositionEntity).
              | Expected:
              |""".trimMargin() + _infoPositions + """
              |
              | Found:
              |""".trimMargin() + _existingPositions)
        }
        // Reached only when both tables match exactly.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegateLocal4401b98987738af2d008411d173102e6
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // No shadow or view tables exist, so both maps stay empty and only markets and positions are
    // watched.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "markets", "positions")
  }

  public override fun clearAllTables() {
    // false because neither table declares a foreign key (see the empty sets in onValidateSchema).
    super.performClear(false, "markets", "positions")
  }

  /**
   * Maps each DAO interface to the converter classes it needs; PositionDao_Impl reports an empty
   * list.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = buildMap {
    put(MarketDao::class, MarketDao_Impl.getRequiredConverters())
    put(PositionDao::class, PositionDao_Impl.getRequiredConverters())
  }

  /**
   * No auto-migration specs exist at version 1, so an empty set is returned.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // No automatic migrations are defined; any schema change needs a version bump and a migration.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same lazily built instance on each call.
   */
  public override fun marketDao(): MarketDao = _marketDao.value

  public override fun positionDao(): PositionDao = _positionDao.value
}
