package com.lanbenix.fluidwallpaper.model

/** One page of a config pager: its label and the value it stands for. */
data class ConfigItem(val name: String, val value: Int)
