package com.lanbenix.fluidwallpaper.ui.main

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.lanbenix.fluidwallpaper.model.BackgroundMode
import com.lanbenix.fluidwallpaper.model.LongPressMode
import adapter.ConfigItemAdapter

class MainActivity {

    class LongPressModePageListener(
        private val adapter: ConfigItemAdapter, private val activity: MainActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            // Values are matched against LongPressMode ordinals, so they depend on enum
            // declaration order, and unmatched values become STREAM_SOURCE. This mirrors the
            // custom screen's listener but goes through configOf() and updateFluidFromSlider.
            adapter.getItemOrNull(position)?.let { configItem ->
                val longPressMode = configItem.value

                with(activity) {
                    configOf().longPressMode =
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

                    updateFluidFromSlider()
                }
            }
            // This is outside the let, so the picker refreshes even when the position has no item.
            activity.bindingOf().longPressModePicker.refresh()
        }
    }

    class BackgroundModePageListener(
        private val adapter: ConfigItemAdapter, private val activity: MainActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            // Unmatched values fall back to DEFAULT, which hides both the color and image layouts
            // below.
            adapter.getItemOrNull(position)?.let { configItem ->
                val backgroundMode = configItem.value

                with(activity) {
                    configOf().backgroundMode =
                        when (backgroundMode) {
                            BackgroundMode.DEFAULT.ordinal -> BackgroundMode.DEFAULT
                            BackgroundMode.TRANSPARENT.ordinal -> BackgroundMode.TRANSPARENT
                            BackgroundMode.COLOR.ordinal -> BackgroundMode.COLOR
                            BackgroundMode.IMAGE.ordinal -> BackgroundMode.IMAGE
                            else -> BackgroundMode.DEFAULT
                        }
                    when (configOf().backgroundMode) {
                        BackgroundMode.DEFAULT, BackgroundMode.TRANSPARENT -> {
                            bindingOf().backgroundColorLayout.visibility = View.GONE
                            bindingOf().backgroundImageLayout.visibility = View.GONE
                        }

                        BackgroundMode.COLOR -> {
                            bindingOf().backgroundColorLayout.visibility = View.VISIBLE
                            bindingOf().backgroundImageLayout.visibility = View.GONE
                        }

                        BackgroundMode.IMAGE -> {
                            bindingOf().backgroundColorLayout.visibility = View.GONE
                            bindingOf().backgroundImageLayout.visibility = View.VISIBLE
                        }
                    }

                    updateFluidFromSlider()
                }
            }
            activity.bindingOf().backgroundModePicker.refresh()
        }
    }

    class SimResolutionPageListener(
        private val adapter: ConfigItemAdapter, private val activity: MainActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            adapter.getItemOrNull(position)?.let { configItem ->
                val simResolution = configItem.value

                with(activity) {
                    // Config and theme both get the resolution, so they stay equal. A resolution
                    // change goes through resetFluidFromSlider rather than the update path used by
                    // the mode pickers.
                    configOf().simResolution = simResolution
                    themeOf().simRes = simResolution
                    resetFluidFromSlider()
                }
            }
            activity.bindingOf().simResolutionPicker.refresh()
        }
    }

    class DyeResolutionPageListener(
        private val adapter: ConfigItemAdapter, private val activity: MainActivity
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            adapter.getItemOrNull(position)?.let { configItem ->
                val dyeResolution = configItem.value

                with(activity) {
                    // Only config is written here; theme is left unchanged, unlike for the
                    // simulation resolution.
                    configOf().dyeResolution = dyeResolution
                    resetFluidFromSlider()
                }
            }
            activity.bindingOf().dyeResolutionPicker.refresh()
        }
    }
}
