/*
 * Describes slime designs as immutable values, builds the catalog of built-in designs, and turns a
 * design into a semicolon-separated string and back. Each edit method returns a copy, so callers
 * replace their instance rather than change it. Derived values such as physics, tones and title
 * are read from the current copy. The companion builds each built-in design through buildPreset,
 * which fills missing color layers and places charms on fixed sticker spots chosen from the id's
 * hash. Lookups and parsing fall back to the first built-in design, so an unknown or missing id
 * still gives a usable slime.
 */
package com.lanbenix.fluidwallpaper.engine.slime

import android.content.Context
import android.graphics.Color
import com.lanbenix.fluidwallpaper.R
import kotlin.math.abs

// ── Slime presets ────────────────────────────────────────────────────────────

/**
 * A complete slime design: material, color layers, surface pattern, toppings,
 * shimmer, stickers, and physics feel.
 */
data class SlimePreset(
    val id:             String,
    val name:           Int,
    val material:       SlimeMaterial,
    /** Color layers; the first one is the primary color. */
    val colors:         List<Int>,
    val pattern:        SlimePattern = SlimePattern.SOLID,
    val topping:        SlimeTopping = SlimeTopping.NONE,
    val toppingDensity: Float = 0f,
    /** Shimmer strength, 0 when off. */
    val shimmer:        Float = 0f,
    val stickers:       List<SlimeSticker> = emptyList(),
    /** Whether the stickers are shown. */
    val decorations:    Boolean = true,
    val elasticity:     Float = 0.5f,
    val strength:       Float = 0.5f,
    val recovery:       Float = 0.5f,
    val particles:      Float = 0.5f,
    val isPro:          Boolean = false,
) {
    /**
     * Throws when colors is empty. Each built-in entry passes at least one color. shadeColor and
     * baseHighlight both read through this getter, so they fail the same way on an empty list.
     */
    val primaryColor: Int get() = colors[0]

    /** Darker, more saturated tone derived from the primary color. */
    val shadeColor: Int get() = shiftHsv(primaryColor, sat = 1.25f, value = 0.5f)

    /** Light tone derived from the primary color. */
    val baseHighlight: Int get() = blendWithWhite(primaryColor, ratio = 0.85f)

    /** Material physics tuned by this preset; elasticity only counts where the material uses it. */
    val physics: SlimePhysics by lazy {
        // Computed once per instance on first read. Edits go through copy, which builds a new
        // instance, so a changed elasticity, strength or recovery gets fresh physics on the copy.
        // A material that does not use elasticity always gets DEFAULT_ELASTICITY, so edits to
        // elasticity leave its physics alone. Because it is declared in the body, physics takes no
        // part in equals, hashCode or copy.
        material.physics.adjust(
            tension = if (material.usesElasticity) elasticity else DEFAULT_ELASTICITY,
            grip    = strength,
            flow    = recovery,
        )
    }

    /** The stickers to draw: none at all when decorations are off. */
    val visibleStickers: List<SlimeSticker>
        get() = if (decorations) stickers else emptyList()

    /** Number of color layers the pattern and material need. */
    val maxColorCount: Int get() = maxOf(pattern.colorCount, material.basePattern.colorCount)

    /** The built-in preset with this id, or the first preset when none matches. */
    val original: SlimePreset get() = Companion.findPreset(id)

    /**
     * Uses the data-class equals over all constructor values, so any changed color, topping,
     * density, sticker position or physics setting counts as a change. A preset whose id matches
     * no built-in is compared against the first preset, so it usually reads as modified.
     */
    val isModified: Boolean get() = this != original

    /** Encoding read back by [parsePreset]. */
    fun serialize(): String = listOf(
        id,
        colors.joinToString(","),
        topping.name,
        toppingDensity,
        shimmer,
        elasticity,
        strength,
        recovery,
        particles,
        if (decorations) 1 else 0,
        stickers.joinToString("|") { "${it.charm.name}:${it.x}:${it.y}:${it.angle}" },
    ).joinToString(";")

    /** Title made from the material name and the style name. */
    fun getTitle(context: Context): String = context.getString(
        R.string.slime_title_format,
        context.getString(material.nameRes),
        context.getString(name),
    )

    /** The same slime with one sticker moved, kept within 0.04–0.96 on both axes. */
    fun withStickerAt(index: Int, x: Float, y: Float): SlimePreset {
        // Rebuilds the whole list instead of setting one entry. An index outside the sticker list
        // matches nothing, and the copy then equals this preset. Example: x = 1.2 and y = -0.1
        // become 0.96 and 0.04, keeping the sticker inside the margin.
        val list = stickers.mapIndexed { i, sticker ->
            if (i == index) sticker.copy(
                x = x.coerceIn(0.04f, 0.96f),
                y = y.coerceIn(0.04f, 0.96f),
            ) else sticker
        }
        return copy(stickers = list)
    }

    /** The same slime with one of its colors swapped. */
    fun withColorAt(index: Int, color: Int): SlimePreset {
        // Copies the list so this preset's own colors stay unchanged; only the new preset receives
        // the edited list.
        val next = colors.toMutableList()
        // Throws IndexOutOfBoundsException unless index is within 0 until colors.size.
        next[index] = color
        return copy(colors = next)
    }

    /** The same slime with glitter mixed in or out. */
    fun withGlitter(enabled: Boolean): SlimePreset = when {
        // Enabling replaces whatever topping is set, sprinkles, bubbles and beads included, and
        // resets density to GLITTER_DENSITY. A custom glitter density therefore survives only when
        // glitter was already on, through the else branch.
        enabled && topping != SlimeTopping.GLITTER -> copy(topping = SlimeTopping.GLITTER, toppingDensity = GLITTER_DENSITY)
        // Disabling clears only glitter. A preset with another topping passes through unchanged,
        // and so does any request that matches the current state.
        !enabled && topping == SlimeTopping.GLITTER -> copy(topping = SlimeTopping.NONE, toppingDensity = 0f)
        else -> this
    }

    /** The same slime with its shimmer mixed in or out. */
    fun withShimmer(enabled: Boolean): SlimePreset =
        copy(shimmer = if (enabled) MIN_SHIMMER.coerceAtLeast(shimmer) else 0f)

    /** The same slime with this charm removed when worn, otherwise added at a
     *  free spot (up to [MAX_STICKERS]); adding one turns decorations on. */
    fun toggleCharm(charm: SlimeCharm): SlimePreset {
        // Removes every sticker with this charm, so a preset wearing the same charm twice loses
        // both. Removing leaves the decorations flag as it was.
        if (stickers.any { it.charm == charm }) return copy(stickers = stickers.filter { it.charm != charm })
        // At the cap the request is ignored and this same instance is returned unchanged.
        if (stickers.size >= Companion.MAX_STICKERS) return this
        // Takes the first of the eight spots that is clear of all current stickers. Clear means no
        // sticker within 0.12 in x and 0.08 in y. Example: with one sticker at (0.40, 0.40), the
        // first spot is rejected and (0.78, 0.56) with angle 0.35 is used. When no spot is clear,
        // the spot at index stickers.size modulo eight is used.
        val spot = Companion.findNearestTone(stickers)
        // Turns decorations on, so the newly added charm shows even when stickers had been hidden.
        return copy(
            stickers = stickers + SlimeSticker(charm, spot.first, spot.second, spot.third),
            decorations = true,
        )
    }

    /**
     * Companion properties initialize from top to bottom. toneVariants and permutations must
     * therefore stay above presets, because building the presets calls createStickers, which reads
     * both lists; declared later, they would still be null at that point.
     */
    companion object {
        /** Topping density set when glitter is switched on. */
        const val GLITTER_DENSITY: Float = 0.3f

        /** Lowest shimmer once shimmer is switched on. */
        const val MIN_SHIMMER: Float = 0.8f

        /** Elasticity used for materials that ignore the preset's own. */
        const val DEFAULT_ELASTICITY: Float = 0.5f

        /** Most stickers a slime can wear. */
        const val MAX_STICKERS: Int = 8

        /** Sticker spots as (x, y, angle). */
        private val toneVariants = listOf(
            Triple(0.40f, 0.40f, -0.20f),
            Triple(0.78f, 0.56f,  0.35f),
            Triple(0.24f, 0.70f, -0.45f),
            Triple(0.72f, 0.24f,  0.25f),
            Triple(0.22f, 0.24f,  0.50f),
            Triple(0.56f, 0.80f, -0.15f),
            Triple(0.84f, 0.84f,  0.30f),
            Triple(0.52f, 0.60f,  0.10f),
        )

        /** Orders in which a preset's charms take the sticker spots. */
        private val permutations = listOf(
            intArrayOf(0, 1, 2, 3, 4, 5, 6, 7),
            intArrayOf(3, 2, 5, 0, 6, 1, 4, 7),
            intArrayOf(4, 7, 1, 2, 6, 0, 3, 5),
        )

        /**
         * The first entry is the fallback for findPreset and parsePreset, so reordering changes
         * what an unknown or null id loads. Ids must differ, since lookups take the first match.
         * Sticker spots come from each id's hash, so renaming an id moves its charms.
         */
        val presets: List<SlimePreset> = listOf(
            // Glossy
            buildPreset(
                id = "strawberry_milk", nameRes = R.string.slime_style_strawberry_milk,
                material = SlimeMaterial.GLOSSY,
                colors = listOf(0xFFF2B8CF),
                pattern = SlimePattern.SOLID,
                topping = SlimeTopping.GLITTER, toppingDensity = 0.35f,
                stickers = listOf(SlimeCharm.KIWI, SlimeCharm.STRAWBERRY, SlimeCharm.LEMON),
            ),
            buildPreset(
                id = "unicorn_swirl", nameRes = R.string.slime_style_unicorn,
                material = SlimeMaterial.GLOSSY,
                colors = listOf(0xFFFFB3DE, 0xFFB9A6FF, 0xFF9FE8E0),
                pattern = SlimePattern.SWIRL,
                topping = SlimeTopping.GLITTER, toppingDensity = 0.3f,
                shimmer = 0.6f,
                stickers = listOf(SlimeCharm.UNICORN, SlimeCharm.RAINBOW, SlimeCharm.STAR, SlimeCharm.HEART),
                isPro = true,
            ),
            buildPreset(
                id = "bubblegum_glossy", nameRes = R.string.slime_style_bubblegum,
                material = SlimeMaterial.GLOSSY,
                colors = listOf(0xFFFF8FC7),
                pattern = SlimePattern.SOLID,
                topping = SlimeTopping.SPRINKLES, toppingDensity = 0.04f,
                stickers = listOf(SlimeCharm.LOLLIPOP, SlimeCharm.HEART, SlimeCharm.CANDY),
            ),
            buildPreset(
                id = "mermaid_ombre", nameRes = R.string.slime_style_mermaid,
                material = SlimeMaterial.GLOSSY,
                colors = listOf(0xFF7FE0D8, 0xFF8FA8FF, 0xFFD59CFF),
                pattern = SlimePattern.OMBRE,
                topping = SlimeTopping.GLITTER, toppingDensity = 0.15f,
                shimmer = 0.8f,
                stickers = listOf(SlimeCharm.BUBBLE, SlimeCharm.STAR),
                isPro = true,
            ),
            buildPreset(
                id = "nebula_glossy", nameRes = R.string.slime_style_nebula,
                material = SlimeMaterial.GLOSSY,
                colors = listOf(0xFF120C33, 0xFF5B3FD9, 0xFF36C5F0),
                pattern = SlimePattern.GALAXY,
                topping = SlimeTopping.GLITTER, toppingDensity = 0.35f,
                stickers = listOf(SlimeCharm.STAR, SlimeCharm.STAR),
                isPro = true,
            ),
            buildPreset(
                id = "peach_soda", nameRes = R.string.slime_style_peach_soda,
                material = SlimeMaterial.GLOSSY,
                colors = listOf(0xFFFFB38A),
                pattern = SlimePattern.SOLID,
                topping = SlimeTopping.BUBBLES, toppingDensity = 0.3f,
                stickers = listOf(SlimeCharm.BUBBLE, SlimeCharm.STRAWBERRY, SlimeCharm.LEMON),
            ),

            // Jelly
            buildPreset(
                id = "ocean_jelly", nameRes = R.string.slime_style_ocean,
                material = SlimeMaterial.JELLY,
                colors = listOf(0xFF2FC4C4),
                topping = SlimeTopping.GLITTER, toppingDensity = 0.12f,
                stickers = listOf(SlimeCharm.BUBBLE, SlimeCharm.BUBBLE),
            ),
            buildPreset(
                id = "holo_jelly", nameRes = R.string.slime_style_hologram,
                material = SlimeMaterial.JELLY,
                colors = listOf(0xFFC9B8FF),
                topping = SlimeTopping.GLITTER, toppingDensity = 0.2f,
                shimmer = 1f,
                stickers = listOf(SlimeCharm.BUBBLE, SlimeCharm.STAR),
            ),
            buildPreset(
                id = "galaxy_jelly", nameRes = R.string.slime_style_galaxy,
                material = SlimeMaterial.JELLY,
                colors = listOf(0xFF1B1446, 0xFF6A3FD9, 0xFFE05BB5),
                pattern = SlimePattern.GALAXY,
                topping = SlimeTopping.GLITTER, toppingDensity = 0.5f,
                stickers = listOf(SlimeCharm.STAR),
                isPro = true,
            ),
            buildPreset(
                id = "ruby_jelly", nameRes = R.string.slime_style_ruby,
                material = SlimeMaterial.JELLY,
                colors = listOf(0xFFE0324F),
                pattern = SlimePattern.SOLID,
                topping = SlimeTopping.BUBBLES, toppingDensity = 0.35f,
                stickers = listOf(SlimeCharm.HEART),
                isPro = true,
            ),
            buildPreset(
                id = "citrus_jelly", nameRes = R.string.slime_style_citrus,
                material = SlimeMaterial.JELLY,
                colors = listOf(0xFF9BE03A, 0xFFFFE45C, 0xFFFF9F43),
                pattern = SlimePattern.LAYERS,
                topping = SlimeTopping.BUBBLES, toppingDensity = 0.3f,
                stickers = listOf(SlimeCharm.LEMON, SlimeCharm.KIWI),
            ),

            // Cloud
            buildPreset(
                id = "grape_cloud", nameRes = R.string.slime_style_grape,
                material = SlimeMaterial.CLOUD,
                colors = listOf(0xFFC7A2F0),
                pattern = SlimePattern.SOLID,
                topping = SlimeTopping.SPRINKLES, toppingDensity = 0.08f,
                stickers = listOf(SlimeCharm.GRAPE, SlimeCharm.STAR),
            ),
            buildPreset(
                id = "cotton_candy_cloud", nameRes = R.string.slime_style_cotton_candy,
                material = SlimeMaterial.CLOUD,
                colors = listOf(0xFFF7B6E4, 0xFFA9D8FF, 0xFFFFFFFF),
                pattern = SlimePattern.SWIRL,
                topping = SlimeTopping.SPRINKLES, toppingDensity = 0.06f,
                stickers = listOf(SlimeCharm.LOLLIPOP, SlimeCharm.CANDY, SlimeCharm.HEART),
                isPro = true,
            ),
            buildPreset(
                id = "sky_cloud", nameRes = R.string.slime_style_sky,
                material = SlimeMaterial.CLOUD,
                colors = listOf(0xFF9CCBFF),
                topping = SlimeTopping.NONE,
                stickers = listOf(SlimeCharm.RAINBOW, SlimeCharm.STAR),
            ),
            buildPreset(
                id = "cosmic_cloud", nameRes = R.string.slime_style_cosmic,
                material = SlimeMaterial.CLOUD,
                colors = listOf(0xFF2A1F5C, 0xFFB15CFF, 0xFFFF8FC7),
                pattern = SlimePattern.GALAXY,
                topping = SlimeTopping.NONE,
                stickers = listOf(SlimeCharm.STAR),
            ),
            buildPreset(
                id = "matcha_latte_cloud", nameRes = R.string.slime_style_matcha_latte,
                material = SlimeMaterial.CLOUD,
                colors = listOf(0xFFB5D98A, 0xFFF3EAD3, 0xFF8DB860),
                pattern = SlimePattern.OMBRE,
                isPro = true,
            ),

            // Butter
            buildPreset(
                id = "lemon_butter", nameRes = R.string.slime_style_lemon,
                material = SlimeMaterial.BUTTER,
                colors = listOf(0xFFFBE38A),
                stickers = listOf(SlimeCharm.LEMON, SlimeCharm.LEMON, SlimeCharm.STRAWBERRY),
            ),
            buildPreset(
                id = "caramel_swirl_butter", nameRes = R.string.slime_style_caramel_swirl,
                material = SlimeMaterial.BUTTER,
                colors = listOf(0xFFE3A55F, 0xFFFFF1D6, 0xFF8A4F2A),
                pattern = SlimePattern.SWIRL,
                topping = SlimeTopping.SPRINKLES, toppingDensity = 0.03f,
                stickers = listOf(SlimeCharm.DONUT),
                isPro = true,
            ),
            buildPreset(
                id = "pistachio_butter", nameRes = R.string.slime_style_pistachio,
                material = SlimeMaterial.BUTTER,
                colors = listOf(0xFFC9DE9A),
                stickers = listOf(SlimeCharm.KIWI),
            ),
            buildPreset(
                id = "neapolitan_butter", nameRes = R.string.slime_style_neapolitan,
                material = SlimeMaterial.BUTTER,
                colors = listOf(0xFFF5B5B0, 0xFFFFF4E0, 0xFF8B5A3C),
                pattern = SlimePattern.LAYERS,
                stickers = listOf(SlimeCharm.STRAWBERRY, SlimeCharm.DONUT),
                isPro = true,
            ),

            // Metallic
            buildPreset(
                id = "gold_metallic", nameRes = R.string.slime_style_gold,
                material = SlimeMaterial.METALLIC,
                colors = listOf(0xFFD4AF37),
                topping = SlimeTopping.GLITTER, toppingDensity = 0.15f,
                stickers = listOf(SlimeCharm.STAR),
            ),
            buildPreset(
                id = "holo_chrome", nameRes = R.string.slime_style_holo_chrome,
                material = SlimeMaterial.METALLIC,
                colors = listOf(0xFFC9CED6, 0xFFE8A598, 0xFFA8D8FF),
                pattern = SlimePattern.SWIRL,
                shimmer = 1f,
                isPro = true,
            ),
            buildPreset(
                id = "rose_gold_metallic", nameRes = R.string.slime_style_rose_gold,
                material = SlimeMaterial.METALLIC,
                colors = listOf(0xFFE8A598),
                stickers = listOf(SlimeCharm.HEART),
                isPro = true,
            ),

            // Neon
            buildPreset(
                id = "neon_lime", nameRes = R.string.slime_style_neon_lime,
                material = SlimeMaterial.NEON,
                colors = listOf(0xFF7CFF3A),
                topping = SlimeTopping.GLITTER, toppingDensity = 0.15f,
            ),
            buildPreset(
                id = "neon_party", nameRes = R.string.slime_style_neon_party,
                material = SlimeMaterial.NEON,
                colors = listOf(0xFFFF2BD6, 0xFF19F5FF, 0xFFB6FF1A),
                pattern = SlimePattern.SWIRL,
                stickers = listOf(SlimeCharm.STAR),
                isPro = true,
            ),
            buildPreset(
                id = "neon_galaxy", nameRes = R.string.slime_style_neon_galaxy,
                material = SlimeMaterial.NEON,
                colors = listOf(0xFF1A0B3D, 0xFFFF2BD6, 0xFF19F5FF),
                pattern = SlimePattern.GALAXY,
                topping = SlimeTopping.GLITTER, toppingDensity = 0.3f,
                isPro = true,
            ),
            buildPreset(
                id = "neon_sunset", nameRes = R.string.slime_style_neon_sunset,
                material = SlimeMaterial.NEON,
                colors = listOf(0xFFFF3D7F, 0xFFFF9F1C, 0xFFFFE600),
                pattern = SlimePattern.OMBRE,
                isPro = true,
            ),

            // Foam
            buildPreset(
                id = "rainbow_floam", nameRes = R.string.slime_style_rainbow,
                material = SlimeMaterial.FOAM,
                colors = listOf(0xFFF4EEFF),
                topping = SlimeTopping.BEADS, toppingDensity = 0.55f,
                stickers = listOf(SlimeCharm.RAINBOW, SlimeCharm.CANDY),
            ),
            buildPreset(
                id = "blueberry_floam", nameRes = R.string.slime_style_blueberry,
                material = SlimeMaterial.FOAM,
                colors = listOf(0xFF7FB2FF),
                topping = SlimeTopping.BEADS, toppingDensity = 0.45f,
                stickers = listOf(SlimeCharm.GRAPE),
            ),
            buildPreset(
                id = "candy_shop_floam", nameRes = R.string.slime_style_candy_shop,
                material = SlimeMaterial.FOAM,
                colors = listOf(0xFFFFD1E0),
                topping = SlimeTopping.BEADS, toppingDensity = 0.5f,
                stickers = listOf(SlimeCharm.LOLLIPOP, SlimeCharm.CANDY, SlimeCharm.DONUT),
                isPro = true,
            ),

            // Clay
            buildPreset(
                id = "terracotta_clay", nameRes = R.string.slime_style_terracotta,
                material = SlimeMaterial.CLAY,
                colors = listOf(0xFFC8643C),
            ),
            buildPreset(
                id = "marble_clay", nameRes = R.string.slime_style_marble,
                material = SlimeMaterial.CLAY,
                colors = listOf(0xFFF4F1EC, 0xFFC4C8CC, 0xFF7D848C),
                pattern = SlimePattern.SWIRL,
                isPro = true,
            ),
            buildPreset(
                id = "rainbow_swirl_clay", nameRes = R.string.slime_style_rainbow_swirl,
                material = SlimeMaterial.CLAY,
                colors = listOf(0xFFFF7A7A, 0xFFFFD15C, 0xFF6FC3FF),
                pattern = SlimePattern.SWIRL,
            ),
            buildPreset(
                id = "terrazzo_clay", nameRes = R.string.slime_style_terrazzo,
                material = SlimeMaterial.CLAY,
                colors = listOf(0xFFEDE6DD, 0xFFE07A5F, 0xFF3D405B),
                pattern = SlimePattern.TERRAZZO,
                isPro = true,
            ),
            buildPreset(
                id = "pearl_clay", nameRes = R.string.slime_style_pearl,
                material = SlimeMaterial.CLAY,
                colors = listOf(0xFFEDE3F7),
                shimmer = 1f,
                isPro = true,
            ),
            buildPreset(
                id = "midnight_glitter_clay", nameRes = R.string.slime_style_midnight_glitter,
                material = SlimeMaterial.CLAY,
                colors = listOf(0xFF2E2A4F),
                topping = SlimeTopping.GLITTER, toppingDensity = 0.5f,
                shimmer = 0.4f,
                isPro = true,
            ),
            buildPreset(
                id = "sage_clay", nameRes = R.string.slime_style_sage,
                material = SlimeMaterial.CLAY,
                colors = listOf(0xFF9DB08A),
            ),

            // Dough
            buildPreset(
                id = "cherry_dough", nameRes = R.string.slime_style_cherry,
                material = SlimeMaterial.DOUGH,
                colors = listOf(0xFFE5383B),
                stickers = listOf(SlimeCharm.STRAWBERRY),
            ),
            buildPreset(
                id = "layer_cake_dough", nameRes = R.string.slime_style_layer_cake,
                material = SlimeMaterial.DOUGH,
                colors = listOf(0xFFE5383B, 0xFFFFC93C, 0xFF3A86FF),
                pattern = SlimePattern.LAYERS,
                isPro = true,
            ),
            buildPreset(
                id = "confetti_dough", nameRes = R.string.slime_style_confetti,
                material = SlimeMaterial.DOUGH,
                colors = listOf(0xFFFFF6E5, 0xFFFF6FB5, 0xFF4CC9F0),
                pattern = SlimePattern.TERRAZZO,
                stickers = listOf(SlimeCharm.STAR, SlimeCharm.DONUT),
                isPro = true,
            ),
            buildPreset(
                id = "leaf_dough", nameRes = R.string.slime_style_leaf,
                material = SlimeMaterial.DOUGH,
                colors = listOf(0xFF52B788),
            ),

            // Sand
            buildPreset(
                id = "beach_sand", nameRes = R.string.slime_style_beach,
                material = SlimeMaterial.SAND,
                colors = listOf(0xFFE6C79C),
            ),
            buildPreset(
                id = "sand_art", nameRes = R.string.slime_style_sand_art,
                material = SlimeMaterial.SAND,
                colors = listOf(0xFFF4A6B8, 0xFFB8A6E6, 0xFF7ED6D1),
                pattern = SlimePattern.LAYERS,
                isPro = true,
            ),
            buildPreset(
                id = "starry_sand", nameRes = R.string.slime_style_starry,
                material = SlimeMaterial.SAND,
                colors = listOf(0xFF2B2D42, 0xFF7B5CD6, 0xFF4CC9F0),
                pattern = SlimePattern.GALAXY,
                topping = SlimeTopping.GLITTER, toppingDensity = 0.4f,
                isPro = true,
            ),
            buildPreset(
                id = "aqua_sand", nameRes = R.string.slime_style_aqua,
                material = SlimeMaterial.SAND,
                colors = listOf(0xFF7ED6D1),
                topping = SlimeTopping.GLITTER, toppingDensity = 0.15f,
            ),

            // Sequin
            buildPreset(
                id = "purple_gold_sequin", nameRes = R.string.slime_style_purple_gold,
                material = SlimeMaterial.SEQUIN,
                colors = listOf(0xFF7B2FF7, 0xFFFFD447),
            ),
            buildPreset(
                id = "silver_pink_sequin", nameRes = R.string.slime_style_silver_pink,
                material = SlimeMaterial.SEQUIN,
                colors = listOf(0xFFD9DDE3, 0xFFFF5FA2),
            ),
            buildPreset(
                id = "mermaid_sequin", nameRes = R.string.slime_style_mermaid_scales,
                material = SlimeMaterial.SEQUIN,
                colors = listOf(0xFF21C7C1, 0xFFB57CFF),
                isPro = true,
            ),
            buildPreset(
                id = "night_ruby_sequin", nameRes = R.string.slime_style_night_ruby,
                material = SlimeMaterial.SEQUIN,
                colors = listOf(0xFF26262E, 0xFFE63946),
                isPro = true,
            ),
        )

        /** Palette of selectable colors. */
        val palette: List<Int> = listOf(
            0xFFFFFFFF, 0xFFF2EFEA, 0xFFC9CED6, 0xFF8A8F98, 0xFF3D4247, 0xFF1E1E24,
            0xFFFFD1E0, 0xFFF2B8CF, 0xFFFF8FC7, 0xFFFF5FA2, 0xFFE5383B, 0xFFE0324F,
            0xFFFFB38A, 0xFFF08A75, 0xFFC8643C, 0xFFE3A55F, 0xFF8A4F2A, 0xFF6E4A2E,
            0xFFFFF1A8, 0xFFFBE38A, 0xFFFFC93C, 0xFFD4AF37, 0xFFD8E86A, 0xFF9BE03A,
            0xFFB5D98A, 0xFF52B788, 0xFF2D6E2F, 0xFF9FE8C9, 0xFF2FC4C4, 0xFF7ED6D1,
            0xFFA9D8FF, 0xFF6FC3FF, 0xFF3A86FF, 0xFF3A2A8C, 0xFFB9A6FF, 0xFF7B2FF7,
            0xFFC7A2F0, 0xFFD59CFF, 0xFFB57CFF, 0xFFFF2BD6, 0xFF19F5FF, 0xFF7CFF3A,
        ).map { it.toInt() }

        /** First spot not too close to an existing sticker, otherwise one picked by the sticker count. */
        private fun findNearestTone(existing: List<SlimeSticker>): Triple<Float, Float, Float> =
            toneVariants.firstOrNull { tone ->
                existing.none { abs(it.x - tone.first) < 0.12f && abs(it.y - tone.second) < 0.08f }
            } ?: toneVariants[existing.size % toneVariants.size]

        /** Places up to 8 charms on spots ordered by a permutation chosen from the id's hash. */
        private fun createStickers(id: String, charms: List<SlimeCharm>): List<SlimeSticker> {
            // floorMod keeps the index within 0 until 3 even for a negative hash. A hash of -7
            // gives 2 and selects the third order, where the % operator would give -1.
            // String.hashCode is fixed by the Java specification, so the same id always gives the
            // same layout.
            val order = permutations[Math.floorMod(id.hashCode(), permutations.size)]
            // take(8) matches the eight entries of each order array; a ninth charm would index
            // past it. Charm i lands on toneVariants[order[i]]. With the second order, the first
            // charm sits at (0.72, 0.24) with angle 0.25.
            return charms.take(8).mapIndexed { i, charm ->
                val tone = toneVariants[order[i]]
                // Duplicate charms, such as two stars, simply take successive spots in the chosen
                // order.
                SlimeSticker(charm, tone.first, tone.second, angle = tone.third)
            }
        }

        /** The preset with this id, or the first preset when none matches. */
        fun findPreset(id: String?): SlimePreset =
            presets.firstOrNull { it.id == id } ?: presets.first()

        /** Reads a preset written by [serialize]; parts that fail to parse keep the earlier values. */
        fun parsePreset(encoded: String?): SlimePreset {
            // A null string gives the first built-in preset, the same fallback findPreset uses for
            // an unknown id.
            if (encoded == null) return presets.first()
            // Part order follows serialize: id, colors, topping, density, shimmer, elasticity,
            // strength, recovery, particles, decorations flag, stickers.
            val parts = encoded.split(";")
            // The id chooses the base preset, and later parts only override values on it. Pattern,
            // material, name and isPro therefore always come from the built-in preset.
            var preset = findPreset(parts.getOrNull(0))
            // Any failure in this block discards all four values together and keeps the built-in
            // colors, topping, density and shimmer. Failures include a missing part, a non-numeric
            // color, an unknown topping name or a bad float.
            runCatching {
                // Colors were written as signed Int values, so opaque ARGB colors appear with a
                // minus sign, and toInt reads them back bit for bit.
                val colors = parts[1].split(",").map(String::toInt)
                // A layer count that differs from what the pattern and material need rejects the
                // whole block. A saved string whose count does not fit the base preset therefore
                // loads with the built-in colors.
                require(colors.size == preset.maxColorCount)
                // Density and shimmer are taken as written, without the clamping applied to the
                // values in the next block.
                preset = preset.copy(
                    colors         = colors,
                    topping        = SlimeTopping.valueOf(parts[2]),
                    toppingDensity = parts[3].toFloat(),
                    shimmer        = parts[4].toFloat(),
                )
            }
            // Strings with fewer than 11 parts skip this block and keep the built-in elasticity,
            // strength, recovery, particles, decorations and stickers. One bad field, such as an
            // unknown charm name, throws inside runCatching and drops every value of this block,
            // not only the bad sticker.
            if (parts.size >= 11) runCatching {
                // The four physics values are clamped to 0..1, so a stored 1.4 loads as 1.0.
                // Sticker coordinates and angles are not clamped here, unlike in withStickerAt. An
                // empty sticker part, as written for a preset without stickers, splits into one
                // empty string that the filter drops, giving an empty list.
                preset = preset.copy(
                    elasticity  = parts[5].toFloat().coerceIn(0f, 1f),
                    strength    = parts[6].toFloat().coerceIn(0f, 1f),
                    recovery    = parts[7].toFloat().coerceIn(0f, 1f),
                    particles   = parts[8].toFloat().coerceIn(0f, 1f),
                    decorations = parts[9] == "1",
                    stickers    = parts[10].split("|").filter { it.isNotEmpty() }.take(MAX_STICKERS).map {
                        // Each entry is charm:x:y:angle as serialize writes it. Extra fields are
                        // ignored, while fewer than four throw and void the whole block.
                        val f = it.split(":")
                        // Float.toString output, such as 0.4 or 1.0E-4, is what toFloat reads
                        // back, so positions and angles survive the round trip.
                        SlimeSticker(SlimeCharm.valueOf(f[0]), f[1].toFloat(), f[2].toFloat(), f[3].toFloat())
                    },
                )
            }
            // Because every step starts from a built-in preset and failures are caught, any string
            // yields a valid slime and this never throws.
            return preset
        }

        // ── internals ────────────────────────────────────────────────────

        private fun buildPreset(
            id: String,
            nameRes: Int,
            material: SlimeMaterial,
            colors: List<Long>,
            pattern: SlimePattern = SlimePattern.SOLID,
            topping: SlimeTopping = SlimeTopping.NONE,
            toppingDensity: Float = 0f,
            shimmer: Float = 0f,
            stickers: List<SlimeCharm> = emptyList(),
            isPro: Boolean = false,
        ): SlimePreset {
            // Missing color layers are derived from the first color: a lighter
            // tint for the second layer, a shifted shade for any further one.
            val count = maxOf(pattern.colorCount, material.basePattern.colorCount)
            // The literals are Long because values starting at 0xFF80000000 and above exceed Int's
            // range. toInt keeps the low 32 bits, which hold the ARGB value.
            val layers = colors.map(Long::toInt).toMutableList()
            // Fills up to the needed count and keeps any colors beyond it. Example: one color with
            // a three-layer pattern gives that color, then blendWithWhite at 0.45, then shiftHsv
            // with saturation factor 1.2 and value factor 0.6. Both derived layers come from
            // layers[0], so a red channel of 100 gives a second-layer red of 100 + 155 × 0.45 =
            // 169.75, stored as 169.
            while (layers.size < count) {
                layers += if (layers.size == 1) blendWithWhite(layers[0], ratio = 0.45f)
                          else shiftHsv(layers[0], sat = 1.2f, value = 0.6f)
            }
            // Sticker spots depend only on the id and the charm list, so rebuilding with the same
            // arguments places the charms identically. Elasticity, strength, recovery and
            // particles keep their 0.5 defaults.
            return SlimePreset(
                id = id,
                name = nameRes,
                material = material,
                colors = layers,
                pattern = pattern,
                topping = topping,
                toppingDensity = toppingDensity,
                shimmer = shimmer,
                stickers = createStickers(id, stickers),
                isPro = isPro,
            )
        }

        /**
         * Used for shadeColor, with factors 1.25 and 0.5, and for the third and later color
         * layers, with factors 1.2 and 0.6.
         */
        private fun shiftHsv(color: Int, sat: Float, value: Float): Int {
            val hsv = FloatArray(3)
            // colorToHSV gives hue in degrees and saturation and value in 0..1. Alpha is not part
            // of the array, and HSVToColor below returns an opaque color.
            Color.colorToHSV(color, hsv)
            // The added 0.1 lifts even a saturation of 0 to 0.1. Example with factor 1.25: 0.5
            // becomes 0.725, and 0.8 becomes 1.1, capped at 1.
            hsv[1] = (hsv[1] * sat + 0.1f).coerceAtMost(1f)
            // Factors below 1 darken the color. Example: value 0.8 at factor 0.5 becomes 0.4.
            hsv[2] *= value
            return Color.HSVToColor(hsv)
        }

        /**
         * Moves each channel the given fraction toward 255 and truncates. Example: red 100 at
         * ratio 0.85 gives 100 + 155 × 0.85 = 231.75, stored as 231. Color.rgb sets full alpha, so
         * the input's alpha is not carried over.
         */
        private fun blendWithWhite(color: Int, ratio: Float): Int = Color.rgb(
            (Color.red(color) + (255 - Color.red(color)) * ratio).toInt(),
            (Color.green(color) + (255 - Color.green(color)) * ratio).toInt(),
            (Color.blue(color) + (255 - Color.blue(color)) * ratio).toInt(),
        )

        /** The presets the category accepts. */
        fun filterByCategory(category: SlimeCategory): List<SlimePreset> =
            presets.filter(category::matches)
    }
}
