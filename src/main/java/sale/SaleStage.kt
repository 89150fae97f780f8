package sale

/**
 * Configuration for a sale period with specific visual customization.
 * Supports multiple date ranges for the same sale event.
 *
 * @property name Name of the sale
 * @property stages List of date ranges (start and end timestamps) for this sale event
 * @property backgroundResId Drawable resource ID for the sale background
 * @property offImageResId Drawable resource ID for the discount badge/image
 * @property buttonBuyBackgroundResId Drawable resource ID for the buy button background
 * @property closeButtonResId Drawable resource ID for the close button
 * @property timerDigitBackgroundResId Drawable resource ID for timer digit backgrounds
 * @property mainTextColor Color for primary text
 * @property secondaryTextColor Color for secondary text
 * @property backgroundRatio Aspect ratio (width, height) for the background image
 * @property closeButtonVerticalBias Vertical position of close button (0.0 to 1.0)
 * @property giftBoxResId Drawable resource ID for the gift box icon
 */
data class SaleStage(
    val name: String,
    val stages: List<Pair<Long, Long>>, // List of Pair(startTime, endTime)
    val backgroundResId: Int,
    val offImageResId: Int,
    val buttonBuyBackgroundResId: Int,
    val closeButtonResId: Int,
    val timerDigitBackgroundResId: Int,
    val mainTextColor: Int,
    val secondaryTextColor: Int,
    val backgroundRatio: Pair<Int, Int>,
    val closeButtonVerticalBias: Float,
    val giftBoxResId: Int,
)
