/*
 * Round-trips a Config and a Theme through AppPrefs as JSON strings, reading them back with Gson,
 * to show that stored values come back as they went in.
 */
package com.lanbenix.fluidwallpaper.model

import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoredConfigTest {
    private val prefs = AppPrefs(ApplicationProvider.getApplicationContext())

    @Test
    fun configAndThemeComeBackFromPrefsAsStored() {
        val config = Config(longPressMode = LongPressMode.SINK, backgroundMode = BackgroundMode.IMAGE, colors = listOf("#ff0000"))
        prefs.config = config.toJson()
        // The long-press mode is stored by its enum name, quoted, and the whole Config compares
        // equal after parsing.
        assertTrue(prefs.config.contains("\"SINK\""))
        assertEquals(config, Gson().fromJson(prefs.config, Config::class.java))

        // The Theme is built positionally. Only name, colors, thumbnailName, viscosity and isLocal
        // are compared after the round trip.
        val theme = Theme("default", listOf("#00ff00"), true, "#000000", false, "theme/default_thumb.webp", "", null, "", "", null, null, null,
            30f, true, 0, false, "", false, null, null, null, false, false, false, false)
        prefs.theme = theme.toJson()
        val back = Gson().fromJson(prefs.theme, Theme::class.java)
        assertEquals(listOf(theme.name, theme.colors, theme.thumbnailName, theme.viscosity, theme.isLocal),
            listOf(back.name, back.colors, back.thumbnailName, back.viscosity, back.isLocal))
    }
}
