/*
 * Pairs a payload string with the signature that WalletGateway.signPayload returns for it.
 */
package com.briredor.mobile.core.domain

data class SignedPayload(
    val payload: String,
    val signature: String,
)
