package ext

import android.content.Context
import app.utils.RemoteConfigManager

/** The discount offer is on while remote config's show_discount_2024 says so. */
object DiscountHelper {
    fun canShowDiscount(context: Context): Boolean = RemoteConfigManager.showDiscount
}
