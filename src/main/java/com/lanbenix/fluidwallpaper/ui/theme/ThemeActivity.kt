package com.lanbenix.fluidwallpaper.ui.theme

/**
 * Declares no members, so it carries no state or behaviour.
 */
class ThemeActivity
