/*
 * Groups RGBA, RG and R texture formats with half-float type and filtering flag.
 */
package com.lanbenix.fluidwallpaper.model

data class Ext(
    val formatRGBA: Format,
    val formatRG: Format,
    val formatR: Format,
    val halfFloatTexType: Int,
    val supportLinearFiltering: Boolean
)
