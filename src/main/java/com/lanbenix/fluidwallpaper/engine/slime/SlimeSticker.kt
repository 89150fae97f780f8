package com.lanbenix.fluidwallpaper.engine.slime

/** A charm placed on the slime at [x]/[y], rotated by [angle]. */
data class SlimeSticker(val charm: SlimeCharm, val x: Float, val y: Float, val angle: Float)
