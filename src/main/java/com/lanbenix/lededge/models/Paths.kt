/*
 * Gson-mapped path entry whose id, data and opacity are nullable strings defaulting to null.
 */
package com.lanbenix.lededge.models

import com.google.gson.annotations.SerializedName

data class Paths(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("data")
    var data: String? = null,
    @SerializedName("opacity")
    var opacity: String? = null
)
