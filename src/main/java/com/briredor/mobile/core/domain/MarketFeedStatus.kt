package com.briredor.mobile.core.domain

/**
 * Connection state for the live market feed.
 */
enum class MarketFeedStatus { CONNECTING, LIVE, RECONNECTING, OFFLINE }
