package com.lanbenix.lededge.models

/** A device model (Build.MODEL) and the screen-shape settings measured for it. */
data class LogInfo(val model: String, val logTheme: LogTheme)
