package com.lanbenix.fluidwallpaper.engine.slime

/** The charms a slime can wear; the ordinal is the cell in [CharmIconRenderer.renderSheet]. */
enum class SlimeCharm { STAR, HEART, BUBBLE, GRAPE, STRAWBERRY, LOLLIPOP, CANDY, DONUT, KIWI, LEMON, UNICORN, RAINBOW }
