/*
 * Checks that ThemeUtils.getThemeByCode maps 200 to THEME_DARK and 100, 300 and null to
 * THEME_LIGHT, so light is the fallback for missing or unknown codes.
 */
package com.netease.cloudmusic.miniui.utils;

import com.netease.cloudmusic.miniui.constant.SDKThemeConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ThemeUtilsTest {
    @Test
    public void themeByCode() {
        assertEquals(SDKThemeConfig.THEME_LIGHT, ThemeUtils.INSTANCE.getThemeByCode(100));
        assertEquals(SDKThemeConfig.THEME_DARK, ThemeUtils.INSTANCE.getThemeByCode(200));
        assertEquals(SDKThemeConfig.THEME_LIGHT, ThemeUtils.INSTANCE.getThemeByCode(null));
        assertEquals(SDKThemeConfig.THEME_LIGHT, ThemeUtils.INSTANCE.getThemeByCode(300));
    }
}
