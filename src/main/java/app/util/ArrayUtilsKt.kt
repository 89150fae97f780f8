/*
 * Provides shared empty arrays, allocation-size rounding, and binary search over the first size
 * elements of sorted primitive arrays.
 */
package app.util

public val EMPTY_INT_ARRAY: IntArray = IntArray(0)

public val EMPTY_LONG_ARRAY: LongArray = LongArray(0)

public val EMPTY_OBJECT_ARRAY: Array<Any?> = arrayOfNulls(0)

/**
 * Returns the smallest 2^bits - 12 (bits 4..31) that fits size. For example, 20 gives 20 (2^5 -
 * 12) and 21 gives 52 (2^6 - 12). Sizes above the last step come back unchanged.
 */
public fun idealBytesSize(size: Int): Int {
    for (bits: Int in 4..31) {
        if (size <= (1 shl bits) - 12) {
            return (1 shl bits) - 12
        }
    }
    return size
}

public fun idealIntArraySize(need: Int): Int {
    // Converts to bytes and back. For example, need 6 gives 24 bytes, which rounds up to 52 bytes,
    // so 13 ints.
    return idealBytesSize(need * 4) / 4
}

public fun idealLongArraySize(need: Int): Int {
    return idealBytesSize(need * 8) / 8
}

public fun areEqual(a: Any?, b: Any?): Boolean {
    return if (a === b) true else a == b
}

public fun binarySearchInt(array: IntArray, size: Int, value: Int): Int {
    var valueIndex: Int = 0
    var high: Int = size - 1
    while (valueIndex <= high) {
        // + binds tighter than ushr, so this computes (low + high) >>> 1, which stays correct even
        // if the sum overflows Int.
        val mid: Int = valueIndex + high ushr 1
        val midValue: Int = array[mid]
        if (midValue < value) {
            valueIndex = mid + 1
        } else {
            if (midValue <= value) {
                return mid
            }
            high = mid - 1
        }
    }
    // When the value is not found, returns the complement of the insertion point, which is always
    // negative. For example, searching 5 in [1, 3, 7] ends with low 2 and returns -3.
    return valueIndex.inv()
}

public fun binarySearchLong(array: LongArray, size: Int, value: Long): Int {
    var valueIndex: Int = 0
    var high: Int = size - 1
    while (valueIndex <= high) {
        val mid: Int = valueIndex + high ushr 1
        val midValue: Long = array[mid]
        if (midValue < value) {
            valueIndex = mid + 1
        } else {
            if (midValue <= value) {
                return mid
            }
            high = mid - 1
        }
    }
    return valueIndex.inv()
}
