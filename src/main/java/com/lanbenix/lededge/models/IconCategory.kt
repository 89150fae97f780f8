/*
 * Gson-mapped category name with its icon list and a UI selection flag.
 */
package com.lanbenix.lededge.models

import com.google.gson.annotations.SerializedName

data class IconCategory(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("icons")
    var icons: ArrayList<Icon> = arrayListOf()
) {
    /**
     * Declared outside the constructor, so equals and hashCode ignore it.
     */
    var isSelected = false
}
