/*
 * Adds a Context extension that builds a ColorPickerDialog.Builder and configures it through a
 * lambda.
 */
package colorpicker

import android.content.Context
import com.skydoves.colorpickerview.ColorPickerDialog

inline fun Context.colorPickerDialog(block: ColorPickerDialog.Builder.() -> Unit): ColorPickerDialog.Builder =
    ColorPickerDialog.Builder(this).apply(block)
