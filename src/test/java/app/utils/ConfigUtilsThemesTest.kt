/*
 * Tests ConfigUtils' theme lists. loadThemes returns the built-in themes in a fixed order,
 * followed by the entries of theme/theme_tree.json under filesDir, and a tree that cannot be
 * parsed is ignored. loadPresetThemes returns only local new-engine NewTheme entries, and the only
 * pro entry among them is AuroraDrift.
 */
package app.utils

import android.app.Activity
import com.lanbenix.fluidwallpaper.model.NewTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConfigUtilsThemesTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The tree file sits at filesDir/theme/theme_tree.json, with its directory created so each
     * test can write it.
     */
    private val treeFile = File(activity.filesDir, "theme/theme_tree.json").apply { parentFile!!.mkdirs() }

    /**
     * The built-in names in the order loadThemes must return them.
     */
    private val builtIns = listOf("default", "sole_pink_blue", "auto",
        "AuroraDrift", "DancingintheDark", "LiquidSpectra", "MagicMirror", "NefariousNeons", "UniquelyUnreal",
        "sparkle", "slime")

    @Test
    fun builtInThemesComeFirstThenTheDownloadedTree() {
        // Lava has no thumbnailName, yet it is still loaded.
        treeFile.writeText("""[{"name":"ocean","category":"nature","isPro":true,"thumbnailName":"ocean.webp"},
            {"name":"lava","category":"hot","isPro":false}]""")

        val themes = ConfigUtils.instance.loadThemes(activity)

        assertEquals(builtIns + listOf("ocean", "lava"), themes.map { it.name })
        // isPro is read from the tree's JSON field.
        assertTrue(themes.last { it.name == "ocean" }.isPro)
    }

    @Test
    fun anUnreadableTreeLeavesTheBuiltInsAlone() {
        // A malformed tree neither throws nor adds entries, leaving just the built-ins.
        treeFile.writeText("{ not a list")
        assertEquals(builtIns, ConfigUtils.instance.loadThemes(activity).map { it.name })
    }

    @Test
    fun presetThemesAreNewEngineAndOnlyTheListedOnesFree() {
        val presets = ConfigUtils.instance.loadPresetThemes(activity)
        assertTrue(presets.all { it is NewTheme && it.isNewEngine && it.isLocal })
        assertEquals(listOf("AuroraDrift"), presets.filter { it.isPro }.map { it.name })
    }
}
