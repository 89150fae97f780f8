package com.lanbenix.fluidwallpaper.model

/** A GL texture format: the internal format and the pixel format for uploads. */
data class Format(val internalFormat: Int, val format: Int)
