package com.lanbenix.fluidwallpaper.engine.creature

import com.lanbenix.fluidwallpaper.engine.creature.CreatureBehavior.DRIFT
import com.lanbenix.fluidwallpaper.engine.creature.CreatureBehavior.FLOAT
import com.lanbenix.fluidwallpaper.engine.creature.CreatureBehavior.SINK
import com.lanbenix.fluidwallpaper.engine.creature.CreatureBehavior.SWIM

/**
 * The creatures of the gravity fluid. Sizes are body lengths in world units (the tank is about
 * 19 units wide), speeds are world units per second. CreatureRenderer keys some surface profiles
 * on the ordinal: 7, 9, 10, 29 and 30 are the kinds drawn without an animation phase.
 */
enum class CreatureKind(
    private val move: CreatureBehavior,
    private val sizeMin: Float,
    private val sizeMax: Float,
    private val speedMin: Float = 0f,
    private val speedMax: Float = 0f,
    private val hunter: Boolean = false,
    private val prey: Boolean = false,
    private val schooling: Boolean = false,
    private val surfaceLurker: Boolean = false,
    private val bottomDweller: Boolean = false,
    private val airBreather: Boolean = false,
) {
    CLOWNFISH(SWIM, 1.8f, 2.4f, 2.5f, 3.5f, prey = true),
    YELLOW_TANG(SWIM, 2.0f, 2.6f, 2.5f, 3.5f, prey = true, schooling = true),
    BLUE_TANG(SWIM, 2.0f, 2.8f, 2.5f, 3.5f, prey = true, schooling = true),
    PINK_FISH(SWIM, 1.8f, 2.4f, 2.5f, 3.5f, prey = true, schooling = true),
    GREEN_CHROMIS(SWIM, 1.5f, 2.0f, 3.0f, 4.0f, prey = true, schooling = true),
    KOI(SWIM, 3.0f, 4.0f, 1.5f, 2.5f),
    GOLDFISH(SWIM, 2.0f, 2.8f, 1.5f, 2.5f, prey = true),
    RUBBER_DUCK(FLOAT, 2.4f, 2.8f),
    JELLYFISH(DRIFT, 2.5f, 3.5f, 0.5f, 1.0f),
    STARFISH(SINK, 1.8f, 2.4f),
    SEA_URCHIN(SINK, 1.6f, 2.2f),
    BETTA(SWIM, 2.2f, 2.8f, 1.5f, 2.5f, prey = true),
    LIONFISH(SWIM, 2.6f, 3.4f, 1.2f, 2.0f, hunter = true),
    PUFFERFISH(SWIM, 2.0f, 2.8f, 1.0f, 1.8f),
    ANGELFISH(SWIM, 2.4f, 3.0f, 1.5f, 2.5f, prey = true),
    MOORISH_IDOL(SWIM, 2.2f, 2.8f, 2.0f, 3.0f, prey = true),
    BUTTERFLYFISH(SWIM, 1.8f, 2.4f, 2.5f, 3.5f, prey = true, schooling = true),
    PARROTFISH(SWIM, 2.8f, 3.6f, 2.0f, 3.0f),
    MANDARIN_FISH(SWIM, 1.5f, 2.0f, 1.0f, 1.8f, prey = true, bottomDweller = true),
    DISCUS(SWIM, 2.4f, 3.0f, 1.5f, 2.2f, prey = true),
    SHARK(SWIM, 5.0f, 6.5f, 3.0f, 4.5f, hunter = true),
    MANTA_RAY(SWIM, 5.0f, 6.5f, 1.5f, 2.5f),
    SEA_TURTLE(SWIM, 4.0f, 5.0f, 1.2f, 2.0f, airBreather = true),
    DOLPHIN(SWIM, 5.0f, 6.0f, 4.0f, 5.5f, hunter = true, schooling = true, airBreather = true),
    MOTORO_STINGRAY(SWIM, 3.5f, 4.5f, 1.2f, 2.0f, bottomDweller = true),
    PINK_RIVER_DOLPHIN(SWIM, 5.0f, 6.0f, 3.0f, 4.5f, hunter = true, airBreather = true),
    SQUID(SWIM, 2.5f, 3.5f, 2.5f, 4.0f, prey = true),
    NAUTILUS(DRIFT, 2.0f, 2.6f, 0.5f, 1.0f),
    OCTOPUS(DRIFT, 2.8f, 3.6f, 0.5f, 1.0f),
    CLAM(SINK, 1.8f, 2.4f),
    CONCH(SINK, 1.8f, 2.4f),
    CRAB(SINK, 1.8f, 2.4f),
    SEAHORSE(DRIFT, 2.0f, 2.6f, 0.3f, 0.8f),
    SPECTACLED_CAIMAN(SWIM, 6.0f, 7.0f, 2.0f, 3.0f, hunter = true, surfaceLurker = true),
    BLACK_CAIMAN(SWIM, 6.5f, 7.5f, 2.0f, 3.0f, hunter = true, surfaceLurker = true),
    AMERICAN_ALLIGATOR(SWIM, 6.5f, 7.5f, 2.0f, 3.0f, hunter = true, surfaceLurker = true),
    ;

    fun behavior(): CreatureBehavior = move

    /** The procedural fish rig of a generated fish kind; the kinds here have drawn art instead. */
    internal fun fishSpec(): FishSpec? = null

    fun minSize(): Float = sizeMin
    fun maxSize(): Float = sizeMax
    fun minSpeed(): Float = speedMin
    fun maxSpeed(): Float = speedMax

    fun canHunt(): Boolean = hunter
    fun canBeEaten(): Boolean = prey
    fun isSchooling(): Boolean = schooling

    /** Ambush hunters that lurk at the surface and only spot prey ahead (the crocodilians). */
    fun isDragonfly(): Boolean = surfaceLurker

    /** Swimmers that keep to the bottom. */
    fun isBottomDweller(): Boolean = bottomDweller

    /** Swimmers that must come up to the surface now and then. */
    fun breathesAir(): Boolean = airBreather
}
