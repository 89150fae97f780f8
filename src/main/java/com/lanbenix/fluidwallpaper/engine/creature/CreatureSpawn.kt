/*
 * Value-compared data class pairing a creature kind with a count; hunts defaults to false.
 */
package com.lanbenix.fluidwallpaper.engine.creature

data class CreatureSpawn(val kind: CreatureKind, val count: Int, val hunts: Boolean = false)
