/*
 * The two sides a Position can hold, matching Market's yes and no probabilities.
 */
package com.briredor.mobile.core.domain

enum class OutcomeSide {
    YES,
    NO,
}
