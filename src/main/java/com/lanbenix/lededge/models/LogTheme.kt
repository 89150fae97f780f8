package com.lanbenix.lededge.models

/** The screen-shape settings measured for one device model. */
data class LogTheme(
    val cornerTop: Int,
    val cornerBottom: Int,
    val holeCorner: Int,
    val holeRadiusX: Int,
    val holeRadiusY: Int,
    val holeShape: String,
    val holeX: Int,
    val holeY: Int,
    val infinityHeight: Int,
    val infinityRadiusBottom: Int,
    val infinityRadiusTop: Int,
    val infinityShape: String,
    val infinityWidth: Int,
    val notchBottom: Int,
    val isNotchCheck: Boolean,
    val notchHeight: Int,
    val notchRadiusBottom: Int,
    val notchRadiusTop: Int,
    val notchTop: Int,
)
