/*
 * Shows a color picker dialog that edits one HSV color: the picker wheel sets hue and saturation,
 * and the brightness seek bar sets value. Both write into the shared hsv array, and every change
 * goes through refreshPreview, which repaints the brightness track, the thumb, the new-color
 * swatch and the hex label, then reports the color to onPreview. Choose hands the final color to
 * onPick. Any other way of closing the dialog, including back or an outside tap, ends in onCancel
 * through the dismiss listener.
 */
package com.lanbenix.fluidwallpaper.ui.slime

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import com.skydoves.colorpickerview.ColorEnvelope
import app.ui.binding.DialogSlimeColorBinding
import kotlin.math.roundToInt
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener

object ColorPickerDialog {

    fun showColorPicker(
        activity: Activity,
        initialColor: Int,
        onPreview: (Int) -> Unit,
        onPick: (Int) -> Unit,
        onCancel: () -> Unit,
    ) {
        val binding = DialogSlimeColorBinding.inflate(activity.layoutInflater)
        val dialog = AlertDialog.Builder(activity)
            .setView(binding.root)
            .create()
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.25f)
        }

        val res = activity.resources
        val density = res.displayMetrics.density

        // Converts dp to whole pixels, so at density 2.75 dp(3f) gives 8.25, which rounds to 8.
        fun dp(v: Float): Int = (v * density).roundToInt()

        // Holds the working color as hue, saturation and value. It starts from initialColor and is
        // what onPick finally receives.
        val hsv = FloatArray(3)
        Color.colorToHSV(initialColor, hsv)

        val picker = binding.picker
        // The selector is two stacked ovals: a faint dark 4dp ring with a white 3dp ring inset 1dp
        // inside it, so it stays visible on both light and dark areas.
        picker.setSelectorDrawable(LayerDrawable(arrayOf<Drawable>(
            GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setStroke(dp(4f), 0x33000000)
            },
            GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setStroke(dp(3f), Color.WHITE)
            },
        )).apply {
            setLayerInset(1, dp(1f), dp(1f), dp(1f), dp(1f))
        })
        val seekBrightness = binding.seekBrightness
        // Serves as the brightness track. refreshPreview fills its colors from black to the
        // current hue and saturation at full value.
        val gradientDrawable = GradientDrawable().apply {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            cornerRadius = 13f * density
        }
        // Its fill is set to the current color on each refresh, so the thumb shows the picked
        // color inside a white ring.
        val thumbRing = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke(dp(3f), Color.WHITE)
        }
        val thumbDrawable = LayerDrawable(arrayOf<Drawable>(
            GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(0x33000000)
            },
            thumbRing,
        )).apply {
            // A 30dp dark disk sits under a 28dp ring inset 1dp, which leaves a thin shadow edge
            // around the thumb.
            setLayerSize(0, dp(30f), dp(30f))
            setLayerSize(1, dp(28f), dp(28f))
            setLayerInset(1, dp(1f), dp(1f), dp(1f), dp(1f))
        }
        seekBrightness.progressDrawable = gradientDrawable
        seekBrightness.thumb = thumbDrawable
        // Maps value 0..1 to progress 0..100; a value of 0.5 gives 50.
        seekBrightness.progress = (hsv[2] * 100).roundToInt()

        val swatchDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke(dp(1f), 0x22000000)
        }
        binding.swatchNew.background = swatchDrawable
        // The old swatch keeps initialColor for comparison and is never repainted.
        binding.swatchOld.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(initialColor)
            setStroke(dp(1f), 0x22000000)
        }

        // A scratch array that receives the picker's full HSV; only hue and saturation are copied
        // into hsv.
        val pickedHsv = FloatArray(3)
        picker.setInitialColor(initialColor)
        picker.setColorListener(ColorEnvelopeListener { colorSource, notify ->
            onColorChanged(pickedHsv, hsv, gradientDrawable, thumbRing, swatchDrawable, binding, onPreview, colorSource, notify)
        })

        seekBrightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Ignores changes made in code, such as setting progress above, so only dragging
                // changes brightness and fires onPreview.
                if (!fromUser) return
                hsv[2] = progress / 100f
                refreshPreview(gradientDrawable, hsv, thumbRing, swatchDrawable, binding, onPreview, true)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Paints the initial state without calling onPreview, because nothing has changed yet.
        refreshPreview(gradientDrawable, hsv, thumbRing, swatchDrawable, binding, onPreview, notifyPreview = false)

        var confirmed = false
        binding.btnChoose.setOnClickListener {
            // This is set before dismiss so that the dismiss listener, which runs for every close,
            // does not also call onCancel.
            confirmed = true
            dialog.dismiss()
            onPick(hsvToColor(hsv))
        }
        binding.btnCancel.setOnClickListener { dialog.dismiss() }
        binding.btnClose.setOnClickListener { dialog.dismiss() }
        dialog.setOnDismissListener {
            if (!confirmed) onCancel()
        }
        dialog.show()
    }

    private fun refreshPreview(
        gradientDrawable: GradientDrawable,
        hsv: FloatArray,
        thumbRing: GradientDrawable,
        swatchDrawable: GradientDrawable,
        binding: DialogSlimeColorBinding,
        onPreview: (Int) -> Unit,
        notifyPreview: Boolean,
    ) {
        // Repaints every preview element from hsv. notifyPreview decides whether the color also
        // goes to onPreview.
        val color = hsvToColor(hsv)
        gradientDrawable.colors = intArrayOf(Color.BLACK, Color.HSVToColor(floatArrayOf(hsv[0], hsv[1], 1f)))
        thumbRing.setColor(color)
        swatchDrawable.setColor(color)
        // The track and thumb drawables were changed in place, so the seek bar is asked to redraw.
        binding.seekBrightness.invalidate()
        // Masking drops the alpha byte, so 0xFF3366CC is shown as "#3366CC".
        binding.tvHex.text = String.format("#%06X", 0xFFFFFF and color)
        if (notifyPreview) onPreview(color)
    }

    // Takes hue and saturation from the picker and keeps the current brightness.
    private fun onColorChanged(
        pickedHsv: FloatArray,
        hsv: FloatArray,
        gradientDrawable: GradientDrawable,
        thumbRing: GradientDrawable,
        swatchDrawable: GradientDrawable,
        binding: DialogSlimeColorBinding,
        onPreview: (Int) -> Unit,
        colorSource: ColorEnvelope,
        notifyPreview: Boolean,
    ) {
        // Returns early when the listener's flag is false, so the picker's own reports, such as
        // after setInitialColor, leave hsv and the caller untouched.
        if (!notifyPreview) return
        Color.colorToHSV(colorSource.color, pickedHsv)
        hsv[0] = pickedHsv[0]
        hsv[1] = pickedHsv[1]
        refreshPreview(gradientDrawable, hsv, thumbRing, swatchDrawable, binding, onPreview, true)
    }

    private fun hsvToColor(hsv: FloatArray): Int = Color.HSVToColor(hsv)
}
