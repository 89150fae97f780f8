package com.lanbenix.tormezo

import org.json.JSONObject

/**
 * Fail-closed validation for remote ad unit payloads.
 */
internal object AdConfigValidator {

    const val KEY_VERSION = "version"
    const val KEY_ENABLED = "enabled"
    const val KEY_PACKAGE = "package"

    /** Everything in a payload that is not an [AdSlot] key. */
    private val KNOWN_KEYS = setOf(KEY_VERSION, KEY_ENABLED, KEY_PACKAGE)

    /** Variant suffixes stripped from package names. */
    private val PACKAGE_SUFFIXES = listOf(".debug", ".dev", ".staging", ".internal")

    /** Matches an app id or ad unit id; group 1 is the 16-digit publisher id. */
    private val APP_ID_PATTERN = Regex("""^ca-app-pub-(\d{16})[~/]\d{10}$""")

    /**
     * A null rejection means the payload was accepted, even when values is empty.
     */
    class ValidationResult(
        /** Applied on top of the baked values; empty means "bundled config only". */
        val values: Map<AdSlot, String>,
        val version: String,
        /** null when accepted. */
        val rejection: String?,
        /** Slots dropped from an otherwise accepted payload. */
        val dropped: List<String>
    )

    /**
     * Parse and validate [json].
     *
     * Individual malformed or unknown slots are dropped (an empty string means the
     * slot falls back to the baked value), but a disabled payload, a payload for
     * another package or any account mismatch rejects the whole payload.
     */
    fun parse(json: String, baked: Map<AdSlot, String>, basePackage: String): ValidationResult {
        // Any parse failure rejects the payload with an empty version.
        val root = try {
            JSONObject(json)
        } catch (e: Exception) {
            return createFailure("", "not a JSON object")
        }
        val version = root.optString(KEY_VERSION)

        // A missing "enabled" key counts as enabled.
        if (!root.optBoolean(KEY_ENABLED, true)) {
            return createFailure(version, "disabled by payload")
        }

        val targetPackage = root.optString(KEY_PACKAGE)
        // A missing or empty package applies the payload to any package.
        if (targetPackage.isNotEmpty() && targetPackage != basePackage) {
            return createFailure(version, "payload is for package '$targetPackage'")
        }

        val overrides = LinkedHashMap<AdSlot, String>()
        val dropped = ArrayList<String>()
        val keys = root.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            if (key in KNOWN_KEYS) continue

            val slot = AdSlot.fromKey(key)
            // Non-string values become null and are recorded as dropped. Strings are trimmed
            // before validation.
            val value = root.opt(key).let { if (it is String) it.trim() else null }
            when {
                slot == null -> dropped += "$key (unknown slot)"
                value == null -> dropped += "$key (not a string)"
                // A value that is empty after trimming is skipped without being listed in dropped,
                // so the slot keeps its baked value.
                value.isEmpty() -> continue
                !isValidId(slot, value) -> dropped += "$key (malformed '$value')"
                else -> overrides[slot] = value
            }
        }

        // A mismatch rejects the whole payload, discarding valid overrides and the dropped list.
        findMismatch(overrides, baked)?.let { return createFailure(version, it) }
        return ValidationResult(overrides, version, null, dropped)
    }

    private fun createFailure(version: String, rejection: String) = ValidationResult(
        values = emptyMap(),
        version = version,
        rejection = rejection,
        dropped = emptyList()
    )

    private fun isValidId(slot: AdSlot, value: String): Boolean {
        return if (slot == AdSlot.APP_ID) {
            AdsConstant.appIdValidator().matches(value)
        } else {
            AdsConstant.adUnitValidator().matches(value)
        }
    }

    /**
     * Reject a payload that points the app at a different AdMob account.
     *
     * Overridden slots are checked against the publisher of the effective app id;
     * when the app id itself is overridden, every slot is checked.
     *
     * @return the rejection reason, or null when the payload may apply
     */
    internal fun findMismatch(overrides: Map<AdSlot, String>, baked: Map<AdSlot, String>): String? {
        // With no overrides there is nothing to check, even if the baked app id is invalid.
        if (overrides.isEmpty()) return null

        val localAppId = effective(overrides, baked, AdSlot.APP_ID)
        val localPublisher = extractPublisherId(localAppId)
            ?: return "no valid app_id to check the ad units against"

        for (slot in AdSlot.values()) {
            if (slot == AdSlot.APP_ID) continue
            // If only one ad unit slot is overridden, only that slot is checked. Overriding the
            // app id checks every slot, including baked ones.
            val overridden = slot in overrides || AdSlot.APP_ID in overrides
            if (!overridden) continue

            val value = effective(overrides, baked, slot)
            // Slots that are empty in both maps are skipped.
            if (value.isEmpty()) continue

            val publisher = extractPublisherId(value)
            if (publisher != localPublisher) {
                // A baked value is only checked when the app id is overridden.
                val source = if (slot in overrides) "remote" else "baked"
                return "${slot.key} ($source $value) is not in the AdMob account of app_id $localAppId"
            }
        }
        return null
    }

    private fun effective(
        overrides: Map<AdSlot, String>,
        baked: Map<AdSlot, String>,
        slot: AdSlot
    ): String = overrides[slot] ?: baked[slot].orEmpty()

    internal fun extractPublisherId(value: String): String? {
        // The pattern is anchored, so the whole value must match. After the 11-character
        // "ca-app-pub-" prefix, the 16 digits are group 1, then "~" or "/" and exactly 10 digits.
        return APP_ID_PATTERN.find(value)?.groupValues?.get(1)
    }

    /**
     * The config file name for [packageName], stripped of any variant suffix so
     * `com.app.debug` fetches the same file as `com.app`.
     */
    fun stripSuffix(packageName: String): String {
        // Only the first matching suffix is removed, once: "com.app.dev.debug" becomes
        // "com.app.dev".
        val suffix = PACKAGE_SUFFIXES.firstOrNull { packageName.endsWith(it) }
        return if (suffix != null) packageName.removeSuffix(suffix) else packageName
    }
}
