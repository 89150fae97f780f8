package sale

import android.content.Context
import android.graphics.Color
import androidx.core.graphics.toColorInt
import app.prefs.AppPrefs
import com.lanbenix.billing.BillingResources.drawable
import com.lanbenix.billing.BillingResources.gift
import com.lanbenix.billing.ext.endOfDayMillis
import com.lanbenix.billing.ext.startOfDayMillis
import java.util.Calendar

object SaleStageProvider {
    /**
     * Gets the current active sale stage and its active time range.
     *
     * @return Pair of (SaleStage?, Pair(startTime, endTime)?), both null if no sale is active
     */
    fun getCurrentStage(context: Context): Pair<SaleStage?, Pair<Long, Long>?> {
        // Read the clock once so every range check below compares against the same instant.
        val currentTime = System.currentTimeMillis()
        val cal = Calendar.getInstance().apply { timeInMillis = currentTime }
        // Last year's stages are included because the New Year sale ends on Jan 5 of the following
        // year, so early January falls inside the previous year's ranges.
        val currentYear = cal.get(Calendar.YEAR)
        
        // Check sales from both last year and current year
        val allStages = createSaleStages(currentYear - 1) + createSaleStages(currentYear)
        
        // The first match wins. Adjacent stages share a boundary day (Nov 25, Dec 15, Dec 28), so
        // on that day the earlier stage is returned. Last year's stages are checked before this
        // year's.
        allStages.forEach { saleStage ->
            saleStage.stages.forEach { stage ->
                val (start, end) = stage
                // Check if current time is within the range
                if (currentTime <= end && start <= currentTime) {
                    // Return the matched range itself rather than the whole sale, so the caller
                    // gets that stage's own end time.
                    return Pair(saleStage, stage)
                }
            }
        }

        // If no sale is active, create the "Limited Time Offer" sale stage
        val limitedTimeStage = createLimitedTimeOffer(context)
        // The first-launch offer is used only when no calendar sale matches the current time.
        limitedTimeStage.stages.forEach { stage ->
            val (start, end) = stage
            // Check if current time is within the range
            if (currentTime <= end && start <= currentTime) {
                return Pair(limitedTimeStage, stage)
            }
        }
        // Both values are null together, and both are non-null together when a stage matches.
        return Pair(null, null)
    }

    /**
     * Creates the "Limited Time Offer" sale stage.
     */
    private fun createLimitedTimeOffer(context: Context): SaleStage {
        // Get the start time of the first launch
        val firstLaunchTime = AppPrefs.firstLaunchTime(context)
        // A single window of 30 * 60 * 1000 = 1,800,000 ms (30 minutes) starting at the stored
        // first-launch time.
        return SaleStage(
            name = "Limited Time Offer",
            stages = listOf(
                Pair(firstLaunchTime, firstLaunchTime + 30 * 60 * 1000)
            ),
            backgroundResId = drawable.limitedOfferBackground,
            offImageResId = drawable.saleOffImage,
            buttonBuyBackgroundResId = drawable.buyButtonBackground,
            closeButtonResId = drawable.closeButton,
            timerDigitBackgroundResId = drawable.timerDigitBackground,
            mainTextColor = Color.WHITE,
            secondaryTextColor = "#CFADFF".toColorInt(),
            backgroundRatio = Pair(314, 552),
            closeButtonVerticalBias = 0.14f,
            giftBoxResId = gift.giftBox
        )
    }
    
    /**
     * Creates a list of sale stages with defined time ranges.
     *
     * @param year The year to create the sale ranges for
     * @return List of SaleStage configurations
     */
    private fun createSaleStages(year: Int): List<SaleStage> = listOf(
        // Black Friday Sale - Multiple stages
        SaleStage(
            name = "Black Friday",
            stages = listOf(
                // Stage 1: Nov 18 - Nov 25
                Pair(
                    startOfDayMillis(year, 11, 18),
                    endOfDayMillis(year, 11, 25)
                ),
                // Stage 2: Nov 25 - Dec 3
                Pair(
                    startOfDayMillis(year, 11, 25),
                    endOfDayMillis(year, 12, 3)
                )
            ),
            backgroundResId = drawable.blackFridayBackground,
            offImageResId = drawable.blackFridayOffImage,
            buttonBuyBackgroundResId = drawable.buyButtonBackground,
            closeButtonResId = drawable.closeButton,
            timerDigitBackgroundResId = drawable.timerDigitBackground,
            mainTextColor = Color.WHITE,
            secondaryTextColor = "#CDCED4".toColorInt(),
            backgroundRatio = Pair(314, 552),
            closeButtonVerticalBias = 0.14f,
            giftBoxResId = gift.giftBox
        ),

        // Christmas Sale - Multiple stages
        SaleStage(
            name = "Christmas Sale",
            stages = listOf(
                Pair(
                    startOfDayMillis(year, 12, 8),
                    endOfDayMillis(year, 12, 15)
                ),
                Pair(startOfDayMillis(year, 12, 15), endOfDayMillis(year, 12, 25))
            ),
            backgroundResId = drawable.christmasBackground,
            offImageResId = drawable.saleOffImage,
            buttonBuyBackgroundResId = drawable.buyButtonBackground,
            closeButtonResId = drawable.closeButton,
            timerDigitBackgroundResId = drawable.timerDigitBackground,
            mainTextColor = Color.WHITE,
            secondaryTextColor = "#D7D7D7".toColorInt(),
            backgroundRatio = Pair(322, 552),
            closeButtonVerticalBias = 0.22f,
            giftBoxResId = gift.christmasGiftBox
        ),

        // New Year Sale - Multiple stages
        SaleStage(
            name = "New Year Sale",
            stages = listOf(
                Pair(
                    startOfDayMillis(year, 12, 26),
                    endOfDayMillis(year, 12, 28)
                ),
                Pair(
                    startOfDayMillis(year, 12, 28),
                    endOfDayMillis(year + 1, 1, 5)
                )
            ),
            backgroundResId = drawable.newYearBackground,
            offImageResId = drawable.newYearOffImage,
            buttonBuyBackgroundResId = drawable.newYearBuyButtonBackground,
            closeButtonResId = drawable.newYearCloseButton,
            timerDigitBackgroundResId = drawable.newYearTimerDigitBackground,
            mainTextColor = "#CF4031".toColorInt(),
            secondaryTextColor = "#908989".toColorInt(),
            backgroundRatio = Pair(314, 552),
            closeButtonVerticalBias = 0.14f,
            giftBoxResId = gift.giftBox
        )
    )

    /**
     * Checks if any sale is currently active.
     *
     * @return true if a sale is active, false otherwise
     */
    fun isSaleActive(context: Context): Boolean {
        // Relies on getCurrentStage returning both values or neither.
        val (saleStage, timeRange) = getCurrentStage(context)
        return saleStage != null && timeRange != null
    }
}
