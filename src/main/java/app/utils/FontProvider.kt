/*
 * Builds the list of selectable fonts, pairing each display name with a font resource, and loads
 * every typeface through ResourcesCompat. getFonts creates a new list on every call, so the caller
 * owns it and each call loads the typefaces again.
 */
package app.utils

import android.content.Context
import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.model.Font

object FontProvider {
    private val fontResIds = arrayOf(
        R.font.roboto,
        R.font.roboto_mono,
        R.font.sarpanch,
        R.font.yeseva_one,
        R.font.play_ball,
        R.font.playfair_display,
        R.font.pattaya,
        R.font.pacifico,
        R.font.oswald,
        R.font.montserrat,
        R.font.merri_weather,
        R.font.luckiest_guy,
        R.font.comfortaa,
        R.font.bungee,
        R.font.bangers,
        R.font.bungee_inline,
        R.font.baloo_bhai,
        R.font.black_ops_one,
        R.font.alfa_slab_one,
    )

    /**
     * Fonts come back in the order added here. Display names are set only here and need not match
     * the resource name; for example, "Baloo" maps to baloo_bhai.
     */
    fun getFonts(context: Context): List<Font> {
        val list = ArrayList<Font>()

        list.add(Font("Roboto", R.font.roboto))
        list.add(Font("Roboto Mono", R.font.roboto_mono))
        list.add(Font("Sarpanch", R.font.sarpanch))
        list.add(Font("Yeseva One", R.font.yeseva_one))
        list.add(Font("Play Ball", R.font.play_ball))
        list.add(Font("Playfair Display", R.font.playfair_display))
        list.add(Font("Pattaya", R.font.pattaya))
        list.add(Font("Pacifico", R.font.pacifico))
        list.add(Font("Oswald", R.font.oswald))
        list.add(Font("Montserrat", R.font.montserrat))
        list.add(Font("Merri Weather", R.font.merri_weather))
        list.add(Font("Luckiest Guy", R.font.luckiest_guy))
        list.add(Font("Comfortaa", R.font.comfortaa))
        list.add(Font("Bungee", R.font.bungee))
        list.add(Font("Bungee Inline", R.font.bungee_inline))
        list.add(Font("Bangers", R.font.bangers))
        list.add(Font("Baloo", R.font.baloo_bhai))
        list.add(Font("Black Ops One", R.font.black_ops_one))
        list.add(Font("Alfa Slab One", R.font.alfa_slab_one))

        // A font whose load throws gets no typeface assigned here but still stays in the returned
        // list, so callers must handle that case.
        list.forEach { font ->
            try {
                // ResourcesCompat.getFont loads synchronously, so this runs on whichever thread
                // calls getFonts.
                font.typeface = ResourcesCompat.getFont(context, font.resId)
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }
        return list
    }
}
