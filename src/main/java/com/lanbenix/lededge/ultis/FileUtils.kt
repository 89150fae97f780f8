package com.lanbenix.lededge.ultis

import android.graphics.Color
import com.lanbenix.lededge.models.HoleShape
import com.lanbenix.lededge.models.InfinityShape
import com.lanbenix.lededge.models.Theme

object FileUtils {
    /**
     * The starting settings for a screen of this width: a line light in the six default colours,
     * on black, with no notch, hole or cut-out; the shape sizes scale with the width (1080 as 1).
     */
    @JvmStatic
    fun getTheme(screenWidth: Int): Theme {
        fun px(value: Int) = value * screenWidth / 1080
        return Theme(
            isNotchCheck = false,
            notchTop = maxOf(55, px(160)), notchBottom = maxOf(50, px(120)),
            notchRadiusTop = px(20), notchRadiusBottom = px(20), notchHeight = px(60),
            holeShape = HoleShape.NO_SHAPE.value,
            holeX = screenWidth / 2, holeY = px(60), holeRadiusX = px(30), holeRadiusY = px(30), holeCorner = px(20),
            infinityShape = InfinityShape.NO_INFINITY.value,
            infinityWidth = px(100), infinityHeight = px(50), infinityRadiusTop = px(20), infinityRadiusBottom = px(20),
            size = 10, speed = 5, cornerTop = 100, cornerBottom = 100,
            color = listOf("#EB1111", "#1A11EB", "#EB11DA", "#11D6EB", "#EBDA11", "#11EB37").map { Color.parseColor(it) }.toIntArray(),
            shape = "line",
            checkBackground = 0, colorBg = "#000000", linkBg = null,
            gradient = 1,
        )
    }
}
