package com.lanbenix.fluidwallpaper.engine.slime

/** A charm placed on the slime at [x]/[y], rotated by [angle]. */
internal data class SlimeSticker(val charm: SlimeCharm, val x: Float, val y: Float, val angle: Float)
