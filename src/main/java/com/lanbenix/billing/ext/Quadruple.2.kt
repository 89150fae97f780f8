package com.lanbenix.billing.ext

/**
 * Holds four values of any types; as a data class it can be destructured.
 */
data class Quadruple<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)
