package com.lanbenix.billing.ext

/**
 * Type-safe 4-element tuple.
 *
 * @param A type of the first component
 * @param B type of the second component
 * @param C type of the third component
 * @param D type of the fourth component
 * @param first first element
 * @param second second element
 * @param third third element
 * @param fourth fourth element
 */
data class Quadruple<out A, out B, out C, out D>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D
)
