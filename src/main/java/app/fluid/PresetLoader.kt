/*
 * Fills a Config's values from a key/value source: either preset text read from the app assets, or
 * SharedPreferences. loadValues walks the config map and asks the ConfigSource for each value by
 * its key name, with the value's default as fallback. It then writes the result back according to
 * the value's type. loadPreset reads an asset, wraps its text in PresetStringSource, and loads
 * only the preset-related values.
 */
package app.fluid

import android.content.SharedPreferences
import android.content.res.AssetManager
import com.magicfluids.Config
import java.io.IOException
import java.io.InputStream

object PresetLoader {
    /**
     * Loads config values from [source]. Unless [includeAll] is set, only the preset-related
     * values are loaded.
     */
    fun loadValues(source: ConfigSource, config: Config, includeAll: Boolean) {
        // Values are changed in place inside config; nothing is returned.
        val values = config.getMap()
        for ((key, v) in values) {
            val value = v // v is a Config.ConfigVal holding one of (int, float, bool)
            // With includeAll false, values not marked preset-related keep whatever they held
            // before.
            if (!includeAll && !value.isPresetRelated) {
                continue
            }
            if (value.type == Config.ConfigVal.DataType.FLOAT) {
                val floatVal = v as Config.FloatVal
                floatVal.value = source.getFloat(key.name, floatVal.defaultValue)
            }
            if (value.type == Config.ConfigVal.DataType.INT) {
                val intVal = v as Config.IntVal
                intVal.value = source.getInt(key.name, intVal.defaultValue)
                // Colours always end up opaque: a stored 0x00336699 becomes 0xFF336699.
                if (intVal.isColor) {
                    intVal.value =
                        intVal.value or 0xFF000000.toInt() // set alpha channel to FF
                }
            }

            if (value.type == Config.ConfigVal.DataType.BOOL) {
                val boolVal = v as Config.BoolVal
                boolVal.value = source.getBoolean(key.name, boolVal.defaultValue)
            }
        }
    }

    interface ConfigSource {
        fun getInt(key: String, defaultValue: Int): Int
        fun getFloat(key: String, defaultValue: Float): Float
        fun getBoolean(key: String, defaultValue: Boolean): Boolean
    }

    class PresetStringSource(str: String?) : ConfigSource {
        private val values: HashMap<String, String>

        init {
            // Tokens alternate key and value, e.g. "Speed 0.5 Glow true" gives Speed to 0.5 and
            // Glow to true.
            val splitStr: Array<String> =
                str!!.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            values = HashMap()
            // An odd token count leaves the map empty, so every getter returns its default. A
            // repeated key keeps its last value.
            if (splitStr.size % 2 == 0) {
                var i = 0
                while (i < splitStr.size) {
                    values[splitStr[i]] = splitStr[i + 1]
                    i += 2
                }
            }
        }

        override fun getInt(key: String, defaultValue: Int): Int {
            val str = values[key]
            // toInt throws NumberFormatException for text that is not an integer; only a missing
            // key falls back to the default.
            return str?.toInt() ?: defaultValue
        }

        override fun getFloat(key: String, defaultValue: Float): Float {
            val str = values[key]
            return str?.toFloat() ?: defaultValue
        }

        override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
            val str = values[key]
            // toBoolean is true only for "true" in any letter case; any other present text gives
            // false, not the default.
            return str?.toBoolean() ?: defaultValue
        }
    }

    class SharedPreferencesSource(val preferences: SharedPreferences) : ConfigSource {
        override fun getInt(key: String, defaultValue: Int): Int {
            return preferences.getInt(key, defaultValue)
        }

        override fun getFloat(key: String, defaultValue: Float): Float {
            return preferences.getFloat(key, defaultValue)
        }

        override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
            return preferences.getBoolean(key, defaultValue)
        }
    }

    fun loadPreset(name: String, assets: AssetManager, outConfig: Config) {
        // Whitespace is removed from the name, so "Deep Sea" opens preset/DeepSea.
        val path = "preset/" + name.replace("\\s+".toRegex(), "")
        var data: String = ""
        try {
            // Get the input stream
            val inputStream: InputStream = assets.open(path)

            // Read the file content
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            data = String(buffer, Charsets.UTF_8)
        } catch (e: IOException) {
            // The exception is printed and loadValues still runs with data as it stood when the
            // failure happened.
            e.printStackTrace()
        }
        loadValues(PresetStringSource(data), outConfig, false)
    }
}
