/*
 * Holds a global mutable local-debug flag and the page URL to load.
 */
package com.netease.cloudmusic.miniui.utils

object UiConfigUtils {

    //是否是本地调试
    var isLocal = false

    /**
     * The getter returns the same constant string on every read.
     */
    val loadUrl: String
        get() {
            return "https://miniapp.example/64d1ad0e3b20a33655e3244e/index.html"
        }
}
