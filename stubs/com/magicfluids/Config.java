// Stand-in for the native fluid library's settings (com.magicfluids.Config): typed values by key, with defaults.
package com.magicfluids;

import java.util.EnumMap;
import java.util.Map;

public class Config {
    /** The settings of the in-app preview and of the live wallpaper. */
    public static Config Current = new Config();
    public static Config LWPCurrent = new Config();

    public boolean ReloadRequired;
    public boolean ReloadRequiredPreview;

    /** Keys, as preset files name them ("key value key value ..."). */
    public enum Key {
        // Preset values: the look of the fluid.
        Viscosity(ConfigVal.DataType.FLOAT, true, false, 0.3f),
        Vorticity(ConfigVal.DataType.FLOAT, true, false, 0.5f),
        DyeDissipation(ConfigVal.DataType.FLOAT, true, false, 1f),
        VelocityDissipation(ConfigVal.DataType.FLOAT, true, false, 0.2f),
        SplatRadius(ConfigVal.DataType.FLOAT, true, false, 0.25f),
        SplatForce(ConfigVal.DataType.FLOAT, true, false, 0.5f),
        Colorful(ConfigVal.DataType.BOOL, true, false, 1),
        ColorSpeed(ConfigVal.DataType.FLOAT, true, false, 0.5f),
        Color0(ConfigVal.DataType.INT, true, true, 0xFF00A0FF),
        Color1(ConfigVal.DataType.INT, true, true, 0xFFFF3080),
        Color2(ConfigVal.DataType.INT, true, true, 0xFF40FF60),
        BackgroundColor(ConfigVal.DataType.INT, true, true, 0xFF000000),
        Bloom(ConfigVal.DataType.BOOL, true, false, 1),
        BloomIntensity(ConfigVal.DataType.FLOAT, true, false, 0.8f),
        Sunrays(ConfigVal.DataType.BOOL, true, false, 0),
        // Device settings: presets leave them as they are.
        SimResolution(ConfigVal.DataType.INT, false, false, 128),
        DyeResolution(ConfigVal.DataType.INT, false, false, 512),
        FrameRate(ConfigVal.DataType.INT, false, false, 60),
        Gravity(ConfigVal.DataType.BOOL, false, false, 0);

        final ConfigVal.DataType type;
        final boolean presetRelated;
        final boolean color;
        final double defaultValue;

        Key(ConfigVal.DataType type, boolean presetRelated, boolean color, double defaultValue) {
            this.type = type;
            this.presetRelated = presetRelated;
            this.color = color;
            this.defaultValue = defaultValue;
        }
    }

    public abstract static class ConfigVal {
        public enum DataType { INT, FLOAT, BOOL }

        public final DataType type;
        public final boolean isPresetRelated;

        ConfigVal(DataType type, boolean isPresetRelated) {
            this.type = type;
            this.isPresetRelated = isPresetRelated;
        }
    }

    public static class IntVal extends ConfigVal {
        public int value;
        public final int defaultValue;
        public final boolean isColor;

        IntVal(int defaultValue, boolean isPresetRelated, boolean isColor) {
            super(DataType.INT, isPresetRelated);
            this.value = this.defaultValue = defaultValue;
            this.isColor = isColor;
        }
    }

    public static class FloatVal extends ConfigVal {
        public float value;
        public final float defaultValue;

        FloatVal(float defaultValue, boolean isPresetRelated) {
            super(DataType.FLOAT, isPresetRelated);
            this.value = this.defaultValue = defaultValue;
        }
    }

    public static class BoolVal extends ConfigVal {
        public boolean value;
        public final boolean defaultValue;

        BoolVal(boolean defaultValue, boolean isPresetRelated) {
            super(DataType.BOOL, isPresetRelated);
            this.value = this.defaultValue = defaultValue;
        }
    }

    private final Map<Key, ConfigVal> map = new EnumMap<>(Key.class);

    public Config() {
        for (Key key : Key.values()) {
            switch (key.type) {
                case INT: map.put(key, new IntVal((int) key.defaultValue, key.presetRelated, key.color)); break;
                case FLOAT: map.put(key, new FloatVal((float) key.defaultValue, key.presetRelated)); break;
                default: map.put(key, new BoolVal(key.defaultValue != 0, key.presetRelated));
            }
        }
    }

    public Map<Key, ConfigVal> getMap() {
        return map;
    }
}
