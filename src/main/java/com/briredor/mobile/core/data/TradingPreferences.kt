package com.briredor.mobile.core.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Keep this the only DataStore on "trading_preferences"; a second one on the same file fails.
 */
private val Context.tradingStore: DataStore<Preferences> by preferencesDataStore(name = "trading_preferences")
