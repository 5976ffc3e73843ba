/*
 * Two theme choices, light and dark, with no data attached.
 */
package com.netease.cloudmusic.miniui.constant

/**
 * 主题配置
 */
enum class SDKThemeConfig {
    THEME_LIGHT,
    THEME_DARK
}
