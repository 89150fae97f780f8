package com.lanbenix.fluidwallpaper.engine.newengine

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import app.fluid.FluidView2
import app.fluid.MotionEventDispatcher

/** The new (native) engine's view: touches go to the engine's queue; it renders only while active. */
class NewFluidView(context: Context, attrs: AttributeSet? = null) : FluidView2(context, attrs) {

    init {
        configureGL()
    }

    fun setActive(active: Boolean) {
        setContinuousRender(active)
        if (active) onResume() else onPause()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        MotionEventDispatcher.dispatchMotionEvent(event)
        return true
    }
}
