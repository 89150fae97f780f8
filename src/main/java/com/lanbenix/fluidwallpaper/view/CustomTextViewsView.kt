/*
 * Hosts a main text and a sub text over a frame, and lets the user drag, pinch-resize and tap each
 * of them. Every touch goes to a scale detector and a tap detector, then to onTouchEvent, which
 * picks the text under the finger on down and moves it by translation on each move. activeTextView
 * holds that choice: it decides which text gets a dashed rounded border in dispatchDraw and which
 * one a pinch resizes. Sizes stay inside fixed limits and are shrunk to fit the frame in a posted
 * pass after text, font or frame size changes. Positions and sizes are read from AppPrefs during
 * construction and written back when a drag ends or a size changes.
 */
package com.lanbenix.fluidwallpaper.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout
import android.widget.TextView
import com.lanbenix.fluidwallpaper.helper.AppPrefs

class CustomTextViewsView(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs) {
    private val textView: TextView
    private val subTextView: TextView

    private var subTextSize = 60f
    private var textSize = 100f
    /**
     * 0 means nothing is selected, 1 the main text and 2 the sub text. It is set on touch down or
     * by setActiveTextView and cleared on touch up.
     */
    private var activeTextView: Int = 0
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f
    /**
     * Holds the previous pointer position; each move applies only the difference from it, so the
     * translation follows the finger.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f

    private val borderPaint = Paint()
    private val borderPath = Path()
    /**
     * Screen rectangle of each text in this view's coordinates, including translation, refreshed
     * by updateBounds and used to draw the border.
     */
    private val textBounds = RectF()
    private val subTextBounds = RectF()

    private val dashEffect: DashPathEffect

    private val scaleDetector: ScaleGestureDetector
    private val gestureDetector: GestureDetector
    /**
     * One shared instance, so scheduleFitTextSizes can remove a pending post before posting again,
     * and several changes made together cause one fit pass.
     */
    private val fitRunnable = Runnable { fitTextSizes() }

    init {
        borderPaint.color = Color.WHITE
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = 5f

        textView =
            TextView(context).apply {
                text = "Text"
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.TRANSPARENT)
                // The qualifier is needed because inside apply a bare textSize means the
                // TextView's own property; loadSettings replaces this starting value at the end of
                // init.
                this.textSize = this@CustomTextViewsView.textSize
                includeFontPadding = false
            }

        subTextView =
            TextView(context).apply {
                text = "Sub text"
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.TRANSPARENT)
                this.textSize = subTextSize
                includeFontPadding = false
            }

        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(subTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        // Dashes of 20 px drawn, 10 px skipped.
        dashEffect = DashPathEffect(floatArrayOf(20f, 10f), 0f)

        scaleDetector = ScaleGestureDetector(context, ScaleListener())
        gestureDetector = GestureDetector(context, GestureListener())

        // Runs last because it writes to both TextViews, which must already exist.
        loadSettings()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first, so the border lies over the text.
        super.dispatchDraw(canvas)

        borderPath.reset()

        // With no selection the method returns before drawing, so no border appears.
        when (activeTextView) {
            1 -> borderPath.addRoundRect(textBounds, 20f, 20f, Path.Direction.CW)
            2 -> borderPath.addRoundRect(subTextBounds, 20f, 20f, Path.Direction.CW)
            else -> return
        }

        borderPaint.pathEffect = dashEffect
        canvas.drawPath(borderPath, borderPaint)
    }

    var subText: CharSequence
        get() = subTextView.text
        set(value) {
            subTextView.text = value
            scheduleFitTextSizes()
        }

    var subTextColor: Int
        get() = subTextView.currentTextColor
        set(value) {
            subTextView.setTextColor(value)
        }

    var subTextShader: Shader?
        get() = subTextView.paint.shader
        set(value) {
            // A non-null shader moves this TextView to a software layer; clearing the shader
            // leaves the layer type unchanged.
            if (value != null) {
                subTextView.setLayerType(LAYER_TYPE_SOFTWARE, null)
            }
            subTextView.paint.shader = value
        }

    var text: CharSequence
        get() = textView.text
        set(value) {
            textView.text = value
            scheduleFitTextSizes()
        }

    var textColor: Int
        get() = textView.currentTextColor
        set(value) {
            textView.setTextColor(value)
        }

    var textShader: Shader?
        get() = textView.paint.shader
        set(value) {
            if (value != null) {
                textView.setLayerType(LAYER_TYPE_SOFTWARE, null)
            }
            textView.paint.shader = value
        }

    private fun clampPosition(
        value: Int,
        maxValue: Int,
    ): Int = value.coerceIn(0, maxValue.coerceAtLeast(0))

    /**
     * Pinch step: sizes at or beyond 10 or 200 are rejected, and a grown size is undone if the
     * text no longer fits the frame, while a smaller size is always kept. Example: before 100,
     * factor 1.1 gives 110; if the measured width then exceeds the frame, the view goes back to
     * 100 and null is returned, so the caller keeps the old value.
     */
    private fun fitTextSize(
        tv: TextView,
        beforeSize: Float,
        afterSize: Float,
    ): Float? {
        if (afterSize <= MIN_TEXT_SIZE) return null
        if (afterSize >= MAX_TEXT_SIZE) return null

        var ok = true
        tv.textSize = afterSize

        if (afterSize > beforeSize && !fitsWithinView(tv)) {
            tv.textSize = beforeSize
            ok = false
        }

        if (ok) {
            invalidate()
            return afterSize
        }

        return null
    }

    /**
     * Shrinks each text from its stored size until it fits, and persists a size only when it
     * changed.
     */
    private fun fitTextSizes() {
        val fittedTextSize = shrinkToFit(textView, textSize)
        if (fittedTextSize != textSize) {
            textSize = fittedTextSize
            saveTextSize()
        }

        val fittedSubTextSize = shrinkToFit(subTextView, subTextSize)
        if (fittedSubTextSize != subTextSize) {
            subTextSize = fittedSubTextSize
            saveSubTextSize()
        }
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int,
    ) {
        super.onLayout(changed, l, t, r, b)
        // Runs after the default FrameLayout layout, so the placement from layoutViews replaces
        // it.
        layoutViews()
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int,
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A smaller frame can leave text too large, so a fit pass is posted.
        scheduleFitTextSizes()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Pass events to our detectors first
        scaleDetector.onTouchEvent(ev)
        gestureDetector.onTouchEvent(ev)

        val x = ev.x
        val y = ev.y

        return when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                var handled = true
                when {
                    // The main text is tested first, so where the two overlap it wins the touch.
                    hitTest(textView, x, y) -> {
                        activeTextView = 1
                        dragOffsetX = x - textView.translationX
                        dragOffsetY = y - textView.translationY
                    }
                    hitTest(subTextView, x, y) -> {
                        activeTextView = 2
                        dragOffsetX = x - subTextView.translationX
                        dragOffsetY = y - subTextView.translationY
                    }
                    else -> {
                        activeTextView = 0
                        // Returning false on down tells the parent that this view does not want
                        // the rest of the gesture.
                        handled = false
                    }
                }

                lastTouchX = x
                lastTouchY = y
                invalidate()
                handled
            }

            MotionEvent.ACTION_MOVE -> {
                // Example: last (100,100) and now (105,98) move the selected text by +5, -2.
                val deltaX = x - lastTouchX
                val deltaY = y - lastTouchY

                var handled = true
                when {
                    activeTextView == 1 -> {
                        textView.translationX += deltaX
                        textView.translationY += deltaY
                        // Keeps the border rectangle in step with the moved text.
                        updateBounds()
                    }
                    activeTextView == 2 -> {
                        subTextView.translationX += deltaX
                        subTextView.translationY += deltaY
                        updateBounds()
                    }
                    else -> handled = false
                }

                lastTouchX = x
                lastTouchY = y
                invalidate()
                handled
            }

            MotionEvent.ACTION_UP -> {
                // Ends the drag: clears the selection, persists both translations and removes the
                // border.
                activeTextView = 0
                saveSettings()
                invalidate()
                false
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // Follow the pointer that stays down, so the next move has no jump.
                val remainingIndex = if (ev.actionIndex == 0) 1 else 0
                lastTouchX = ev.getX(remainingIndex)
                lastTouchY = ev.getY(remainingIndex)
                true
            }

            else -> false
        }
    }

    /**
     * Measures with the frame width as an upper limit and an unbounded height, so wrapped text
     * reports its full height. Before the first layout the frame is 0 by 0 and every size counts
     * as fitting.
     */
    private fun fitsWithinView(tv: TextView): Boolean {
        if (width == 0 || height == 0) return true

        tv.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        )

        return tv.measuredHeight <= height && tv.measuredWidth <= width
    }

    /**
     * Tests against the child's laid-out box shifted by its translation, in this view's
     * coordinates. A text that is not VISIBLE is never hit.
     */
    private fun hitTest(
        view: TextView,
        x: Float,
        y: Float,
    ): Boolean =
        view.visibility == VISIBLE &&
            x >= view.left + view.translationX &&
            x <= view.right + view.translationX &&
            y >= view.top + view.translationY &&
            y <= view.bottom + view.translationY

    /**
     * Centres both texts horizontally, puts the main text just above the vertical centre and the
     * sub text just below, and clamps each inside the frame. Example: height 1000, main height
     * 120, sub height 80 give top 500-120-20=360 and sub top 500+30-40=490. Translations are
     * applied on top of this.
     */
    private fun layoutViews() {
        val centerX = width / 2
        val centerY = height / 2

        val textViewWidth = textView.measuredWidth
        val textViewHeight = textView.measuredHeight
        val subTextViewWidth = subTextView.measuredWidth
        val subTextViewHeight = subTextView.measuredHeight

        val textViewLeft = clampPosition(centerX - textViewWidth / 2, width - textViewWidth)
        val textViewTop = clampPosition(centerY - textViewHeight - subTextViewHeight / 4, height - textViewHeight)

        val subTextViewLeft = clampPosition(centerX - subTextViewWidth / 2, width - subTextViewWidth)
        val subTextViewTop = clampPosition(centerY + textViewHeight / 4 - subTextViewHeight / 2, height - subTextViewHeight)

        textView.layout(
            textViewLeft,
            textViewTop,
            textViewLeft + textViewWidth,
            textViewTop + textViewHeight,
        )

        subTextView.layout(
            subTextViewLeft,
            subTextViewTop,
            subTextViewLeft + subTextViewWidth,
            subTextViewTop + subTextViewHeight,
        )

        updateBounds()
    }

    /**
     * 1 or 2 shows the border around that text; any other value shows none.
     */
    fun setActiveTextView(type: Int) {
        activeTextView = type
        invalidate()
    }

    /**
     * Called on a single tap inside the main text or the sub text.
     */
    var onTextInsideClickListener: (() -> Unit)? = null
    var onSubTextInsideClickListener: (() -> Unit)? = null

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true lets the detector keep tracking the gesture, so onSingleTapUp can fire.
         */
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            when {
                hitTest(textView, e.x, e.y) -> {
                    onTextInsideClickListener?.invoke()
                }
                hitTest(subTextView, e.x, e.y) -> {
                    onSubTextInsideClickListener?.invoke()
                }
            }
            return true
        }
    }

    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        /**
         * scaleFactor is the span ratio since the last scale event, so multiplying the stored size
         * compounds over one pinch. Only the selected text resizes, and each accepted step is
         * saved.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scaleFactor = detector.scaleFactor

            when (activeTextView) {
                1 -> {
                    fitTextSize(
                        tv = textView,
                        beforeSize = textSize,
                        afterSize = textSize * scaleFactor,
                    )?.let {
                        textSize = it
                        saveTextSize()
                    }
                }

                2 -> {
                    fitTextSize(
                        tv = subTextView,
                        beforeSize = subTextSize,
                        afterSize = subTextSize * scaleFactor,
                    )?.let {
                        subTextSize = it
                        saveSubTextSize()
                    }
                }
            }

            return true
        }
    }

    /**
     * A new font changes the measured size, so the text is fitted again.
     */
    fun setTextFont(typeface: Typeface) {
        textView.typeface = typeface
        scheduleFitTextSizes()
    }

    fun setSubTextFont(typeface: Typeface) {
        subTextView.typeface = typeface
        scheduleFitTextSizes()
    }

    /**
     * Stored sizes are applied without fitting; the fit comes later from onSizeChanged.
     */
    private fun loadSettings() {
        val sp = AppPrefs.FACTORY.create(context)
        textView.translationX = sp.tvTextTranslationX
        textView.translationY = sp.tvTextTranslationY
        subTextView.translationX = sp.tvSubTextTranslationX
        subTextView.translationY = sp.tvSubTextTranslationY
        textSize = sp.tvTextTextSize
        subTextSize = sp.tvSubTextTextSize

        textView.textSize = textSize
        subTextView.textSize = subTextSize
    }

    /**
     * Removing first leaves at most one pending run, which executes after the current message,
     * when the frame size may already be known.
     */
    private fun scheduleFitTextSizes() {
        removeCallbacks(fitRunnable)
        post(fitRunnable)
    }

    /**
     * Shrinks by 5% per step, never below 10: 100, then 95, then 90.25, until the text fits. A
     * size that already fits, or a 0-sized frame, returns targetSize unchanged.
     */
    private fun shrinkToFit(
        tv: TextView,
        targetSize: Float,
    ): Float {
        var currentSize = targetSize
        while (currentSize > MIN_TEXT_SIZE && !fitsWithinView(tv)) {
            currentSize = (currentSize * SHRINK_FACTOR).coerceAtLeast(MIN_TEXT_SIZE)
            tv.textSize = currentSize
        }

        return currentSize
    }

    /**
     * Computes the same box that hitTest uses, so the border and the touch area match.
     */
    private fun updateBounds() {
        textBounds.set(
            textView.left + textView.translationX,
            textView.top + textView.translationY,
            textView.right + textView.translationX,
            textView.bottom + textView.translationY,
        )

        subTextBounds.set(
            subTextView.left + subTextView.translationX,
            subTextView.top + subTextView.translationY,
            subTextView.right + subTextView.translationX,
            subTextView.bottom + subTextView.translationY,
        )
    }

    /**
     * Saves only translations; sizes are saved by saveTextSize and saveSubTextSize when they
     * change.
     */
    private fun saveSettings() {
        val sp = AppPrefs.FACTORY.create(context)
        sp.tvTextTranslationX = textView.translationX
        sp.tvTextTranslationY = textView.translationY
        sp.tvSubTextTranslationX = subTextView.translationX
        sp.tvSubTextTranslationY = subTextView.translationY
    }

    private fun saveTextSize() {
        val sp = AppPrefs.FACTORY.create(context)
        sp.tvTextTextSize = textSize
    }

    private fun saveSubTextSize() {
        val sp = AppPrefs.FACTORY.create(context)
        sp.tvSubTextTextSize = subTextSize
    }

    fun setTextVisible(isVisible: Boolean) {
        // GONE removes the text from layout, and hitTest then ignores it.
        textView.visibility = if (isVisible) VISIBLE else GONE
    }

    fun setSubTextVisible(isVisible: Boolean) {
        subTextView.visibility = if (isVisible) VISIBLE else GONE
    }

    companion object {
        /**
         * Limits are in the units of TextView.textSize.
         */
        const val MIN_TEXT_SIZE = 10f
        const val SHRINK_FACTOR = 0.95f
        const val MAX_TEXT_SIZE = 200f
    }
}
