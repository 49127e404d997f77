/*
 * Wallet state that WalletGateway.getSession emits, or null when disconnected.
 */
package com.briredor.mobile.core.domain

data class WalletSession(
    val accountId: String,
    val address: String,
    val provider: String,
    val authenticated: Boolean,
)
