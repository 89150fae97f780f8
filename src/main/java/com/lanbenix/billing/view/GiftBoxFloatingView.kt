/*
 * Builds a floating gift-box badge inside a parent ViewGroup: a looping Lottie animation picked
 * from the current sale stage, an optional countdown pill under it, and a close button in the top
 * corner. Setup reads the stage and remaining time, adds the children, places the badge once the
 * parent has been laid out, and starts a one-second ticker that dismisses the badge when no time
 * is left. Touches go through down, move and up handlers that share the start point and the drag
 * flag. A short touch counts as a tap and invokes the click callback; a drag moves the badge
 * within the parent and then slides it to the nearer side edge.
 */
package com.lanbenix.billing.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.billing.ext.remainingMillis
import com.lanbenix.billing.ext.splitDuration
import app.prefs.AppPrefs
import sale.SaleStage
import sale.SaleStageProvider
import java.util.Locale
import kotlin.math.sqrt

class GiftBoxFloatingView : FrameLayout {
    private var size = 200
    private var initialLocation = InitialLocation.END
    private var showCountdown = false
    /**
     * Invoked only by onTouchUp when a touch counts as a tap; the regular View click listener does
     * not call it.
     */
    private var clickCallback: (() -> Unit)? = null
    private var remainingMillis: Long = 0L
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var lottieView: LottieAnimationView
    private lateinit var countdownView: LinearLayout
    private lateinit var countdownText: TextView
    private var parentView: ViewGroup? = null
    /**
     * Cached parent size used for clamping and edge snapping; it stays 0 until positionView's
     * layout callback or a touch-down fills it in.
     */
    private var parentWidth = 0
    private var parentHeight = 0
    private var touchStartX = 0f
    private var touchStartY = 0f
    /**
     * Compared against distances in raw screen pixels.
     */
    private val touchSlop = 10
    private var isDragging = false
    private var isTouching = false
    private var dragDistance = 0f
    private lateinit var closeButton: ImageView

    /**
     * Each run formats the time left, then either dismisses the badge or schedules itself again
     * UPDATE_INTERVAL_MS later on the main-looper handler.
     */
    private val countdownTask = object : Runnable {
        override fun run() {
            val leftMillis = remainingMillis(remainingMillis)
            countdownText.text = formatTime(leftMillis)

            if (leftMillis <= 0) {
                dismiss()
                return
            }

            handler.postDelayed(this, UPDATE_INTERVAL_MS)
        }
    }

    init {
        // Passing a null listener through View.setOnClickListener still marks the view clickable,
        // so FrameLayout.onTouchEvent can handle press and click when the badge sits at an edge.
        setOnClickListener(null as OnClickListener?)
    }

    @JvmOverloads
    constructor(
        context: Context,
        parentView: ViewGroup,
        size: Int = 200,
        initialLocation: InitialLocation = InitialLocation.END,
        showCountdown: Boolean = false,
        onClick: (() -> Unit)
    ) : super(context) {
        // The arguments are stored before init() runs, because init() reads size, showCountdown
        // and parentView while building the children.
        this.parentView = parentView
        this.size = size
        this.initialLocation = initialLocation
        this.showCountdown = showCountdown
        this.clickCallback = onClick
        init(context, null)
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : super(context, attrs, defStyleAttr) {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.GiftBoxFloatingView, defStyleAttr, 0)
            size = ta.getDimensionPixelSize(R.styleable.GiftBoxFloatingView_size, size)
            // initialLocation is stored as an ordinal; an index outside the enum falls back to the
            // current value instead of throwing.
            val loc = ta.getInt(R.styleable.GiftBoxFloatingView_initialLocation, initialLocation.ordinal)
            initialLocation = InitialLocation.values().getOrElse(loc) { initialLocation }
            showCountdown = ta.getBoolean(R.styleable.GiftBoxFloatingView_showCountdown, showCountdown)
            ta.recycle()
        }

        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        elevation = 10f

        if (parentView == null && parent is ViewGroup) {
            parentView = parent as ViewGroup
        }
        // Saves the current time through AppPrefs each time a badge is built.
        AppPrefs.saveTime(context, System.currentTimeMillis())

        val (stage, cdPair) = SaleStageProvider.getCurrentStage(context)
        // With no countdown pair the remaining time is 0, so hasCountdown() is false and the
        // startCountdown() call at the end of setup dismisses the badge right away.
        remainingMillis = cdPair?.second ?: 0L

        // The Lottie and countdown views must exist before updateCountdownVisibility(), which
        // touches both lateinit fields.
        addLottieView(context, stage)
        addCountdownView(context)
        addCloseIcon(context)

        updateCountdownVisibility()

        if (parentView != null) {
            positionView()
        } else {
            // A view inflated from XML has no parent yet, so positioning waits until attach, when
            // the parent is known; the listener removes itself so this happens only once.
            if (!isAttachedToWindow) {
                // Attach listener only if not yet attached
                addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        if (parentView == null && parent is ViewGroup) {
                            parentView = parent as ViewGroup
                        }
                        if (parentView != null) positionView()
                        removeOnAttachStateChangeListener(this)
                    }

                    override fun onViewDetachedFromWindow(v: View) {}
                })
            }
        }

        setupTouchListener()

        startCountdown()
    }

    /**
     * Uses exact float equality, so this holds only when x sits exactly on a snap target. Example:
     * parentWidth 1080 and width 200 give a right edge of 880.
     */
    fun isAtEdge(): Boolean = !isDragging && (x == 0f || x == (parentWidth - width).toFloat())

    fun animateToEdge(rawX: Float) {
        // Integer half of the parent width decides the side: with parentWidth 1080, a release at
        // rawX 600 goes to 880 and one at 300 goes to 0.
        val targetX = if (rawX < parentWidth / 2) 0f else (parentWidth - width).toFloat()
        val animator = ObjectAnimator.ofFloat(this, "x", x, targetX)
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 500
        animator.start()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        setOnTouchListener { _, event ->
            val rawX = event.rawX
            val rawY = event.rawY

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> onTouchDown(rawX, rawY)
                MotionEvent.ACTION_MOVE -> onTouchMove(rawX, rawY)
                MotionEvent.ACTION_UP -> onTouchUp(rawX, rawY)
            }

            // Only at a resting edge does the event also reach the stock FrameLayout handling, and
            // its result is returned; otherwise the event is always consumed.
            if (isAtEdge()) {
                return@setOnTouchListener super.onTouchEvent(event)
            }

            true
        }
    }

    fun positionView() {
        val parent = parentView ?: (getParent() as? ViewGroup) ?: return
        parent.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Reads the parent size, sets the first position, then unregisters so later layouts do
            // not move a badge the user has dragged.
            override fun onGlobalLayout() {
                // Wait until size is valid
                parentWidth = parent.width
                parentHeight = parent.height

                val finalX = when (initialLocation) {
                    InitialLocation.START -> 0f
                    InitialLocation.END -> (parentWidth - width).toFloat()
                }

                // Puts the badge two sizes above the bottom: parentHeight 1920, height 200 and
                // size 200 give y = 1320.
                val finalY = (parentHeight - height).toFloat() - size * 2

                x = finalX
                y = finalY

                parent.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    fun startCountdown() {
        if (!hasCountdown()) {
            dismiss()
            return
        }
        // Clearing pending runs first keeps a restart, for example from onAttachedToWindow, from
        // leaving two tickers posted.
        handler.removeCallbacks(countdownTask)
        handler.post(countdownTask)
    }

    fun isTap(touchX: Float, touchY: Float): Boolean {
        val dx = touchX - touchStartX
        val dy = touchY - touchStartY
        // Compares squared values to avoid a square root: dx 6 and dy 7 give 85, under 100, so it
        // is a tap.
        return (dx * dx + dy * dy) < (touchSlop * touchSlop)
    }

    override  fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startCountdown()
    }

    override  fun onDetachedFromWindow() {
        // Stops the ticker so it does not keep updating or dismissing a detached view.
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    enum class InitialLocation {
        START, END
    }

    fun updateCountdownVisibility() {
        val shouldShow = showCountdown && hasCountdown()
        countdownView.visibility = if (shouldShow) View.VISIBLE else View.GONE

        // The cast works because addLottieView set FrameLayout params. With size 200 the pill is
        // 52 px tall and the offset is 18 px, so the bottom margin of 34 lifts the animation while
        // it still overlaps the pill by 18 px.
        lottieView.layoutParams = (lottieView.layoutParams as LayoutParams).apply {
            bottomMargin = if (shouldShow) getLayoutHeight() - getLottieOffset() else 0
        }
    }

    fun getLayoutHeight(): Int {
        return (size * LAYOUT_HEIGHT_RATIO).toInt()
    }

    fun setOnClickListener(onClick: (() -> Unit)) {
        this.clickCallback = onClick
    }

    /**
     * Runtime toggle for countdown visibility.
     */
    fun setShowCountdown(show: Boolean) {
        if (showCountdown == show) return
        showCountdown = show
        updateCountdownVisibility()
    }

    private fun getLottieOffset(): Int {
        // The part of the pill height that the Lottie view may overlap.
        return (getLayoutHeight() * OFFSET_RATIO).toInt()
    }

    // -------------------- Lottie Setup --------------------

    fun addLottieView(context: Context, stage: SaleStage?) {
        lottieView = LottieAnimationView(context).apply {
            // With no stage no animation is set, but the view is still added and told to play.
            if (stage != null) {
                setAnimation(stage.giftBoxResId)
            }
            repeatCount = ValueAnimator.INFINITE
            playAnimation()
            layoutParams = LayoutParams(size, size, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        }
        addView(lottieView)
    }

    // -------------------- Countdown Setup --------------------

    private fun addCountdownView(context: Context) {
        // All child sizes scale with size; for 200 px this gives 12 px padding, a 30 px icon, a 6
        // px gap and 26 px text.
        val padding = (size * PADDING_RATIO).toInt()
        val clockIcon = ImageView(context).apply {
            setImageResource(R.drawable.ic_clock)
            layoutParams = LinearLayout.LayoutParams(
                (size * ICON_SIZE_RATIO).toInt(), (size * ICON_SIZE_RATIO).toInt()
            ).apply {
                marginEnd = (size * END_MARGIN_RATIO).toInt() // spacing between icon and text
            }
        }

        countdownText = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size * TEXT_SIZE_RATIO)
            typeface = Typeface.DEFAULT_BOLD
            includeFontPadding = false
            maxLines = 1
            // Sets the first text at once so the pill is not empty before the first tick.
            text = formatTime(remainingMillis(remainingMillis))
        }

        countdownView = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.bg_countdown)
            setPadding(padding, 0, padding, 0)

            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                getLayoutHeight(),
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            )

            addView(clockIcon)
            addView(countdownText)
        }
        addView(countdownView)
    }

    // -------------------- Close Icon --------------------

    private fun addCloseIcon(context: Context) {
        closeButton = ImageView(context).apply {
            setImageResource(R.drawable.ic_close)
            // The close button is a third of the badge size, 66 px for size 200, and its margins
            // and padding are raw pixels, not dp.
            layoutParams = LayoutParams(
                size / 3, size / 3, Gravity.TOP or Gravity.END
            ).apply {
                setMargins(8, 8, 8, 8)
            }

            setPadding(10, 10, 10, 10)
            setOnClickListener { dismiss() }
        }
        addView(closeButton)
    }

    // -------------------- Time Logic --------------------

    private fun formatTime(totalMillis: Long): String {
        // From a day upward seconds are dropped: days 1, hours 2, minutes 5 give "1d 02:05";
        // otherwise the result is "HH:MM:SS". Locale.US keeps the digits ASCII on every device
        // locale.
        val (days, hours, minutes, seconds) = splitDuration(totalMillis)
        return if (days > 0) {
            String.format(Locale.US, "%dd %02d:%02d", days, hours, minutes)
        } else {
            String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
        }
    }

    private fun hasCountdown(): Boolean = remainingMillis > 0

    private fun onTouchDown(rawX: Float, rawY: Float) {
        alpha = 0.9f
        isTouching = true
        isDragging = false
        touchStartX = rawX
        touchStartY = rawY
        dragDistance = 0f

        // Parent size is read again at each touch-down so clamping matches the parent's current
        // dimensions.
        val parent = parentView ?: parent as? ViewGroup
        parent?.apply {
            parentHeight = height
            parentWidth = width
        }
    }

    private fun onTouchMove(rawX: Float, rawY: Float) {
        val dx = rawX - touchStartX
        val dy = rawY - touchStartY
        // Until dragging starts, this distance is measured from the touch-down point, so small
        // jitters below touchSlop never move the badge.
        dragDistance = sqrt(dx * dx + dy * dy)

        if (dragDistance > touchSlop) isDragging = true

        if (isDragging) {
            val newX = x + dx
            val newY = y + dy

            // Clamping keeps the whole badge inside the parent's bounds.
            val clampedX = newX.coerceIn(0f, (parentWidth - width).toFloat())
            val clampedY = newY.coerceIn(0f, (parentHeight - height).toFloat())

            x = clampedX
            y = clampedY

            // Resetting the start point makes each later move apply only the delta since the
            // previous event; the first applied move includes the whole offset built up so far.
            touchStartX = rawX
            touchStartY = rawY
        }
    }

    private fun onTouchUp(rawX: Float, rawY: Float) {
        alpha = 1f
        // A release that was never a drag and ends within touchSlop of the start counts as a tap;
        // any other release clears the pressed state and slides to an edge.
        if (!isDragging && isTap(rawX, rawY)) {
            clickCallback?.invoke()
        } else {
            isPressed = false
            animateToEdge(rawX)
        }
    }

    /**
     * Removes the floating view from its parent and stops all animations & timers.
     * Safe to call multiple times.
     */
    fun dismiss() {
        try {
            // Stop handler callbacks
            handler.removeCallbacksAndMessages(null)

            if (::lottieView.isInitialized) {
                lottieView.cancelAnimation()
            }

            // Hide immediately
            visibility = View.GONE

            // Remove all internal children views
            this.removeAllViews()

            val parent = parentView ?: this.parent as? ViewGroup
            // Removal is posted to the parent instead of done at once, so it does not happen while
            // this view or one of its children is still handling the click or tick that triggered
            // it.
            parent?.post {
                parent.removeView(this)
            }
        } catch (e: Exception) {
            // Any exception is printed and swallowed, so dismiss never throws to its caller.
            e.printStackTrace()
        }
    }

    /**
     * The ratios are fractions of size; the interval is in milliseconds.
     */
    companion object {
        const val END_MARGIN_RATIO = 0.03f
        const val PADDING_RATIO = 0.06f
        const val UPDATE_INTERVAL_MS = 1000L
        const val LAYOUT_HEIGHT_RATIO = 0.26f
        const val OFFSET_RATIO = 0.35f
        const val TEXT_SIZE_RATIO = 0.13f
        const val ICON_SIZE_RATIO = 0.15f
    }

}
