package com.lanbenix.billing.model

/** The two weekly plans of the purchase screen: with a free trial, or bought directly. */
enum class PlanKind {
    TRIAL,
    DIRECT,
}
