/*
 * Lists the gravity scenes as enum constants. Each constant binds a string id, a title resource, a
 * pro flag, a backdrop, a material taken from the FluidMaterial constants, and a fixed list of
 * CreatureSpawn entries. A CreatureSpawn names a creature kind and a count, and may set hunts =
 * true. Every id is the constant's own name in lower case. The material is either sea water or
 * fresh water. Of the eighteen scenes, only AQUARIUM, KOI_POND and SUNNY_POND are free. Six scenes
 * hold exactly one hunting spawn, and the others hold none.
 */
package com.lanbenix.fluidwallpaper.model

import androidx.annotation.StringRes
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.engine.creature.Backdrop
import com.lanbenix.fluidwallpaper.engine.creature.CreatureKind.*
import com.lanbenix.fluidwallpaper.engine.creature.CreatureSpawn

/**
 * A gravity scene: a backdrop, a fluid material (a FluidPresets id) and the creatures that live in
 * it at a creature multiplier of 1. Pro presets need premium.
 */
enum class GravityPreset(
    val id: String,
    @StringRes val title: Int,
    val isPro: Boolean,
    val backdrop: Backdrop,
    val material: String,
    val creatures: List<CreatureSpawn>,
) {
    /**
     * Free scene: 2 + 2 + 1 + 1 = 6 creatures in sea water at a multiplier of 1.
     */
    AQUARIUM("aquarium", R.string.gravity_preset_aquarium, false, Backdrop.AQUARIUM, FluidMaterial.SEA_WATER,
        listOf(CreatureSpawn(CLOWNFISH, 2), CreatureSpawn(YELLOW_TANG, 2), CreatureSpawn(BLUE_TANG, 1), CreatureSpawn(STARFISH, 1))),
    /**
     * Free scene in fresh water: 3 koi, 2 goldfish and a duck, 6 creatures in all.
     */
    KOI_POND("koi_pond", R.string.gravity_preset_koi_pond, false, Backdrop.KOI_POND, FluidMaterial.WATER,
        listOf(CreatureSpawn(KOI, 3), CreatureSpawn(GOLDFISH, 2), CreatureSpawn(RUBBER_DUCK, 1))),
    /**
     * Pro scene with only two kinds: 4 jellyfish and 1 nautilus.
     */
    JELLY_DEEP("jelly_deep", R.string.gravity_preset_jelly_deep, true, Backdrop.JELLY_DEEP, FluidMaterial.SEA_WATER,
        listOf(CreatureSpawn(JELLYFISH, 4), CreatureSpawn(NAUTILUS, 1))),
    /**
     * The shark is the scene's only hunter among 7 creatures (2 + 1 + 4).
     */
    OPEN_OCEAN("open_ocean", R.string.gravity_preset_open_ocean, true, Backdrop.OPEN_OCEAN, FluidMaterial.SEA_WATER,
        listOf(CreatureSpawn(DOLPHIN, 2), CreatureSpawn(SHARK, 1, hunts = true), CreatureSpawn(GREEN_CHROMIS, 4))),
    DEEP_ABYSS("deep_abyss", R.string.gravity_preset_deep_abyss, true, Backdrop.DEEP_ABYSS, FluidMaterial.SEA_WATER,
        listOf(CreatureSpawn(SQUID, 2), CreatureSpawn(OCTOPUS, 1), CreatureSpawn(JELLYFISH, 2))),
    /**
     * Five kinds but only 6 creatures, most of them single.
     */
    SEABED("seabed", R.string.gravity_preset_seabed, true, Backdrop.SEABED, FluidMaterial.SEA_WATER,
        listOf(CreatureSpawn(MANTA_RAY, 1), CreatureSpawn(CRAB, 2), CreatureSpawn(STARFISH, 1), CreatureSpawn(CLAM, 1), CreatureSpawn(CONCH, 1))),
    /**
     * The largest list: 2 + 3 + 2 + 1 + 1 + 1 = 10 creatures, with the lionfish as its hunter.
     */
    CORAL_REEF("coral_reef", R.string.gravity_preset_coral_reef, true, Backdrop.CORAL_REEF, FluidMaterial.SEA_WATER,
        listOf(CreatureSpawn(ANGELFISH, 2), CreatureSpawn(BUTTERFLYFISH, 3), CreatureSpawn(MOORISH_IDOL, 2),
            CreatureSpawn(PARROTFISH, 1), CreatureSpawn(LIONFISH, 1, hunts = true), CreatureSpawn(SEA_URCHIN, 1))),
    TIDE_POOL("tide_pool", R.string.gravity_preset_tide_pool, true, Backdrop.TIDE_POOL, FluidMaterial.SEA_WATER,
        listOf(CreatureSpawn(CLOWNFISH, 2), CreatureSpawn(PUFFERFISH, 1), CreatureSpawn(CRAB, 2), CreatureSpawn(SEA_URCHIN, 1))),
    LAGOON("lagoon", R.string.gravity_preset_lagoon, true, Backdrop.LAGOON, FluidMaterial.SEA_WATER,
        listOf(CreatureSpawn(SEA_TURTLE, 1), CreatureSpawn(YELLOW_TANG, 3), CreatureSpawn(PINK_FISH, 3), CreatureSpawn(SEAHORSE, 1))),
    /**
     * Fresh-water scene with one hunting caiman among 4 creatures.
     */
    FLOODED_FOREST("flooded_forest", R.string.gravity_preset_flooded_forest, true, Backdrop.FLOODED_FOREST, FluidMaterial.WATER,
        listOf(CreatureSpawn(SPECTACLED_CAIMAN, 1, hunts = true), CreatureSpawn(DISCUS, 3))),
    /**
     * Same shape as FLOODED_FOREST, with a different caiman and 5 creatures in all.
     */
    BLACKWATER("blackwater", R.string.gravity_preset_blackwater, true, Backdrop.BLACKWATER, FluidMaterial.WATER,
        listOf(CreatureSpawn(BLACK_CAIMAN, 1, hunts = true), CreatureSpawn(ANGELFISH, 2), CreatureSpawn(DISCUS, 2))),
    ROCKY_LAKE("rocky_lake", R.string.gravity_preset_rocky_lake, true, Backdrop.ROCKY_LAKE, FluidMaterial.WATER,
        listOf(CreatureSpawn(KOI, 2), CreatureSpawn(GOLDFISH, 3))),
    LAKE("lake", R.string.gravity_preset_lake, true, Backdrop.LAKE, FluidMaterial.WATER,
        listOf(CreatureSpawn(GOLDFISH, 3), CreatureSpawn(RUBBER_DUCK, 1))),
    /**
     * The third free scene, and one of the smallest: 2 ducks and 2 goldfish.
     */
    SUNNY_POND("sunny_pond", R.string.gravity_preset_sunny_pond, false, Backdrop.SUNNY_POND, FluidMaterial.WATER,
        listOf(CreatureSpawn(RUBBER_DUCK, 2), CreatureSpawn(GOLDFISH, 2))),
    /**
     * Sea water with 4 creatures, even though the backdrop is its own.
     */
    ARCTIC("arctic", R.string.gravity_preset_arctic, true, Backdrop.ARCTIC, FluidMaterial.SEA_WATER,
        listOf(CreatureSpawn(JELLYFISH, 2), CreatureSpawn(SQUID, 2))),
    /**
     * The hunter here is a river dolphin rather than a predator fish or caiman.
     */
    AMAZON_RIVER("amazon_river", R.string.gravity_preset_amazon_river, true, Backdrop.AMAZON_RIVER, FluidMaterial.WATER,
        listOf(CreatureSpawn(PINK_RIVER_DOLPHIN, 1, hunts = true), CreatureSpawn(MOTORO_STINGRAY, 1), CreatureSpawn(DISCUS, 3))),
    /**
     * The alligator is the only hunter, with 3 goldfish: 4 creatures.
     */
    SWAMP("swamp", R.string.gravity_preset_swamp, true, Backdrop.SWAMP, FluidMaterial.WATER,
        listOf(CreatureSpawn(AMERICAN_ALLIGATOR, 1, hunts = true), CreatureSpawn(GOLDFISH, 3))),
    /**
     * Fresh water, no hunter, 1 + 2 + 3 = 6 creatures.
     */
    PLANTED_TANK("planted_tank", R.string.gravity_preset_planted_tank, true, Backdrop.PLANTED_TANK, FluidMaterial.WATER,
        listOf(CreatureSpawn(BETTA, 1), CreatureSpawn(MANDARIN_FISH, 2), CreatureSpawn(GREEN_CHROMIS, 3))),
}
