/*
 * Maps a numeric display-mode code to an SDKThemeConfig, defaulting to the light theme.
 */
package com.netease.cloudmusic.miniui.utils

import com.netease.cloudmusic.miniui.constant.SDKThemeConfig

object ThemeUtils {

    /**
     * 根据显示模式返回主题配置
     */
    fun getThemeByCode(themeCode: Int?): SDKThemeConfig {
        // Null and any code other than 100 or 200 fall to else, so 300 yields THEME_LIGHT.
        return when (themeCode) {
            100 -> SDKThemeConfig.THEME_LIGHT
            200 -> SDKThemeConfig.THEME_DARK
            else -> SDKThemeConfig.THEME_LIGHT
        }
    }
}
