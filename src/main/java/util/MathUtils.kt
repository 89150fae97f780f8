package util

object MathUtils {
    /** [value] kept within 0..[max]. */
    fun clampTo(value: Float, max: Float): Float = value.coerceIn(0f, max)
}
