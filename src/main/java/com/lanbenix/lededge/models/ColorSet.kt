package com.lanbenix.lededge.models

/** A named set of six light colours, each a "#RRGGBB" string. */
data class ColorSet(
    val name: String,
    val color1: String,
    val color2: String,
    val color3: String,
    val color4: String,
    val color5: String,
    val color6: String,
    var isSelected: Boolean = false,
)
