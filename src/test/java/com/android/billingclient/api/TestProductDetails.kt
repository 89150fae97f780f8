package com.android.billingclient.api

import org.json.JSONObject

/** Test code builds product details from the stand-in's catalogue format (package-private ctor). */
fun testProductDetails(json: String): ProductDetails = ProductDetails(JSONObject(json))
