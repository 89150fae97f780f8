package colorpicker

import android.content.Context
import picker.ColorPicker

/**
 * Returns the configured builder. Nothing is shown here.
 */
inline fun Context.colorPickerDialog(block: ColorPicker.Builder.() -> Unit): ColorPicker.Builder =
    ColorPicker.Builder(this).apply(block)
