package core2.maz.com.core2.utills

import core2.maz.com.core2.data.model.Menu

// The second call forms of GenericUtils.kt helpers: extensions on the item and properties. They
// live in this file (class GenericUtilsExtKt) because on the JVM they have the same names and
// signatures as the plain functions of GenericUtilsKt.

/** The item's ad tag; see getPlayerAdUrl(Menu?). */
fun Menu?.getPlayerAdUrl(): String? = getPlayerAdUrl(this)

/** The item's playable URL; see getPlaybackMacroUrl(Menu?, String?, Boolean). */
fun Menu?.getPlaybackMacroUrl(url: String?, isEPG: Boolean): String = getPlaybackMacroUrl(this, url, isEPG)

/** Background of primary buttons; see getPrimaryButtonColor(). */
val primaryButtonColor: String
    get() = getPrimaryButtonColor()

/** Text on primary buttons; see getPrimaryButtonTitleColor(). */
val primaryButtonTitleColor: String
    get() = getPrimaryButtonTitleColor()
