package com.lanbenix.fluidwallpaper.engine.slime

/** What is mixed into the slime. */
enum class SlimeTopping { NONE, GLITTER, SPRINKLES, BUBBLES, BEADS }
