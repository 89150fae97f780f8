/*
 * Gson-mapped icon with a name, a size and a list of paths; isSelected sits in the body, so
 * equals, hashCode and copy ignore it.
 */
package com.lanbenix.lededge.models

import com.google.gson.annotations.SerializedName

data class Icon(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("size")
    var size: Int,
    @SerializedName("paths")
    var paths: ArrayList<Paths> = arrayListOf()
) {
    var isSelected:Boolean = false
}
