package com.lanbenix.tormezo

class CollapsibleAd {
    /** The ad format shown collapsible. */
    enum class Type { BANNER }
}
