package com.lanbenix.fluidwallpaper.ui.custom

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.lanbenix.fluidwallpaper.model.BackgroundMode
import com.lanbenix.fluidwallpaper.model.ColorPalette
import com.lanbenix.fluidwallpaper.model.LongPressMode
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import app.utils.ColorPaletteHelper
import adapter.ConfigItemAdapter
import kotlin.math.roundToInt

class CustomActivity {

    class LongPressModePageListener(
        private val adapter: ConfigItemAdapter, private val activity: CustomActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Each page's value is matched against LongPressMode ordinals, so the mapping depends
            // on enum declaration order. Reordering the enum silently remaps every page, and a
            // value that matches no ordinal falls back to STREAM_SOURCE.
            adapter.getItemOrNull(position)?.let { configItem ->
                val longPressMode = configItem.value

                with(activity) {
                    config.longPressMode =
                        when (longPressMode) {
                            LongPressMode.STREAM_SOURCE.ordinal -> LongPressMode.STREAM_SOURCE
                            LongPressMode.TWO_WAY_BLOWER.ordinal -> LongPressMode.TWO_WAY_BLOWER
                            LongPressMode.ROTATING_BLOWER.ordinal -> LongPressMode.ROTATING_BLOWER
                            LongPressMode.OPPOSITE_BLOWER.ordinal -> LongPressMode.OPPOSITE_BLOWER
                            LongPressMode.SOURCE.ordinal -> LongPressMode.SOURCE
                            LongPressMode.SINK.ordinal -> LongPressMode.SINK
                            LongPressMode.SOURCE_SINK.ordinal -> LongPressMode.SOURCE_SINK
                            else -> LongPressMode.STREAM_SOURCE
                        }

                    refreshFluidView()
                }
            }
            // This sits outside the let, so the picker is refreshed on every page change, even
            // when no item exists at the position.
            activity.binding.longPressModePicker.refresh()
        }
    }

    class BackgroundModePageListener(
        private val adapter: ConfigItemAdapter, private val activity: CustomActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // The same ordinal rule applies as in the long-press listener: values follow
            // BackgroundMode declaration order, and unmatched values become DEFAULT.
            adapter.getItemOrNull(position)?.let { configItem ->
                val backgroundMode = configItem.value

                with(activity) {
                    config.backgroundMode =
                        when (backgroundMode) {
                            BackgroundMode.DEFAULT.ordinal -> BackgroundMode.DEFAULT
                            BackgroundMode.TRANSPARENT.ordinal -> BackgroundMode.TRANSPARENT
                            BackgroundMode.COLOR.ordinal -> BackgroundMode.COLOR
                            BackgroundMode.IMAGE.ordinal -> BackgroundMode.IMAGE
                            else -> BackgroundMode.DEFAULT
                        }
                    // The color layout is shown only for COLOR and the image layout only for
                    // IMAGE. DEFAULT and TRANSPARENT hide both layouts.
                    when (config.backgroundMode) {
                        BackgroundMode.DEFAULT, BackgroundMode.TRANSPARENT -> {
                            binding.backgroundColorLayout.visibility = View.GONE
                            binding.backgroundImageLayout.visibility = View.GONE
                        }

                        BackgroundMode.COLOR -> {
                            binding.backgroundColorLayout.visibility = View.VISIBLE
                            binding.backgroundImageLayout.visibility = View.GONE
                        }

                        BackgroundMode.IMAGE -> {
                            binding.backgroundColorLayout.visibility = View.GONE
                            binding.backgroundImageLayout.visibility = View.VISIBLE
                        }
                    }
                    refreshFluidView()
                }
            }
            activity.binding.backgroundModePicker.refresh()
        }
    }

    class SimResolutionPageListener(
        private val adapter: ConfigItemAdapter, private val activity: CustomActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            adapter.getItemOrNull(position)?.let { configItem ->
                val simResolution = configItem.value
                with(activity) {
                    // Config and theme both receive the new resolution, which keeps them equal. A
                    // resolution change resets the fluid view instead of refreshing it.
                    config.simResolution = simResolution
                    theme.simRes = simResolution
                    resetFluidView()
                }
            }
            activity.binding.simResolutionPicker.refresh()
        }
    }

    class DyeResolutionPageListener(
        private val adapter: ConfigItemAdapter, private val activity: CustomActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            adapter.getItemOrNull(position)?.let { configItem ->
                val dyeResolution = configItem.value

                with(activity) {
                    // Unlike the simulation resolution, only config is written here; theme is left
                    // unchanged.
                    config.dyeResolution = dyeResolution
                    resetFluidView()
                }
            }
            activity.binding.dyeResolutionPicker.refresh()
        }
    }

    class ColorPalettePageListener(
        private val adapter: ConfigItemAdapter, private val activity: CustomActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            adapter.getItemOrNull(position)?.let { configItem ->
                val palette = configItem.value

                with(activity) {
                    // There is no else branch. A value matching none of the three palette ordinals
                    // leaves colors, sliders and visibility untouched, but refreshFluidView still
                    // runs.
                    when (palette) {
                        ColorPalette.SATURATION.ordinal -> {
                            binding.paletteColorsView.setColors(ColorPaletteHelper.saturationColors())
                            // Config and theme colors are both cleared here. A later switch to
                            // SINGLE or DOUBLE then finds the wrong count and keeps the sliders'
                            // current positions.
                            config.colors = emptyList()
                            theme.colors = emptyList()

                            binding.singleHueContainer.visibility = View.GONE
                            binding.singleHueText.visibility = View.GONE
                            binding.firstHueContainer.visibility = View.GONE
                            binding.firstHueText.visibility = View.GONE
                            binding.secondHueContainer.visibility = View.GONE
                            binding.secondHueText.visibility = View.GONE
                            binding.paletteText.visibility = View.VISIBLE
                            binding.paletteContainer.visibility = View.VISIBLE
                        }

                        ColorPalette.SINGLE.ordinal -> {
                            // The hue is restored only when exactly one color is stored. Two
                            // colors left over from DOUBLE, or none after SATURATION, fall through
                            // to the else branch.
                            if (config.colors.size == 1) {
                                val hueValue =
                                    ColorPaletteHelper.toHsvColor(config.colors[0])
                                        .h
                                // The hue is placed on the slider scaled by 1000 and rounded; for
                                // example, h = 0.2346 gives 235.
                                binding.singleHueSeekbar.value =
                                    (hueValue * 1000).roundToInt()
                            } else {
                                // Re-apply the current hue
                                binding.singleHueSeekbar.value =
                                    binding.singleHueSeekbar.value
                            }

                            binding.singleHueContainer.visibility = View.VISIBLE
                            binding.singleHueText.visibility = View.VISIBLE
                            binding.firstHueContainer.visibility = View.GONE
                            binding.firstHueText.visibility = View.GONE
                            binding.secondHueContainer.visibility = View.GONE
                            binding.secondHueText.visibility = View.GONE
                            binding.paletteText.visibility = View.GONE
                            binding.paletteContainer.visibility = View.GONE
                        }

                        ColorPalette.DOUBLE.ordinal -> {
                            // Both hues are restored only when exactly two colors are stored. A
                            // single color left over from SINGLE is not reused for the first
                            // slider.
                            if (config.colors.size == 2) {
                                //slider 1
                                val hueValue =
                                    ColorPaletteHelper.toHsvColor(config.colors[0])
                                        .h
                                binding.firstHueSeekbar.value =
                                    (hueValue * 1000).roundToInt()

                                //slider 2
                                val hueValue2 =
                                    ColorPaletteHelper.toHsvColor(config.colors[1])
                                        .h
                                binding.secondHueSeekbar.value =
                                    (hueValue2 * 1000).roundToInt()
                            } else {
                                // Re-apply the current hues
                                binding.firstHueSeekbar.value = binding.firstHueSeekbar.value
                                binding.secondHueSeekbar.value = binding.secondHueSeekbar.value
                            }

                            binding.singleHueContainer.visibility = View.GONE
                            binding.singleHueText.visibility = View.GONE
                            binding.firstHueContainer.visibility = View.VISIBLE
                            binding.firstHueText.visibility = View.VISIBLE
                            binding.secondHueContainer.visibility = View.VISIBLE
                            binding.secondHueText.visibility = View.VISIBLE
                            // The palette preview stays visible in two-hue mode, whereas SINGLE
                            // hides it.
                            binding.paletteText.visibility = View.VISIBLE
                            binding.paletteContainer.visibility = View.VISIBLE
                        }
                    }
                    refreshFluidView()
                }
            }
            activity.binding.colorPalettePicker.refresh()
        }
    }

    /**
     * The Boolean result is never read, because success and error both continue into
     * onSetWallpaperClick.
     */
    class ResultObserver(private val activity: CustomActivity) :
        SingleObserver<Boolean> {

        override fun onSubscribe(d: Disposable) {
            // The subscription is handed to the activity's disposables.
            activity.addDisposables(d)
        }

        override fun onSuccess(result: Boolean) {
            activity.onSetWallpaperClick()
        }

        override fun onError(e: Throwable) {
            activity.onSetWallpaperClick()
        }
    }
}
