/*
 * Robolectric tests of PresetLoader. A preset is looked up by theme name in the app's assets and
 * its values are written into a Config's typed entries, while some keys are left untouched. A
 * missing preset, or a token list with an odd count, leaves the defaults in place.
 */
package app.fluid

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.magicfluids.Config
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PresetLoaderTest {
    private val assets = ApplicationProvider.getApplicationContext<Context>().assets

    /**
     * Each helper casts the map entry to the type it expects, so a key holding a different value
     * type throws.
     */
    private fun Config.float(key: Config.Key) = (map[key] as Config.FloatVal).value
    private fun Config.int(key: Config.Key) = (map[key] as Config.IntVal).value
    private fun Config.bool(key: Config.Key) = (map[key] as Config.BoolVal).value

    @Test
    fun aPresetIsReadByThemeNameIntoTheConfig() {
        // SimResolution is set to 64 before loading so the test can show that loading a preset
        // keeps it.
        val config = Config()
        (config.map[Config.Key.SimResolution] as Config.IntVal).value = 64

        PresetLoader.loadPreset("Liquid Spectra", assets, config)

        assertEquals(0.05f, config.float(Config.Key.Viscosity))
        // Colours get full alpha.
        assertEquals(0xFF00A0C8.toInt(), config.int(Config.Key.Color0))
        assertEquals(false, config.bool(Config.Key.Sunrays))
        // Device settings are left as they were.
        assertEquals(64, config.int(Config.Key.SimResolution))
    }

    @Test
    fun aMissingPresetOrAnOddTokenCountGivesTheDefaults() {
        val config = Config()
        PresetLoader.loadPreset("Liquid Spectra", assets, config)
        // Loading a missing preset after a real one returns Viscosity to 0.3, so a failed load
        // does not keep the previous preset's values.
        PresetLoader.loadPreset("NoSuchPreset", assets, config)
        assertEquals(0.3f, config.float(Config.Key.Viscosity))

        // "Viscosity 0.9 Vorticity" has three tokens, and with an odd count not even the leading
        // pair is applied.
        PresetLoader.loadValues(PresetLoader.PresetStringSource("Viscosity 0.9 Vorticity"), config, false)
        assertEquals(0.3f, config.float(Config.Key.Viscosity))
    }
}
