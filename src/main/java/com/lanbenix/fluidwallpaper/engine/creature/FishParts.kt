package com.lanbenix.fluidwallpaper.engine.creature

/** Body outline of a procedural fish. */
enum class FishBody { STANDARD }

/** Tail fin shape of a procedural fish. */
enum class FishTail { FORKED }

/** Dorsal fin shape of a procedural fish. */
enum class FishDorsal { HIGH }

/** Pattern of a [FishMark]; the code names none yet. */
enum class FishPattern
