package com.briredor.mobile.core.domain

import kotlinx.coroutines.flow.Flow

/**
 * Abstracts the wallet connection.
 */
interface WalletGateway {
    /** Emits the current wallet session, or `null` if disconnected. */
    fun getSession(): Flow<WalletSession?>

    /** Initiates the wallet authorization flow. */
    suspend fun beginSignIn()

    /**
     * Signs [payload] with the connected wallet.
     */
    suspend fun signPayload(payload: String): SignedPayload

    /**
     * Ends the wallet connection; per getSession(), a disconnected wallet is represented by a null
     * session.
     */
    suspend fun disconnect()
}
