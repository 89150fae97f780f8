/*
 * Builds ARGB color ints by placing an alpha byte above a 24-bit RGB value and creates FishMark
 * instances, with aliases that forward to these same two operations.
 */
package com.lanbenix.fluidwallpaper.engine.creature;

/**
 * Color helpers and fish mark factories for creatures.
 */
public final class CreatureUtils {

    /**
     * opaqueColor sets the alpha byte to 0xFF, so 0x1C1A20 becomes 0xFF1C1A20.
     */
    public static final int PRIMARY_COLOR = opaqueColor(0x1C1A20);
    public static final int SECONDARY_COLOR = opaqueColor(0xF8F8F4);

    public static final int opaqueColor(int rgb) { return rgb | 0xff000000; }
    /**
     * Shifts alpha into the top byte and ORs in rgb, so alpha 0x80 with 0x1C1A20 gives 0x801C1A20.
     * rgb must fit in 24 bits and alpha in 0 to 255, or the bits mix.
     */
    public static final int composeAlpha(int alpha, int rgb) { return (alpha << 24) | rgb; }

    public static final int withAlpha(int alpha, int rgb) { return composeAlpha(alpha, rgb); }
    public static final int toOpaque(int rgb) { return opaqueColor(rgb); }

    public static final FishMark newCreaturePart(FishPattern pattern, int bodyColor, int mark, int alpha) { return new FishMark(pattern, bodyColor, mark, alpha); }

    // Bit 4 of the mask selects the default mark (3), bit 8 the default alpha (0)
    public static FishMark newCreaturePart$default(FishPattern pattern, int bodyColor, int mark, int alpha, int mask, Object unused) {
        // A mask of 12 applies both defaults, giving mark 3 and alpha 0, and other mask bits have
        // no effect.
        return newCreaturePart(pattern, bodyColor, (mask & 4) != 0 ? 3 : mark, (mask & 8) != 0 ? 0 : alpha);
    }

    public static final FishMark createCreaturePart(FishPattern pattern, int bodyColor, int mark, int alpha) { return newCreaturePart(pattern, bodyColor, mark, alpha); }

    public static final int getPrimaryColor() { return PRIMARY_COLOR; }
    public static final int getSecondaryColor() { return SECONDARY_COLOR; }

}
