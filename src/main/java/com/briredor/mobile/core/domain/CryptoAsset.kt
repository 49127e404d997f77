/*
 * Four supported crypto assets, each with a ticker, display name, color value and fixed reference
 * spot price.
 */
package com.briredor.mobile.core.domain

enum class CryptoAsset(
    val ticker: String,
    val displayName: String,
    val colorHex: Long,
    /** Fixed reference spot price for the asset. */
    val referenceSpot: Double,
) {
    /**
     * Every colorHex here has 0xFF as its top byte, the alpha byte in ARGB.
     */
    BTC("BTC", "Bitcoin", 0xFFF7931AL, referenceSpot = 67_842.3),
    ETH("ETH", "Ethereum", 0xFF7C9EFFL, referenceSpot = 3_524.18),
    XRP("XRP", "XRP", 0xFF9AA9BDL, referenceSpot = 0.6124),
    SOL("SOL", "Solana", 0xFFB38BFFL, referenceSpot = 168.42),
}
